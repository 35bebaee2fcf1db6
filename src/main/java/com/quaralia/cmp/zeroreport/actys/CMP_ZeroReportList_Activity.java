/*
 * Shows one Monday-to-Sunday week of the user's zero-report entries and lets the user step back or
 * forward a week at a time. setListDate rebuilds the seven dates from currentCal and empties the
 * loaded rows. getListTask then requests the rows for that date range. ListAdapter renders each
 * day but shows a status only once zeroList holds exactly one row per date. onResume reloads the
 * week whenever the screen returns, and tapping a day opens the viewer for an existing report, or
 * the editor for today or for yesterday before 09:00.
 */
package com.quaralia.cmp.zeroreport.actys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.cmp.zeroreport.model.ZReport_UserView_Model;
import com.quaralia.cmp.zeroreport.task.Task_CMP_ZReport_UserView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *  周报告列表
 */
public class CMP_ZeroReportList_Activity extends MOABaseActivity implements
		android.widget.AdapterView.OnItemClickListener, View.OnClickListener {

	// 与V层交互
	ListView lv;
	/**
	 * Built in the constructor, so it exists before onCreate attaches it; it reads listDate and
	 * zeroList directly instead of keeping its own data.
	 */
	ListAdapter adapter;
	Button btnLastWeek, btnNextWeek;

	// M层
	List<Date> listDate = new ArrayList<Date>(); // 列表的所有日期
	TextView tvDate;
	/**
	 * Indexed by the same position as listDate; every lookup by position first checks that the two
	 * lists are the same size.
	 */
	List<ZReport_UserView_Model> zeroList = new ArrayList<ZReport_UserView_Model>(); // 零报告数据

	// 辅助数据
	Calendar currentCal;

	public CMP_ZeroReportList_Activity() {
		adapter = new ListAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_zeroreportlist_activity);

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		lv.setAdapter(adapter);

		btnLastWeek = (Button) findViewById(R.id.iv_log_date_left);
		btnNextWeek = (Button) findViewById(R.id.iv_log_date_right);
		btnLastWeek.setOnClickListener(this);
		btnNextWeek.setOnClickListener(this);

		tvDate = (TextView) findViewById(R.id.tv_log_date_middle);

		// Anchor day of the shown week; setListDate moves it and derives Monday to Sunday from it.
		// On a Sunday that derivation would land on the following Monday, so the anchor first
		// steps back seven days to keep today's week.
		currentCal = Calendar.getInstance();
		// ***********************设置日历显示本周(周一至周日)*******************************************
		if (1 == currentCal.get(Calendar.DAY_OF_WEEK)) {
			// 如果是星期天，先退回一周，使列表仍显示本周
			setListDate(-7);
		} else {
			// 显示正常的一周
			setListDate(0);
		}
		adapter.notifyDataSetChanged();
		// **********************************************************************
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the first one after onCreate, so the statuses are
		// fetched again after the viewer or editor closes.
		getListTask();
	}

	// V请求加载task
	public void getListTask() {
		// Final so the callback can compare it with the week that is on screen when the reply
		// arrives.
		final String StartDate = DateUtil.convertDate(listDate.get(0), "yyyy-MM-dd");
		String EndDate = DateUtil.convertDate(
				listDate.get(listDate.size() - 1), "yyyy-MM-dd");
		Task_CMP_ZReport_UserView task = new Task_CMP_ZReport_UserView();
		task.StartDate = StartDate;
		task.EndDate = EndDate;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				// Drops a reply for a week the user has already left: a request for the old Monday
				// that answers after next week was pressed no longer matches listDate's first
				// date.
				if (obj == null || !StartDate.equals(DateUtil.convertDate(
						listDate.get(0), "yyyy-MM-dd"))) {
					return;
				}
				zeroList = (List) obj;
				adapter.notifyDataSetChanged();
			}

		};
		task.start();
	}

	/**
	 * 只有当天的日期和9点以前的昨天的零报告可以进行填写,其他日期只能查看
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Dates are compared as yyyy-MM-dd text; etCal is one day before now, so isLastDay means
		// the tapped row is yesterday.
		String clickDate = DateUtil.convertDate(listDate.get(position),
				"yyyy-MM-dd");
		String nowDate = DateUtil.convertDate(new Date(), "yyyy-MM-dd");
		Calendar etCal = Calendar.getInstance();
		etCal.add(Calendar.DAY_OF_MONTH, -1);
		boolean isLastDay = clickDate
				.equals(DateUtil.convertDate(etCal.getTime(), "yyyy-MM-dd"));
		boolean clickBefore9 = false;
		if (isLastDay) {
			// 如果是点击的前一天,9点前都可以补填昨天的
			int nowtime = Integer.parseInt(DateUtil.convertDate(new Date(),
					"HH"));
			// Hours 0 to 8 count as before nine, so yesterday can still be filled in at 08:59 but
			// not at 09:00.
			if (nowtime < 9 && nowtime >= 0) {
				clickBefore9 = true;
			}
		}
		// Does nothing until this week's rows have arrived; setListDate empties zeroList, so a tap
		// right after changing weeks is ignored.
		if (listDate.size() == zeroList.size()) {
			ZReport_UserView_Model uv = zeroList.get(position);
			// An empty RowGuid means no report exists for that day. A filled day always opens
			// read-only, an empty day opens the editor only for today or for yesterday before
			// nine, and any other tap does nothing.
			if (!uv.RowGuid.equals("")) {
				// 说明该日期存在零报告,则进行查看
				Intent it = new Intent(this, CMP_ZeroReportLooker_Activity.class);
				it.putExtra("model", zeroList.get(position));
				startActivity(it);
			} else if (uv.RowGuid.equals("") && (clickDate.equals(nowDate) || clickBefore9)) {
				// 说明该日期是当天的,或者在9点前进行昨天的零报告填写
				Intent it = new Intent(this, CMP_ZReportAddView_Activity.class);
				it.putExtra("model", zeroList.get(position));
				startActivity(it);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each button shifts the anchor by a week and redraws with every badge hidden, because
		// zeroList was just cleared. It then requests the new range.
		if (btnLastWeek == v) {
			setListDate(-7);
			adapter.notifyDataSetChanged();
			getListTask();
		}
		if (btnNextWeek == v) {
			setListDate(7);
			adapter.notifyDataSetChanged();
			getListTask();
		}
	}

	/**
	 * Shifts currentCal by num days, refills listDate with that week's Monday to Sunday, empties
	 * zeroList and puts Monday's year and month in the header.
	 */
	public void setListDate(int num) {
		listDate.clear();
		zeroList.clear();
		currentCal.add(Calendar.DATE, num);
		Calendar frontCal = Calendar.getInstance();
		frontCal.setTime(currentCal.getTime());
		// 从周一开始依次取出一周的七天
		for (int i = 0; i < 7; i++) {
			// Adds 2 + i minus the current day of week. From a Wednesday (4), i = 0 adds -2 and
			// reaches Monday (2); i = 1 adds -2+2+1 = 1 and reaches Tuesday; every later pass also
			// adds one day, ending on Sunday. From a Sunday (1) the first step is +1.
			frontCal.add(Calendar.DATE,
					-frontCal.get(Calendar.DAY_OF_WEEK) + 2 + i);
			listDate.add(frontCal.getTime());
			System.out.println(DateUtil.convertDate(frontCal.getTime(),
					"yyyy-MM-dd"));
		}
		tvDate.setText(DateUtil.convertDate(listDate.get(0), "yyyy年MM月"));
	}

	// 设置日历区域是否显示下一个月的
	public void displayNextMonth() {
		// Finds the first day whose month differs from the day before it and shows that month in
		// the header; a week inside one month leaves the header unchanged.
		for (int i = 0; i < listDate.size(); i++) {
			if (i > 0
					&& listDate.get(i).getMonth() != listDate.get(i - 1)
							.getMonth()) {
				// 如果发现日期与前一个不相同,则设置月份区域显示本日期的月份
				tvDate.setText(DateUtil.convertDate(listDate.get(i), "yyyy年MM月"));
				break;
			}

		}
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDate.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(getContext());
			ViewHoler hoder;
			View view;
			// A new row inflates the layout and stores its three TextViews in a ViewHoler tag; a
			// recycled row reuses them.
			if (convertView == null) {
				hoder = new ViewHoler();
				view = layoutInflater.inflate(
						R.layout.cmp_businesstripplan_adapter, null);
				hoder.tvWeek = (TextView) view.findViewById(R.id.tvWeek);
				hoder.tvDate = (TextView) view.findViewById(R.id.tvDate);
				hoder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
				view.setTag(hoder);
			} else {
				hoder = (ViewHoler) convertView.getTag();
				view = convertView;
			}

			Date date = listDate.get(position);
			hoder.tvDate.setText(DateUtil.convertDate(date, "MM月dd日"));
			String tvWeek = DateUtil.getWeekNameByDate(date);
			// Today's row gets the red badge and 今. The unqualified tvDate here is the activity's
			// header, so a week containing today shows today's month instead of Monday's.
			if (DateUtil.convertDate(date, "yyyyMMdd").equals(
					DateUtil.convertDate(new Date(), "yyyyMMdd"))) {
				// 如果是当天,就进行特殊标识
				hoder.tvWeek.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_round_week_red));
				tvWeek = "今";
				tvDate.setText(DateUtil.convertDate(date, "yyyy年MM月"));
			} else {
				hoder.tvWeek.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_round_week));
			}
			hoder.tvWeek.setText(tvWeek);

			if (listDate.size() == zeroList.size()) {
				ZReport_UserView_Model userView = zeroList.get(position);
				// 说明已经数据已经封装OK了
				hoder.tvStatus.setVisibility(View.VISIBLE);
				// IsNullProblem 1 shows 零 in green. IsNullProblem 0 shows 办结 in blue when Status
				// is 1 and 已填 in red when Status is 0. Any other IsNullProblem, or rows not yet
				// loaded, hides the badge.
				if (userView.IsNullProblem.equals("1")) {
					// 说明是零
					hoder.tvStatus.setText("零");
					hoder.tvStatus.setBackgroundColor(Color.GREEN);
				} else if (userView.IsNullProblem.equals("0")) {
					// 说明该零报告有内容
					if (userView.Status.equals("1")) {
						// 说明是蓝色,办结状态
						hoder.tvStatus.setText("办结");
						hoder.tvStatus.setBackgroundColor(Color.BLUE);
					} else if (userView.Status.equals("0")) {
						// 说明是红色
						hoder.tvStatus.setText("已填");
						hoder.tvStatus.setBackgroundColor(Color.RED);
					}
				} else {
					// 说明该档期没有填写
					hoder.tvStatus.setVisibility(View.GONE);
				}
			} else {
				// 说明该档期没有填写
				hoder.tvStatus.setVisibility(View.GONE);
			}

			return view;
		}

		class ViewHoler {
			TextView tvWeek;
			TextView tvDate;
			TextView tvStatus;
		}

	}

}
