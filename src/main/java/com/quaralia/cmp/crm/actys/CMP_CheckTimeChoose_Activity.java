/*
 * Shows the user's attendance check-ins for the last three days, grouped by date, and returns the
 * tapped one to the caller as the activity result. getData creates the three date groups at once,
 * then a GetWorkAttendanceRecord_Task fetches records for those dates. Its refresh callback fills
 * childData in the same group order and only then binds the ExpandableAdapter and the click
 * listener to the list. A child tap returns the record's time and location.
 */
package com.quaralia.cmp.crm.actys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaralia.cmp.crm.model.AttendanceRecordModel;
import com.quaralia.cmp.crm.task.GetWorkAttendanceRecord_Task;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择考勤时间界面
 * 
 */
public class CMP_CheckTimeChoose_Activity extends MOABaseActivity implements
		ExpandableListView.OnChildClickListener {
	private ExpandableListView eListView;
	// listview数据
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	// 考勤记录
	private List<AttendanceRecordModel> attendanceRecordList;
	/**
	 * Two days ago, yesterday and today as yyyy-MM-dd; the same array is handed to the task as its
	 * dates.
	 */
	private String[] dataStrings = new String[3];
	private ExpandableAdapter expandAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("选择签到时间");
		setLayout(R.layout.cmp_crm_expandablelist_layout);
		getData();

		eListView = (ExpandableListView) findViewById(R.id.expandable_list);
		// Created here but bound only in the refresh callback, so the list stays empty until
		// records arrive.
		expandAdapter = new ExpandableAdapter(this);
	}

	public void getData() {
		showProgress();
		// 获取日期
		dataStrings[0] = getTodayDate(-2);
		dataStrings[1] = getTodayDate(-1);
		dataStrings[2] = getTodayDate(0);

		for (int i = 0; i < dataStrings.length; i++) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("group_text", dataStrings[i]);
			groupData.add(map1);
		}
		GetWorkAttendanceRecord_Task task = new GetWorkAttendanceRecord_Task();
		// Sharing the array keeps the requested dates and the group headers identical.
		task.dates = dataStrings;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				hideProgress();
				// A null result shows the network status screen, and the list is never bound.
				if (obj == null) {
					showStatus(ThemeConfig.getNetStatusIcon(),
							ThemeConfig.getNetStatusInfo());
				} else {
					attendanceRecordList = (List<AttendanceRecordModel>) obj;
					// Groups are walked in order so that childData index i lines up with groupData
					// index i, which the adapter relies on; a record joins every group whose date
					// its AttendTime contains.
					for (int i = 0; i < groupData.size(); i++) {
						List<Map<String, String>> children = new ArrayList<Map<String, String>>();
						for (AttendanceRecordModel aR : attendanceRecordList) {
							if (aR.AttendTime.contains(groupData.get(i).get(
									"group_text"))) {
								Map<String, String> map2 = new HashMap<String, String>();
								map2.put("child_text1", aR.AttendTime);
								map2.put("child_text2", aR.AttendLocation);
								children.add(map2);
							}
						}
						childData.add(children);
					}
					// Binding after childData is complete means getChildrenCount never indexes a
					// group that has no child list yet.
					eListView.setAdapter(expandAdapter);
					eListView.setOnChildClickListener(CMP_CheckTimeChoose_Activity.this);
					eListView.setGroupIndicator(null);
				}
			}
		};
		task.start();
	}

	/**
	 * 获取最近三天日期
	 * 
	 * @param day
	 *            0：今天，-1：前一天
	 */
	public String getTodayDate(int day) {
		// Pads by numeric value: month 3 becomes 03 and day 9 becomes 09, while month 11 stays 11,
		// matching the yyyy-MM-dd form used for grouping.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DAY_OF_MONTH);
		String month1 = month + "";
		String date1 = date + "";
		month1 = month < 10 ? ("0" + month) : month1;
		date1 = date < 10 ? ("0" + date) : date1;
		String today = year + "-" + month1 + "-" + date1;
		return today;
	}

	/* 定义一个BaseExpandableListAdapter对象 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		private int mHideGroupPos = -1;
		CMP_CheckTimeChoose_Activity exlistview;

		public ExpandableAdapter(CMP_CheckTimeChoose_Activity exlistview) {
			this.exlistview = exlistview;
		}

		/* 取得GroupView的数量 */
		public int getGroupCount() {
			return groupData.size();
		}

		/* 取得指定位置的Group对象 */
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get("group_text").toString();
		}

		/* 返回取得group的id */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * 记录要隐藏的组位置
		 */
		public void hideGroup(int pos) {
			mHideGroupPos = pos;
		}

		/* 取得Group的View */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.cmp_crm_expandablelist_groupitem, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.group_text);
			textView.setText(getGroup(groupPosition).toString());
			return convertView;
		}

		/* 取得ChildView的数量 */
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		/* 取得Child对象 */
		public Object getChild(int groupPosition, int childPosition) {
			// A child is its AttendTime string.
			return childData.get(groupPosition).get(childPosition)
					.get("child_text1");
		}

		/* 取得Child的id */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/* 取得Child的View */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.cmp_crm_expandablelist_childitem, null);
			}
			TextView tView = (TextView) convertView.findViewById(R.id.child_text);
			// The group's date is removed from AttendTime and the rest trimmed, so only what
			// follows the date is shown, with the location on the second line.
			tView.setText(childData.get(groupPosition).get(childPosition)
					.get("child_text1").toString().replace(groupData.get(groupPosition)
					.get("group_text"), "").trim());
			TextView tView2 = (TextView) convertView.findViewById(R.id.child_text2);
			tView2.setText(childData.get(groupPosition).get(childPosition)
					.get("child_text2").toString());
			return convertView;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent();
		// The caller gets the full AttendTime, date included, as checkTime and AttendLocation as
		// checkLocation.
		intent.putExtra("checkTime",
				childData.get(groupPosition).get(childPosition)
						.get("child_text1"));
		intent.putExtra("checkLocation",
				childData.get(groupPosition).get(childPosition)
						.get("child_text2"));
		setResult(RESULT_OK, intent);
		finish();
		return false;
	}

}
