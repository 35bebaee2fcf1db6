/*
 * Lets the user create a new schedule entry, or edit one passed in as the "scheduleModel" intent
 * extra, and then sends it to the server. initData fills the form from that model or from
 * defaults. As the user works, the toggle, the importance labels and the time labels change either
 * the shared scheduleModel or the text on screen. The save text in the navigation bar (onNBRight)
 * reads the form back, checks it, copies it into scheduleModel and starts
 * MOAScheduleAddOrUpdateTask. refresh then gets the task result and closes the screen with
 * RESULT_OK. Times live in the labels as display text and are turned back into "yyyy-MM-dd HH:mm"
 * only when a picker opens or the form is saved.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAScheduleAction;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.task.MOAScheduleAddOrUpdateTask;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;
import java.util.Date;

public class MOAScheduleEditActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack, View.OnClickListener {

	@InjectView(R.id.etSubject)
	EditText   etSubject;
	@InjectView(R.id.etLocation)
	EditText   etLocation;
	@InjectView(R.id.tbNotice)
	ToggleButton tbNotice;
	@InjectView(R.id.tvNoticeTime)
	TextView   tvNoticeTime;
	@InjectView(R.id.etNoticeMobile)
	EditText   etNoticeMobile;
	@InjectView(R.id.tvStartTime)
	TextView   tvStartTime;
	@InjectView(R.id.tvEndTime)
	TextView   tvEndTime;
	@InjectView(R.id.tvImportance_low)
	TextView   tvImportance_low;
	@InjectView(R.id.tvImportance_middle)
	TextView   tvImportance_middle;
	@InjectView(R.id.tvImportance_high)
	TextView   tvImportance_high;
	@InjectView(R.id.ivLine1)
	ImageView  ivLine1;
	@InjectView(R.id.ivLine2)
	ImageView  ivLine2;
	@InjectView(R.id.tvNoticeText)
	TextView   tvNoticeText;
	@InjectView(R.id.tvNoticeMobileText)
	TextView   tvNoticeMobileText;
	@InjectView(R.id.etContent)
	EditText   etContent;
	
	/**
	 * One model is shared by all the handlers. The toggle and the importance clicks write IFNotice
	 * and Importance into it at once, while the text fields and times are copied in only when
	 * every check in onNBRight passes. It is null until initData runs.
	 */
	private MOAScheduleModel scheduleModel;
	
	//task ID
	private final int ScheduleAddTask_ID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_schedule_edit_layout);
		
		initViews();
		initData();
	}
	
	private void initViews(){
		// The right-hand navigation text becomes the save action, which onNBRight handles.
		getNbBar().nbRightText.setText("保存");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		
		tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// Keeps IFNotice in step with the toggle and shows or hides the whole reminder
				// section together: the time, the phone label, the phone field and their separator
				// lines. onNBRight checks the phone and the reminder time only while IFNotice is
				// "1".
				if(on){
					scheduleModel.IFNotice = "1";
					tvNoticeTime.setVisibility(View.VISIBLE);
					ivLine1.setVisibility(View.VISIBLE);
					tvNoticeText.setVisibility(View.VISIBLE);
					tvNoticeMobileText.setVisibility(View.VISIBLE);
					ivLine2.setVisibility(View.VISIBLE);
					etNoticeMobile.setVisibility(View.VISIBLE);
				}else{
					scheduleModel.IFNotice = "0";
					tvNoticeTime.setVisibility(View.GONE);
					ivLine1.setVisibility(View.GONE);
					tvNoticeText.setVisibility(View.GONE);
					tvNoticeMobileText.setVisibility(View.GONE);
					ivLine2.setVisibility(View.GONE);
					etNoticeMobile.setVisibility(View.GONE);
				}
			}
		});
		
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		tvImportance_low.setOnClickListener(this);
		tvImportance_middle.setOnClickListener(this);
		tvImportance_high.setOnClickListener(this);
		tvNoticeTime.setOnClickListener(this);
	}
	
	private void initData() {
		
		// A non-null extra means an existing schedule is being edited; a missing one means a new
		// schedule.
		scheduleModel = (MOAScheduleModel) getIntent().getSerializableExtra("scheduleModel");
		if (scheduleModel != null) {//修改/查看
			
			etSubject.setText(scheduleModel.Subject);
			etLocation.setText(scheduleModel.Location);
			// Turns "yyyy-MM-dd HH:mm" text into "yyyy年MM月dd日 HH:mm". onClick and onNBRight read
			// it back through formatDateTime, which also takes the pickers' "yyyy-MM-dd HH:mm".
			tvStartTime.setText(scheduleModel.FromDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
			tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
			etContent.setText(scheduleModel.ActivityDescription);
			
			// With reminders already on, the stored SendTime and TXMobile are shown as they are.
			if ("1".equals(scheduleModel.IFNotice)) {
				tbNotice.setToggleOn();
				tvNoticeTime.setVisibility(View.VISIBLE);
				ivLine1.setVisibility(View.VISIBLE);
				tvNoticeText.setVisibility(View.VISIBLE);
				tvNoticeMobileText.setVisibility(View.VISIBLE);
				ivLine2.setVisibility(View.VISIBLE);
				etNoticeMobile.setVisibility(View.VISIBLE);
			}else{
				// With reminders off, blank reminder fields get defaults, so the hidden section is
				// already filled if the user turns the toggle on. The reminder time becomes the
				// start time, and the phone becomes the mobile looked up for the logged-in user's
				// guid in the config store.
				if (TextUtils.isEmpty(scheduleModel.SendTime)) {
					scheduleModel.SendTime = scheduleModel.FromDateTime;
				}
				if (TextUtils.isEmpty(scheduleModel.TXMobile)) {
					scheduleModel.TXMobile = MOAScheduleAction.getMobileByUserGuid(FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
				}
			}
			// Both branches above normalise the phone here before it is shown in etNoticeMobile.
			scheduleModel.TXMobile = MOAScheduleAction.formatMobile(scheduleModel.TXMobile);
			tvNoticeTime.setText(scheduleModel.SendTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
			etNoticeMobile.setText(scheduleModel.TXMobile);
			// Only the edit branch recolours the labels here; the new branch sets Importance to
			// "1" without calling this.
			updateImportanceBg();
			
		}else{//新增
			// A new schedule defaults to low importance ("1") with reminders off.
			scheduleModel = new MOAScheduleModel();
			scheduleModel.Importance = "1";
			scheduleModel.IFNotice = "0";
			scheduleModel.TXMobile = MOAScheduleAction.getMobileByUserGuid(FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
			scheduleModel.TXMobile = MOAScheduleAction.formatMobile(scheduleModel.TXMobile);
			
			// An optional "date" extra in "yyyy-MM-dd HH:mm" sets the start time; without it the
			// start is now.
			String date = getIntent().getStringExtra("date");
			Calendar calendar = Calendar.getInstance();
			if (TextUtils.isEmpty(date)) {
				calendar.setTime(new Date());
			}else{
				calendar.setTime(DateUtil.convertString2Date(date, "yyyy-MM-dd HH:mm"));
			}
			scheduleModel.FromDateTime = DateUtil.convertDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
			scheduleModel.SendTime = scheduleModel.FromDateTime;
			// The end is one hour after the start: a 09:30 start gives 10:30. Calendar.add rolls
			// over into the next day, so 23:30 gives 00:30. The reminder time starts out equal to
			// the start time.
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			scheduleModel.ToDateTime = DateUtil.convertDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
			
			tvStartTime.setText(scheduleModel.FromDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
			tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
			tvNoticeTime.setText(scheduleModel.SendTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
			etNoticeMobile.setText(scheduleModel.TXMobile);
		}
	}

	@Override
	public void onClick(View v) {
		Date date = null;
		// The importance codes are not in rank order: low is "1", middle "0" and high "2".
		// updateImportanceBg uses the same mapping.
		switch (v.getId()) {
		case R.id.tvImportance_low:
			scheduleModel.Importance = "1";
			updateImportanceBg();
			break;
		case R.id.tvImportance_middle:
			scheduleModel.Importance = "0";
			updateImportanceBg();
			break;
		case R.id.tvImportance_high:
			scheduleModel.Importance = "2";
			updateImportanceBg();
			break;
		case R.id.tvEndTime:
			// Each time label is parsed back from its display text, so the picker opens at the
			// value now shown.
			date = DateUtil.convertString2Date(MOAScheduleAction.formatDateTime(tvEndTime.getText().toString()), "yyyy-MM-dd HH:mm");
			MOAScheduleAction.chooseDateAndTime(getContext(), new View[]{tvEndTime}, date);
			break;
		case R.id.tvStartTime:
			date = DateUtil.convertString2Date(MOAScheduleAction.formatDateTime(tvStartTime.getText().toString()), "yyyy-MM-dd HH:mm");
			// The start picker is given the reminder label as well as the start label.
			MOAScheduleAction.chooseDateAndTime(getContext(), new View[]{tvStartTime,tvNoticeTime}, date);
			break;
		case R.id.tvNoticeTime:
			date = DateUtil.convertString2Date(MOAScheduleAction.formatDateTime(tvNoticeTime.getText().toString()), "yyyy-MM-dd HH:mm");
			MOAScheduleAction.chooseDateAndTime(getContext(), new View[]{tvNoticeTime}, date);
			break;
		}
	}
	
	@Override
	public void onNBRight() {
		super.onNBRight();
		// Every value is read from the widgets, and each time label is turned back into
		// "yyyy-MM-dd HH:mm", before any check runs. The model stays untouched unless all checks
		// pass.
		String subject = etSubject.getText().toString().trim();
		String location = etLocation.getText().toString().trim();
		String content = etContent.getText().toString().trim();
		String mobile = MOAScheduleAction.formatMobile(etNoticeMobile.getText().toString());
		String fromDate = MOAScheduleAction.formatDateTime(tvStartTime.getText().toString());
		String toDate = MOAScheduleAction.formatDateTime(tvEndTime.getText().toString());
		String txDate = MOAScheduleAction.formatDateTime(tvNoticeTime.getText().toString());
		
		// temp compares the start with the end, and tempNotice compares the reminder with the
		// start. A positive result is treated as the first time being later.
		int temp = MOAScheduleAction.formatDateTime(fromDate, toDate);
		int tempNotice = MOAScheduleAction.formatDateTime(txDate, fromDate);
		
		// The checks run in order and only the first failure is shown: empty subject, empty
		// location, start after end, then the reminder phone and time. The reminder checks apply
		// only when reminders are on. Location is required; content is not.
		if ("".equals(subject)) {
			EpointToast.showShort(getContext(), "请输入主题!");
		}else if ("".equals(location)) {
			EpointToast.showShort(getContext(), "请输入地点!");
		}else if (temp > 0) {
			EpointToast.showShort(getContext(), "开始时间不能晚于结束时间!");
		}else if ("1".equals(scheduleModel.IFNotice) && "".equals(mobile)) {
			// formatMobile returned empty, so the raw field picks the message: blank input asks
			// for a number, and anything else is reported as a bad format.
			if (TextUtils.isEmpty(etNoticeMobile.getText().toString().trim())) {
				EpointToast.showShort(getContext(), "请输入号码!");
			}else{
				EpointToast.showShort(getContext(), "号码格式不正确!");
			}
		}else if ("1".equals(scheduleModel.IFNotice) && !"".equals(mobile) && tempNotice > 0 ) {
			EpointToast.showShort(getContext(), "提醒时间不能晚于开始时间!");
		}else {
			scheduleModel.FromDateTime = fromDate;
			scheduleModel.ToDateTime = toDate;
			scheduleModel.SendTime = txDate;
			scheduleModel.Subject = subject;
			scheduleModel.Location = location;
			scheduleModel.ActivityDescription = content;
			scheduleModel.TXMobile = mobile;
			addOrUpdateScheduleTask();
		}
	}

	@Override
	public void refresh(final int taskId, Object result) {
		// Removes the spinner shown by addOrUpdateScheduleTask before FrmTaskDealFlow handles the
		// JSON result. For this activity's single task id, deal() hands RESULT_OK back to the
		// caller and closes the screen.
		hideLoading();
		new FrmTaskDealFlow(this, (JsonObject)result, new FrmTaskDealFlow.BusinessOperation() {
			
			@Override
			public void deal() {
				switch (taskId) {
				case ScheduleAddTask_ID:
					setResult(RESULT_OK);
					finish();
					break;
				}
			}
		}, null, null, null).dealFlow();
	}
	
	/**
	 * 新增 或者 编辑日程
	 */
	private void addOrUpdateScheduleTask() {
		showLoading();
		// The same task id serves both adding and updating; refresh switches on it.
		MOAScheduleAddOrUpdateTask scheduleAddOrUpdateTask = new MOAScheduleAddOrUpdateTask(ScheduleAddTask_ID, this);
		scheduleAddOrUpdateTask.scheduleModel = scheduleModel;
		scheduleAddOrUpdateTask.start();
	}
	
	private void updateImportanceBg() {
		// Highlights one importance label in its own colour (green for low, blue for middle, red
		// for high) and greys the other two. Any other code leaves the backgrounds unchanged.
		if ("1".equals(scheduleModel.Importance)) {
			tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_green);
			tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_grey);
		}else if ("0".equals(scheduleModel.Importance)) {
			tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_blue);
			tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_grey);
		}else if ("2".equals(scheduleModel.Importance)) {
			tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_red);
		}
	}
}
