/*
 * Shows one Monday-to-Sunday week as seven rows, each with its count of diaries waiting for audit.
 * monday holds the shown week's Monday; setWeek shifts it and rebuilds days, which the adapter
 * reads by position, and getData asks for counts from days[0] to days[6]. Replies fill unCheckNums
 * keyed by date. The week moves with the two arrows or by picking any date, which arrives through
 * handler; a past or current day opens the per-person audit list.
 */
package com.quaralia.cmp.workdiary.actys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.WorkAuditDayModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZCheck_GetCheckMainPageInfoTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志审核首页：按周（周一至周日）列出每天待审核的日志数，点某天进入该天的人员审核。未来的日期不能打开。
 */
public class WorkAuditMainActivity extends MOABaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, BaseRequestor.RefreshHandler {

	/**
	 * Index 0 is Monday, matching the order setWeek builds days in.
	 */
	private static final String[] WEEK_NAMES = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private ListView lv;
	private TextView tvLast, tvNext, tvMiddle;
	private DayAdapter adapter = new DayAdapter();

	/** 所显示周的周一 */
	private Calendar monday = Calendar.getInstance();
	/** 本周七天 yyyy-MM-dd */
	private List<String> days = new ArrayList<String>();
	/** 日期 -> 待审核数 */
	private Map<String, String> unCheckNums = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_workaudit_main_activity);
		getNbBar().setNBTitle("日志审核");

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		tvLast = (TextView) findViewById(R.id.btLastWeek);
		tvNext = (TextView) findViewById(R.id.btNextWeek);
		tvMiddle = (TextView) findViewById(R.id.tvWeekDate);
		tvLast.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvMiddle.setOnClickListener(this);

		// Calendar.MONDAY is 2 and SUNDAY 1, so Sunday steps back six days.
		int dayOfWeek = monday.get(Calendar.DAY_OF_WEEK);
		// Wednesday has DAY_OF_WEEK 4, so it moves 2 - 4 = -2 days; Sunday, which is 1, moves -6.
		monday.add(Calendar.DATE, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
		// Fills days before onResume runs getData, which reads days.get(0) and days.get(6).
		setWeek(0);
		showProgress();
	}

	/**
	 * 每次回到本页都重新加载，审核后的数量随之更新。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * 把所显示的周移动value天（±7的倍数），重建七天的日期。
	 */
	private void setWeek(int value) {
		// value is -7 or 7 for the arrows, or a multiple of 7 from the date picker, so monday
		// stays a Monday.
		monday.add(Calendar.DATE, value);
		days.clear();
		// Old counts are cleared so the previous week's numbers are not shown while the new load
		// is pending.
		unCheckNums.clear();
		Calendar day = (Calendar) monday.clone();
		for (int i = 0; i < 7; i++) {
			days.add(DateUtil.convertDate(day.getTime(), "yyyy-MM-dd"));
			day.add(Calendar.DATE, 1);
		}
		tvMiddle.setText(days.get(0) + " 至 " + days.get(6));
		adapter.notifyDataSetChanged();
	}

	private void getData() {
		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		params.put("StartDate", days.get(0));
		params.put("EndDate", days.get(6));
		params.put("OUGuid", FrmDBService.getConfigValue("MOAConfigKeys_OuGuid"));
		GongZuoRZCheck_GetCheckMainPageInfoTask task = new GongZuoRZCheck_GetCheckMainPageInfoTask();
		task.params = params;
		// Only the reply for the week that is still shown is applied.
		final String startDate = days.get(0);
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				// If the user moves to another week before this reply arrives, days.get(0) has
				// changed and the stale reply is dropped.
				if (startDate.equals(days.get(0))) {
					WorkAuditMainActivity.this.refresh(obj);
				}
			}
		};
		task.start();
	}

	@Override
	public void refresh(Object obj) {
		hideProgress();
		hideLoading();
		if (obj == null) {
			showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
			return;
		}
		List<WorkAuditDayModel> list = XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(obj.toString(), "Items"),
				WorkAuditDayModel.class);
		// Counts are replaced as a whole; a date missing from the reply shows no count.
		unCheckNums.clear();
		if (list != null) {
			for (WorkAuditDayModel model : list) {
				unCheckNums.put(model.RZDate, model.UnCheckNum);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == tvLast) {
			setWeek(-7);
			showLoading();
			getData();
		} else if (v == tvNext) {
			setWeek(7);
			showLoading();
			getData();
		} else if (v == tvMiddle) {
			// The picker opens on the shown Monday.
			CMPWorkdiaryAction.chooseDate(getContext(), monday, handler);
		}
	}

	/**
	 * 日期选择的结果：跳到所选日期所在的周。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// With days[0] on day 4, a Monday, and day 13 chosen, the result is (13 + 3) /
					// 7 - (4 + 3) / 7 = 2 - 1 = 1, so the week moves 7 days ahead.
					int week = CMPWorkdiaryAction.getLagWeek(days.get(0), msg.obj.toString());
					// Picking a day inside the shown week changes nothing and starts no reload.
					if (week != 0) {
						setWeek(week * 7);
						showLoading();
						getData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String date = days.get(position);
		// yyyy-MM-dd compares in date order as text.
		if (date.compareTo(DateUtil.convertDate(new Date(), "yyyy-MM-dd")) <= 0) {
			Intent intent = new Intent(this, WorkAuditPersonChooseActivity.class);
			intent.putExtra("RZDate", date);
			startActivity(intent);
		}
	}

	class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cmp_workaudit_main_adapter, null);
				holder = new ViewHolder();
				holder.tvWeek = (TextView) convertView.findViewById(R.id.tvWeek);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String date = days.get(position);
			holder.tvWeek.setText(WEEK_NAMES[position]);
			holder.tvDate.setText(date);
			String num = unCheckNums.get(date);
			// A missing, empty or "0" count leaves the text blank; for example "3" shows "待审核 3".
			holder.tvNum.setText(TextUtils.isEmpty(num) || "0".equals(num) ? "" : "待审核 " + num);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvWeek, tvDate, tvNum;
	}
}
