/*
 * Lists the device's call log for the last three days, grouped by date, and returns the tapped
 * call to the caller as the activity result. Once READ_CALL_LOG is held or granted, getData fills
 * the three date strings, getContentReocrd reads the matching calls into callRecordList, and
 * getData then builds one group per date with its child maps. ExpandableAdapter reads the shared
 * groupData and childData lists directly. A child tap puts the call's start time, number, duration
 * in minutes and type into the result intent and finishes.
 */
package com.quaralia.cmp.crm.actys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaralia.cmp.crm.model.CallRecordModel;
import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.PermissionUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取通话记录信息界面
 * 
 */
public class CMP_CallRecordChoose_Activity extends MOABaseActivity
		implements ExpandableListView.OnChildClickListener {
	private ExpandableListView eListView;
	// listview数据
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to groupData: entry i holds the child maps for the date of group i, keyed
	 * child_text1 to child_text5 as name, time, number, duration in minutes and call type.
	 */
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	// 通话记录
	private List<CallRecordModel> callRecordList;
	/**
	 * Two days ago, yesterday and today as yyyy-MM-dd, filled by getData; index i is also group i.
	 */
	private String[] dataStrings = new String[3];
	private ExpandableAdapter expandAdapter;
	private static final String[] CALL_LOG = { Manifest.permission.READ_CALL_LOG };
	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to this permission request.
	 */
	private static final int REQUEST_CALL_LOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_crm_expandablelist_layout);
		getNbBar().setNBTitle("选择通话记录");
		// 读取通话记录需先获得权限，授权后再读取
		if (PermissionUtil.checkPermissionAllGranted(this, CALL_LOG)) {
			getData();
		} else {
			PermissionUtil.startRequestPermissions(this, CALL_LOG, REQUEST_CALL_LOG);
		}
		// The adapter is bound even while data is missing, so the list starts empty and is
		// refreshed once permission is granted.
		eListView = (ExpandableListView) findViewById(R.id.expandable_list);
		expandAdapter = new ExpandableAdapter(this);
		eListView.setAdapter(expandAdapter);
		eListView.setOnChildClickListener(this);
		// A null indicator removes the default expand arrow from group rows.
		eListView.setGroupIndicator(null);
	}

	public void getData() {
		showLoading();
		// 获取日期
		dataStrings[0] = getTodayDate(-2);
		dataStrings[1] = getTodayDate(-1);
		dataStrings[2] = getTodayDate(0);
		// getContentReocrd filters against dataStrings, so the dates must be set before it runs.
		getContentReocrd();
		for (int i = 0; i < dataStrings.length; i++) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("group_text", dataStrings[i]);
			groupData.add(map1);
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (CallRecordModel ca : callRecordList) {
				// Matching is by substring: a time string of the form yyyy-MM-dd HH:mm:ss belongs
				// to a group when it contains that group's yyyy-MM-dd.
				if (ca.time.contains(dataStrings[i])) {
					Map<String, String> map2 = new HashMap<String, String>();
					map2.put("child_text1", ca.name);
					map2.put("child_text2", ca.time);
					map2.put("child_text3", ca.number);
					map2.put("child_text4", ca.duration);
					map2.put("child_text5", ca.type);
					children.add(map2);
				}
			}
			childData.add(children);
		}
		hideLoading();
	}

	/**
	 * 获取最近三天日期
	 * 
	 * @param day
	 *            0：今天，-1：前一天
	 */
	public String getTodayDate(int day) {
		// Calendar handles month and year borders when shifting by day days; Calendar.MONTH counts
		// from 0, hence the +1. Month index 2 gives 3 and is padded to 03, and day 9 to 09, so
		// results match the yyyy-MM-dd part of the call times.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		String year = c.get(Calendar.YEAR) + "";
		String month = (c.get(Calendar.MONTH) + 1) + "";
		String date = c.get(Calendar.DAY_OF_MONTH) + "";
		month = month.length() < 2 ? ("0" + month) : month;
		date = date.length() < 2 ? ("0" + date) : date;
		String today = year + "-" + month + "-" + date;
		return today;
	}

	/**
	 * Queries every call-log row and keeps only outgoing or incoming calls longer than one second
	 * whose start falls on one of the three dates. DATE is in milliseconds since the epoch and is
	 * formatted in the device's time zone before the date match.
	 */
	private void getContentReocrd() {
		// 获得通话记录
		Cursor managedcursor = getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, null);
		// 获得通话信息的标头信息
		String phNum = null;
		String callbill = null;
		// 获得通话信息的记录
		callRecordList = new ArrayList<CallRecordModel>();
		// An empty call log skips the loop, leaving callRecordList empty and giving three groups
		// with no children.
		if (managedcursor.moveToFirst()) {
			do {
				// 获得通话记录标头信息
				phNum = managedcursor.getString(managedcursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				// DURATION is in seconds; calls of 0 or 1 second fail the > 1 test below, as do
				// missed and other call types.
				callbill = managedcursor.getString(managedcursor
						.getColumnIndexOrThrow(CallLog.Calls.DURATION));
				// CallLog.Calls.OUTGOING_TYPE:呼出
				// CallLog.Calls.INCOMING_TYPE：呼入
				if ((Integer.parseInt(managedcursor.getString(managedcursor
						.getColumnIndex(CallLog.Calls.TYPE))) == CallLog.Calls.OUTGOING_TYPE || Integer
						.parseInt(managedcursor.getString(managedcursor
								.getColumnIndex(CallLog.Calls.TYPE))) == CallLog.Calls.INCOMING_TYPE)
						&& Integer.parseInt(callbill) > 1) {
					// Same yyyy-MM-dd prefix as the group dates, so callDate contains one of them
					// exactly when the call fell on that day.
					SimpleDateFormat formatterbegin = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = managedcursor
							.getString(managedcursor
									.getColumnIndexOrThrow(CallLog.Calls.DATE));
					String callDate = formatterbegin.format(new Date(Long
							.parseLong(date)));

					if (callDate.contains(dataStrings[0])
							|| callDate.contains(dataStrings[1])
							|| callDate.contains(dataStrings[2])) {
						// 用户
						String name = managedcursor
								.getString(managedcursor
										.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
						// 通话时长，以分钟为单位
						callbill = ((Integer.parseInt(callbill) + 59) / 60) + "";
						// callbill now holds whole minutes begun, so 59 s and 60 s give 1, 61 s
						// gives 2 and 125 s gives 3.
						CallRecordModel call = new CallRecordModel();
						call.name = name;
						call.number = phNum;
						call.duration = callbill;
						// TYPE is kept as its raw string; getChildView treats 2, the value of
						// CallLog.Calls.OUTGOING_TYPE, as outgoing.
						call.type = managedcursor.getString(managedcursor
								.getColumnIndex(CallLog.Calls.TYPE));
						call.time = callDate;
						callRecordList.add(call);
					}
				}
			} while (managedcursor.moveToNext());
		}
		managedcursor.close();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Data is read only when the permission came back granted; on denial the list stays
		// without groups.
		if (requestCode == REQUEST_CALL_LOG && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			getData();
			// The adapter reads groupData and childData directly, so a change notice is enough to
			// show the new groups.
			expandAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The result carries child_text2 to child_text5 of the tapped row: time, number, minutes
		// and type, but not the name.
		Intent intent = new Intent();
		intent.putExtra("callStartTime",
				childData.get(groupPosition).get(childPosition)
						.get("child_text2"));
		intent.putExtra("callNum",
				childData.get(groupPosition).get(childPosition)
						.get("child_text3"));
		intent.putExtra("callDuration",
				childData.get(groupPosition).get(childPosition)
						.get("child_text4"));
		intent.putExtra("callType", childData.get(groupPosition)
				.get(childPosition).get("child_text5"));
		setResult(RESULT_OK, intent);
		finish();
		return false;
	}

	/* 定义一个BaseExpandableListAdapter对象 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		private int mHideGroupPos = -1;
		CMP_CallRecordChoose_Activity exlistview;

		public ExpandableAdapter(CMP_CallRecordChoose_Activity exlistview) {
			this.exlistview = exlistview;
		}

		/* 取得GroupView的数量 */
		public int getGroupCount() {
			return groupData.size();
		}

		/* 取得指定位置的Group对象 */
		public Object getGroup(int groupPosition) {
			// A group is its date string, which getGroupView shows as the header.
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
			// A child is reduced to its number string; the views read the full map from childData
			// instead.
			return childData.get(groupPosition).get(childPosition)
					.get("child_text3").toString();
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
			String str = childData.get(groupPosition).get(childPosition)
					.get("child_text5").toString();
			// Type 2 is labelled outgoing and every other type incoming; the group's date is then
			// removed from the time and trimmed, so only the clock part follows the label.
			tView.setText(("2".equals(str) ? "呼出" : "呼入")
					+ " "
					+ childData
							.get(groupPosition)
							.get(childPosition)
							.get("child_text2")
							.toString()
							.replace(groupData.get(groupPosition).get(
									"group_text"), "").trim());
			TextView tView2 = (TextView) convertView.findViewById(R.id.child_text2);
			String name = childData.get(groupPosition).get(childPosition).get("child_text1");
			// A call with no cached name shows the number alone.
			tView2.setText((name == null ? "" : name + " ") +
					childData.get(groupPosition).get(childPosition).get("child_text3").toString());
			return convertView;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}

}
