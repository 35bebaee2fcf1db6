/*
 * Shows a month calendar grid above a swipe-to-delete list of the selected day's schedules.
 * selectedDate (yyyy-MM-dd) is the shared state: initCalData builds whole-week grid cells for its
 * month and requests every schedule from the first to the last cell. The refresh callback stores
 * the result in monthScheduleData, from which both the grid's has-schedule marks and the day list
 * are derived. Date changes made through the title view (its tag and text) reach the TextWatcher,
 * which either reselects a day in place or rebuilds the grid when the month changes.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.NbImageView;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MOAScheduleAction;
import com.quaralia.mobileoa.adapter.MOAScheduleCalendarAdapter;
import com.quaralia.mobileoa.adapter.MOAScheduleListAdapter;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.task.MOAScheduleDeleteTask;
import com.quaralia.mobileoa.task.MOAScheduleGetListTask;
import com.quaralia.mobileoa.utils.ChineseCalendar;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MOAScheduleActivity extends MOABaseActivity implements
		View.OnClickListener, BaseTask.BaseTaskCallBack {
	@InjectView(R.id.gvCalendar)
	GridView gvCalendar;
	TextView tvCurrentDate;
	/**
	 * Found in the custom navigation bar in initViews, not injected like the grid and list.
	 */
	NbImageView ivAdd, ivBacktoday;
	@InjectView(R.id.lv)
	SwipeMenuListView lv;

	private MOAScheduleCalendarAdapter calAdapter;
	private MOAScheduleListAdapter lvAdapter;
	/**
	 * calData and dayScheduleData are the lists the adapters hold, so they are always cleared and
	 * refilled in place, never reassigned.
	 */
	private List<MOAScheduleCalendarModel> calData = new ArrayList<MOAScheduleCalendarModel>();
	private List<MOAScheduleModel> monthScheduleData = new ArrayList<MOAScheduleModel>();
	private List<MOAScheduleModel> dayScheduleData = new ArrayList<MOAScheduleModel>();
	/**
	 * The task IDs let refresh tell list and delete responses apart; Edit_RequestCode matches
	 * edit-screen results in onActivityResult.
	 */
	private final int ScheduleGetListTask_ID = 0, ScheduleDeleteTask_ID = 1,
			Edit_RequestCode = 2;
	private String selectedDate;
	/**
	 * Remembered so the delete response can remove the same object from monthScheduleData.
	 */
	private MOAScheduleModel prepareDeleteModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_schedule_layout);
		initViews();
		super.showProgress();
		initData();

	}

	private void initViews() {
		View customBarView = LayoutInflater.from(this).inflate(
				R.layout.moa_schedule_navbar, null);
		// -1 is MATCH_PARENT for both dimensions, with a 50 px left margin for the custom bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-1, -1);
		params.setMargins(50, 0, 0, 0);
		super.getNbBar().nbCustomLayout.setLayoutParams(params);
		super.getNbBar().addNBCustomView(customBarView);
		tvCurrentDate = (TextView) customBarView.findViewById(R.id.title);
		ivAdd = (NbImageView) customBarView.findViewById(R.id.rightAdd);
		ivBacktoday = (NbImageView) customBarView
				.findViewById(R.id.rightBacktoday);
		tvCurrentDate.setOnClickListener(this);
		tvCurrentDate.addTextChangedListener(textWatcher);
		ivAdd.setOnClickListener(this);
		ivBacktoday.setOnClickListener(this);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(MOANetDiskAction.dp2px(90, getContext()));
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		lv.setMenuCreator(creator);
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item, the delete button built by the creator above; position
				// indexes dayScheduleData.
				switch (index) {
				case 0:
					MOAScheduleActivity.super.showLoading();
					deleteSchedule(dayScheduleData.get(position).ActivityID);
					prepareDeleteModel = dayScheduleData.get(position);
					break;
				}
			}
		});
		gvCalendar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The press and release x positions decide the swipe direction: more than 50 px
				// leftward passes true to updateTitle, more than 50 px rightward passes false, and
				// shorter movements do nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					if (x1 - x2 > 50) {
						MOAScheduleActivity.super.showLoading();
						MOAScheduleAction.updateTitle(tvCurrentDate,
								selectedDate, true);
					} else if (x2 - x1 > 50) {
						MOAScheduleActivity.super.showLoading();
						MOAScheduleAction.updateTitle(tvCurrentDate,
								selectedDate, false);
					}
				}
				// Returning false leaves the event to the grid, so taps still reach onGVItemClick.
				return false;
			}
		});
	}

	private float x1 = 0;
	private float x2 = 0;
	
	private void initData() {
		selectedDate = DateUtil.convertDate(new Date(), "yyyy-MM-dd");
		// The tag holds the full selected date and the text only the year and month; since the tag
		// equals selectedDate, the TextWatcher ignores this setText.
		tvCurrentDate.setTag(selectedDate);
		tvCurrentDate.setText(DateUtil.convertDate(new Date(), "yyyy年MM月"));

		calAdapter = new MOAScheduleCalendarAdapter(getContext(), calData);
		gvCalendar.setAdapter(calAdapter);

		lvAdapter = new MOAScheduleListAdapter(getContext(), dayScheduleData);
		lv.setAdapter(lvAdapter);

		initCalData();
	}

	@Override
	public void onClick(View v) {
		if (v == tvCurrentDate) {
			MOAScheduleAction.chooseDate(getContext(), tvCurrentDate,
					DateUtil.convertString2Date(selectedDate, "yyyy-MM-dd"));
		} else if (v == ivAdd) {
			Intent intent = new Intent(getActivity(),
					MOAScheduleEditActivity.class);
			intent.putExtra("viewtitle", "添加日程");
			// The new schedule is prefilled with the selected day and the current time from
			// getCurrentTimeHM.
			intent.putExtra("date", selectedDate + " "
					+ DateUtil.getCurrentTimeHM());
			startActivityForResult(intent, Edit_RequestCode);
		} else if (v == ivBacktoday) {
			MOAScheduleActivity.super.showLoading();
			initData();
		}
	}

	@OnItemClick(R.id.lv)
	public void onLVItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), MOAScheduleEditActivity.class);
		intent.putExtra("viewtitle", "修改日程");
		// The model goes into the Intent as an extra, so MOAScheduleModel must be Serializable or
		// Parcelable.
		intent.putExtra("scheduleModel", dayScheduleData.get(position));
		startActivityForResult(intent, Edit_RequestCode);
	}

	@OnItemClick(R.id.gvCalendar)
	public void onGVItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedDate = calData.get(position).dateStr;
		// A cell padded in from a neighbouring month switches to that month: the watcher sees
		// selectedDate already equal to the tag and does nothing, so the grid is rebuilt
		// explicitly.
		if ("0".equals(calData.get(position).isShowMonth)) {
			String[] dateStrs = selectedDate.split("-");
			tvCurrentDate.setTag(selectedDate);
			tvCurrentDate.setText(dateStrs[0] + "年" + dateStrs[1] + "月");
			initCalData();
		} else {
			// Within the shown month only the selection mark moves, and the list is refiltered
			// from the already loaded monthScheduleData without a new request.
			for (MOAScheduleCalendarModel dato : calData) {
				if ("1".equals(dato.isSelected)) {
					dato.isSelected = "0";
				}
			}
			calData.get(position).isSelected = "1";
			calAdapter.notifyDataSetChanged();
			updateLvAdapter();
		}
	}

	private void getListTask(String fromDateTime, String toDateTime) {
		MOAScheduleGetListTask task = new MOAScheduleGetListTask(
				ScheduleGetListTask_ID, this);
		task.fromDateTime = fromDateTime;
		task.toDateTime = toDateTime;
		task.start();
	}

	private void deleteSchedule(String activityID) {
		MOAScheduleDeleteTask task = new MOAScheduleDeleteTask(
				ScheduleDeleteTask_ID, this);
		task.activityID = activityID;
		task.start();
	}

	/**
	 * Example: a 30-day month starting on Wednesday (DAY_OF_WEEK 4) gives 3 leading cells; it ends
	 * on Thursday (5), giving 7-5=2 trailing cells, so totalGrid is 33 and the loop makes 35
	 * cells, five Sunday-first weeks.
	 */
	public void initCalData() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtil.convertString2Date(selectedDate, "yyyy-MM-dd"));
		cal.set(Calendar.DATE, 1);// 每月的第一天
		int currentMonth = cal.get(Calendar.MONTH);
		int totalDayOfCurrentMonth = DateUtil.getMonthLastDay(
				cal.get(Calendar.YEAR),
				currentMonth + 1);
		int firstDayOfCurrentMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		int lastDayOfCurrentMonth = 7 - cal.get(Calendar.DAY_OF_WEEK);
		int totalGrid = firstDayOfCurrentMonth + totalDayOfCurrentMonth;
		calData.clear();
		// From the last day, going back totalGrid days lands one day before the first cell,
		// because the loop adds a day before building each cell.
		cal.add(Calendar.DAY_OF_MONTH, -totalGrid);
		for (int i = 0; i < totalGrid + lastDayOfCurrentMonth; i++) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			MOAScheduleCalendarModel dato = new MOAScheduleCalendarModel();
			dato.dateStr = DateUtil.convertDate(cal.getTime(), "yyyy-MM-dd");
			String _daystr = dato.dateStr.split("-")[2];
			if (_daystr.startsWith("0")) {
				_daystr = _daystr.substring(1);
			}
			dato.dayofmonth = _daystr;
			// Indices below the leading count or from totalGrid on belong to the neighbouring
			// months.
			if (i < firstDayOfCurrentMonth || i >= totalGrid) {
				dato.isShowMonth = "0";
			}
			// The cell is today when the current-time string contains its date; its label becomes
			// 今天.
			if (DateUtil.getCurrentTime().contains(
					DateUtil.convertDate(cal.getTime(), "yyyy-MM-dd"))) {
				dato.isToday = "1";
				dato.dayofmonth = "今天";
			}
			// Day d of the month sits at index d + leading - 1, e.g. day 10 in the example is
			// index 12.
			if (i == Integer.parseInt(selectedDate.split("-")[2])
					+ firstDayOfCurrentMonth - 1) {
				dato.isSelected = "1";
			}
			calData.add(dato);
		}
		getChineseDate();
		// The request covers the padded cells too, so their marks can show.
		getListTask(calData.get(0).dateStr, calData.get(calData.size() - 1).dateStr);
	}

	/**
	 * A non-empty solar term takes priority; otherwise the Chinese day is shown, and on 初一 the
	 * first two characters of getChineseMouthDay are shown instead.
	 */
	private void getChineseDate() {
		for (MOAScheduleCalendarModel m : calData) {
			ChineseCalendar calendar = new ChineseCalendar(m.dateStr);
			String chinesedate = "";
			if (!"".equals(calendar.getSolartem())) {
				chinesedate = calendar.getSolartem();
			} else {
				chinesedate = calendar.getChineseDay();
				if ("初一".equals(chinesedate)) {
					chinesedate = calendar.getChineseMouthDay().substring(0, 2);
				}
			}
			m.chineseDay = chinesedate;
		}
		calAdapter.notifyDataSetChanged();
	}

	private void updateCalAdapter() {
		for (MOAScheduleCalendarModel m : calData) {
			m.hasSchedule = "0";
			// A cell is marked once any schedule's From/To range covers its date, so the inner
			// loop stops at the first match.
			for (MOAScheduleModel n : monthScheduleData) {
				if (MOAScheduleAction.isIn2Dates(n.FromDateTime, n.ToDateTime,
						m.dateStr)) {
					m.hasSchedule = "1";
					break;
				}
			}
		}
		calAdapter.notifyDataSetChanged();
	}

	private void updateLvAdapter() {
		dayScheduleData.clear();
		dayScheduleData.addAll(MOAScheduleAction.refreshDaySchedule(
				monthScheduleData, selectedDate));
		lvAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		super.hideProgress();
		super.hideLoading();
		// Both cases rebuild the marks and the day list from monthScheduleData, keeping the grid
		// and list consistent.
		final FrmTaskDealFlow.BusinessOperation business = new FrmTaskDealFlow.BusinessOperation() {

			@Override
			public void deal() {
				switch (taskId) {
				case ScheduleGetListTask_ID:
					monthScheduleData.clear();
					monthScheduleData.addAll(MOAScheduleAction
							.getScheduleList(obj));
					updateCalAdapter();
					updateLvAdapter();
					break;
				case ScheduleDeleteTask_ID:
					// Only the local copy is changed; the month is not fetched again after a
					// delete.
					monthScheduleData.remove(prepareDeleteModel);
					updateCalAdapter();
					updateLvAdapter();
					prepareDeleteModel = null;
					break;
				default:
					break;
				}

			}

		};
		/**
		 * 判断服务端返回的对象是否有效
		 */
		FrmTaskDealFlow task = new FrmTaskDealFlow(this, (JsonObject) obj,
				business, null, null, null);
		task.dealFlow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Edit_RequestCode && Activity.RESULT_OK == resultCode) {
			// After a successful add or edit, the same visible range is fetched again; the grid
			// cells themselves are not rebuilt.
			getListTask(calData.get(0).dateStr, calData.get(calData.size() - 1).dateStr);
		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Changes without a tag are ignored, and so are those where the tag already equals
			// selectedDate, which covers the setText calls this class makes itself.
			if (null == tvCurrentDate.getTag()) {
				return;
			}
			String _tag = tvCurrentDate.getTag().toString();
			if (!selectedDate.equals(_tag)) {
				// Matching on the first seven characters (yyyy-MM) tells a day inside the shown
				// month, which only moves the selection, from another month, which needs a full
				// rebuild and a new request.
				if (selectedDate.startsWith(_tag.substring(0, 7))) {
					selectedDate = _tag;
					for (MOAScheduleCalendarModel n : calData) {
						if (n.dateStr.equals(selectedDate)) {
							n.isSelected = "1";
						} else {
							n.isSelected = "0";
						}
					}
					calAdapter.notifyDataSetChanged();
				} else {
					selectedDate = _tag;
					initCalData();
				}
				// Run on both branches; after a month change it filters the old month's schedules
				// until the refresh callback replaces them.
				updateLvAdapter();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
