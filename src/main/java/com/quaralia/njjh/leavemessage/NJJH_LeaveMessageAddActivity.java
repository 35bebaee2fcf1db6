/*
 * Screen for adding a leave message. It fills the start and end time fields with defaults and lets
 * the user repick either one by tapping it. The navigation bar's right button sends the content
 * and both times in an add task. The task reports back through refresh, where the shared
 * FrmTaskDealFlow decides whether the success branch runs; that branch shows a toast and closes
 * the screen.
 */
package com.quaralia.njjh.leavemessage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOAScheduleAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.njjh.leavemessage.task.NJJHLeaveMessageAddTask;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;

/**
 * 留言--新增
 * 
 */
public class NJJH_LeaveMessageAddActivity extends MOABaseActivity
		implements View.OnClickListener, BaseTask.BaseTaskCallBack {
	/**
	 * Passed as the add task's id and compared in refresh to recognise that task's result.
	 */
	public static int AddTaskId;
	
	@InjectView(R.id.tvStartTime)
	TextView tvStartTime;
	@InjectView(R.id.tvEndTime)
	TextView tvEndTime;
	@InjectView(R.id.contentEt)
	EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.njjh_leavemessage_add);
		
		getNbBar().nbRightText.setText("提交");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		
		initData();
	}

	/**
	 * Start defaults to now and end to one hour later, both as yyyy-MM-dd HH:mm. Calendar.add
	 * carries past midnight, so a start of 23:30 gives an end of 00:30 on the next day.
	 */
	void initData() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String startTime = DateUtil.convertDate(calendar.getTime(),
				"yyyy-MM-dd HH:mm");
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		String endTime = DateUtil.convertDate(calendar.getTime(),
				"yyyy-MM-dd HH:mm");
		tvStartTime.setText(startTime);
		tvEndTime.setText(endTime);
	}

	@Override
	public void onNBRight() {// 提交
		super.onNBRight();
		showLoading();
		NJJHLeaveMessageAddTask AddTask = new NJJHLeaveMessageAddTask(
				AddTaskId, this);
		AddTask.Content = contentEt.getText().toString();
		AddTask.StartTime = tvStartTime.getText().toString();
		AddTask.EndTime = tvEndTime.getText().toString();
		AddTask.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvStartTime: {// 请选开始时间
			// The picker is seeded with the date parsed from the field's current text, so this
			// pattern must match the one written in initData.
			Date startData = DateUtil.convertString2Date(tvStartTime.getText()
					.toString(), "yyyy-MM-dd HH:mm");
			MOAScheduleAction.chooseDateAndTime(getContext(),
					new View[] { tvStartTime }, startData);
			break;
		}
		case R.id.tvEndTime: {// 请选结束时间
			Date endData = DateUtil.convertString2Date(tvEndTime.getText()
					.toString(), "yyyy-MM-dd HH:mm");
			MOAScheduleAction.chooseDateAndTime(getContext(),
					new View[] { tvEndTime }, endData);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void refresh(final int taskId, Object obj) {
		hideLoading();
		new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

			@Override
			public void deal() {
				// Only the add task's result shows the toast and closes the screen; other ids pass
				// through without effect.
				if (taskId == AddTaskId) {
					ToastUtil.toastShort(NJJH_LeaveMessageAddActivity.this, "新增成功");
					finish();
				}
			}
		}, null, null, null).dealFlow();
	}

}
