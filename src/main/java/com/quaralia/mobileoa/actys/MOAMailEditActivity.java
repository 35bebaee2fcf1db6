/*
 * Composes and sends a mail from a form that collects receivers, CC people, a subject, a body, a
 * notify flag and attachments. The navigation bar's right button checks the form and starts either
 * an attachment upload or the send task. Both tasks report back to refresh: a successful upload
 * leads straight into sending, and a send result goes to FrmTaskDealFlow before the screen
 * finishes with RESULT_OK. When a "detailInfo" extra is given, the subject gets the "viewtitle"
 * prefix. A forward then carries over the original attachments, and any other title puts the
 * original sender in as receiver.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.task.MOAEmailSendTask;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 邮件编辑界面
 * 
 */
public class MOAMailEditActivity extends MOABaseActivity implements
		BaseTask.BaseTaskCallBack, MOAChoosePersonActivity.CheckCallBack,
		EpointEditTextView.EpointEditTextCallBack {

	@InjectView(R.id.etReceiver)
	EpointEditTextView etReceiver;
	@InjectView(R.id.etCC)
	EpointEditTextView etCC;
	@InjectView(R.id.etSubject)
	EditText etSubject;
	@InjectView(R.id.etContent)
	EditText etContent;
	@InjectView(R.id.tbNotice)
	ToggleButton tbNotice;
	@InjectView(R.id.tvAddAttachTips)
	TextView tvAddAttachTips;

	private boolean isNotice = false;// 是否通知
	/**
	 * Attachments newly picked in MOAAttachUploadActivity. Each OK result replaces the whole list,
	 * and it is kept apart from attachList, which holds only forwarded attachments.
	 */
	private List<HashMap<String, Object>> addNewAttchList = new ArrayList<HashMap<String, Object>>();
	// 接收人CC人数据源
	private HashMap<String, Object> receiverObject;
	/**
	 * Selection maps handed to and received back from MOAChoosePersonActivity. When prefilled for
	 * a reply, receiverObject is keyed by the sender's user guid.
	 */
	private HashMap<String, Object> ccObject;
	private List<MOAEmailAttachModel> attachList;// 转发时候传过来的附件

	/**
	 * These tags go to the chooser and come back in checkedCallBack, where they decide which field
	 * receives the chosen people.
	 */
	private static final String ReceiverTag = "ReceiverTag";
	private static final String CCTag = "CCTag";
	/**
	 * Generated once in initData and sent both as the upload task's clientGuid and as the send
	 * task's outboxGuid, so both requests carry the same id.
	 */
	private String OutboxGuid = "";

	/**
	 * refresh uses these ids to tell the upload result, a Boolean, from the send result, a
	 * JsonObject.
	 */
	private static final int SendEmailTask_ID = 1;
	private static final int UploadAttchTask_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_emailedit_layout);
		// The maps must exist before initData runs, because a reply writes the original sender
		// into receiverObject.
		receiverObject = new HashMap<String, Object>();
		ccObject = new HashMap<String, Object>();
		initViews();
		initData();
	}

	/** 初始化view **/
	private void initViews() {
		getNbBar().nbRightText.setText("发送");
		tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				isNotice = on;
			}
		});
		etReceiver.setVisible(false);
		etCC.setVisible(false);
	}

	/** 初始化数据 **/
	private void initData() {
		OutboxGuid = UUID.randomUUID().toString();
		String viewtitle = getIntent().getStringExtra("viewtitle");
		MOAEmailDetailModel detailInfo = (MOAEmailDetailModel) getIntent()
				.getSerializableExtra("detailInfo");
		if (detailInfo != null) {
			String subject = detailInfo.Subject;
			// An empty original subject leaves the new subject blank. Otherwise a subject "Plan"
			// becomes viewtitle + ":Plan".
			etSubject.setText(TextUtils.isEmpty(subject) ? "" : viewtitle + ":"
					+ detailInfo.Subject);// 设置转发，回复等标记
			if ("转发".equals(viewtitle)) {
				if (detailInfo.attachList != null
						&& detailInfo.attachList.size() > 0) {
					attachList = detailInfo.attachList;
					// The badge shows the attachment count, for example "3" for three forwarded
					// files.
					tvAddAttachTips.setText(attachList.size() + "");
					tvAddAttachTips.setVisibility(View.VISIBLE);
				}
			} else {
				// For any non-forward title, the original sender becomes the only receiver. The
				// third list gets one empty entry so all three lists keep the same length.
				ArrayList<String> nameList = new ArrayList<String>();
				nameList.add(detailInfo.FROMDISPNAME);
				ArrayList<String> guidList = new ArrayList<String>();
				guidList.add(detailInfo.FromUserGuid);
				ArrayList<String> dpList = new ArrayList<String>();
				dpList.add("");
				etReceiver.setUsers(nameList, guidList, dpList);
				HashMap<String, Object> user = new MOAContactAction(this)
						.getUserDetailByGuid(detailInfo.FromUserGuid);
				receiverObject.put(detailInfo.FromUserGuid, user);// 设置要回复的人
			}
		}
	}

	/** 选择接收人 **/
	@OnClick(R.id.etReceiver )
	public void onClickChooseReceiver() {
		// Before the map is passed to the chooser as the preselection, it is synced with the users
		// currently shown in the field, since some may have been removed there.
		receiverObject = MOAEmailAction.refreshChooseObject(etReceiver,receiverObject);
		MOAEmailAction.goChoosePersonActivity(getActivity(), ReceiverTag,
				receiverObject, this);
		MOAEmailAction.hideKeyBoard(getActivity(), etReceiver);
	}

	/** 选择抄送人 **/
	@OnClick(R.id.etCC)
	public void onClickChooseCC() {
		ccObject = MOAEmailAction.refreshChooseObject(etCC,ccObject);
		MOAEmailAction.goChoosePersonActivity(getActivity(), CCTag, ccObject,
				this);
		MOAEmailAction.hideKeyBoard(getActivity(), etCC);
	}

	/** 添加附件 **/
	@OnClick(R.id.btnAddAttach)
	public void onClickAddAttach() {
		Intent uploadIntent = new Intent(getContext(),
				MOAAttachUploadActivity.class);
		uploadIntent.putExtra("viewtitle", "附件");
		// The current new-attachment list is passed in so the upload screen opens with it
		// preselected. The list it returns replaces this one.
		uploadIntent.putExtra("selectedAttach",
				(Serializable) addNewAttchList);
		startActivityForResult(uploadIntent, 0);
	}

	/** 设置回调 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// Clearing and then refilling keeps the same list instance. The badge count includes
			// forwarded files: 2 forwarded plus 1 new shows "3", and a total of 0 hides the badge.
			addNewAttchList.clear();
			List<HashMap<String, Object>> selectedAttch = (List<HashMap<String, Object>>) data
					.getSerializableExtra("selectedAttach");
			addNewAttchList.addAll(selectedAttch);
			int totalCount = (attachList == null ? 0 : attachList.size())
					+ addNewAttchList.size();
			if (totalCount > 0) {
				tvAddAttachTips.setText(totalCount + "");
				tvAddAttachTips.setVisibility(View.VISIBLE);
			} else {
				tvAddAttachTips.setVisibility(View.GONE);
			}
		}
	}
/**发送邮件**/
	@Override
	public void onNBRight() {
		// At least one receiver is required, while CC may stay empty.
		if (etReceiver.getGuidList() == null
				|| etReceiver.getGuidList().size() == 0) {
			EpointToast.showShort(getContext(), "请选择收件人!");
			return;
		}
		if (etSubject.getText().toString().trim().isEmpty()) {
			EpointToast.showShort(getContext(), "主题不能为空!");
			return;
		}
		// The loading indicator stays on until refresh hides it, either on an upload failure or
		// once the send result arrives.
		showLoading();
		// Forwarded attachments also count here, so a forward with no new files still goes through
		// the upload task.
		if (addNewAttchList.size() == 0
				&& (attachList == null || attachList.size() == 0)) {// 如果没有附件直接发送邮件
			sendMailTask();
		} else {// 否则先上传附件
			uploadAttchTask();
		}
	}

	private void sendMailTask() {
		MOAEmailSendTask sendTask = new MOAEmailSendTask(SendEmailTask_ID,
				this);
		sendTask.ifNotice = isNotice ? "1" : "0";
		// Each guid is followed by a semicolon, so ["a","b"] becomes "a;b;". A null or empty list
		// gives "".
		String cc = "";
		if (etCC.getGuidList() != null) {
			for (String guid : etCC.getGuidList()) {
				cc += guid + ";";
			}
		}
		String receiver = "";
		if (etReceiver.getGuidList() != null) {
			for (String guid : etReceiver.getGuidList()) {
				receiver += guid + ";";
			}
		}
		String content = etContent.getText().toString();
		// detailInfo and the title are read from the intent again, because initData does not keep
		// them.
		MOAEmailDetailModel detailInfo = (MOAEmailDetailModel) getIntent()
				.getSerializableExtra("detailInfo");
		String viewTitle = getIntent().getStringExtra("viewtitle");
		// 判断如果是转发或者回复邮件，要把原始邮件内容一并发送过去
		if (detailInfo != null
				&& ("转发".equals(viewTitle) || "回复".equals(viewTitle))) {
			String contentprefix = "<b>原始邮件:</b>";
			contentprefix += "<br><br><b>发件人：</b>" + detailInfo.FROMDISPNAME;
			contentprefix += "<br><br><b>发件时间：</b>" + detailInfo.SENDTIME;
			contentprefix += "<br><br><b>主题：</b>" + detailInfo.Subject;
			contentprefix += "<br><br>";
			content += "<br><br><hr><br>" + contentprefix
					+ detailInfo.MailContent;
		}
		sendTask.mailContent = content;
		sendTask.chaoSongUserGuidList = cc;
		sendTask.toUserGuidList = receiver;
		sendTask.subject = etSubject.getText().toString();
		sendTask.outboxGuid = OutboxGuid;
		sendTask.start();
	}

	// 上传附件
	public void uploadAttchTask() {
		// New attachments come first and forwarded ones follow. Each forwarded attachment becomes
		// a map holding its file name and attachGuid with an empty path.
		List<HashMap<String, Object>> attchList = new ArrayList<HashMap<String, Object>>();
		attchList.addAll(addNewAttchList);
		if (attachList != null) {
			for (MOAEmailAttachModel temp : attachList) {
				HashMap<String, Object> attchMap = new HashMap<String, Object>();
				attchMap.put("name", temp.ATTACHFILENAME);
				attchMap.put("attachGuid", temp.AttachGuid);
				attchMap.put("path", "");
				attchList.add(attchMap);
			}
		}
		MOAAttachUploadTask task = new MOAAttachUploadTask(UploadAttchTask_ID,
				this);
		task.attches = attchList;
		// Sharing OutboxGuid as clientGuid is what links these uploads to the later send.
		task.clientGuid = OutboxGuid;
		task.type = "DBMail";
		task.start();
	}

	@Override
	public void refresh(final int taskId, Object result) {
		if (taskId == UploadAttchTask_ID) {
			// A successful upload moves on to sending with the loading indicator still shown. A
			// failure hides the indicator and shows a toast, and nothing is sent.
			if ((Boolean) result) {
				sendMailTask();
			} else {
				hideLoading();
				EpointToast.showShort(getContext(), "附件上传失败!");
			}
		} else {
			// Any id other than the upload id is handled as a send result. FrmTaskDealFlow
			// processes the JsonObject and calls deal, which sets RESULT_OK, shows a toast and
			// closes the screen.
			hideLoading();
			new FrmTaskDealFlow(this, (JsonObject) result, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					if (taskId == SendEmailTask_ID) {
						setResult(Activity.RESULT_OK);
						EpointToast.showShort(getContext(), "邮件发送成功!");
						finish();
					}
				}
			}, null, null, null).dealFlow();
		}
	}

	@Override
	public void checkedCallBack(String moduleTag,
			ArrayList<MOAUserModel> alluser,
			HashMap<String, Object> chooseObject) {
		// Builds three parallel lists in the chooser's order. The chosen set then replaces the
		// field's users instead of being added to them, and an unknown tag changes nothing.
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> guidList = new ArrayList<String>();
		ArrayList<String> ouguidList = new ArrayList<String>();
		for (MOAUserModel temp : alluser) {
			guidList.add(temp.UserGuid);
			nameList.add(temp.DisplayName);
			ouguidList.add(temp.OUGuid);
		}
		if (ReceiverTag.equals(moduleTag)) {
			receiverObject.clear();
			receiverObject.putAll(chooseObject);
			etReceiver.setUsers(nameList, guidList, ouguidList);
		} else if (CCTag.equals(moduleTag)) {
			ccObject.clear();
			ccObject.putAll(chooseObject);
			etCC.setUsers(nameList, guidList, ouguidList);
		}
	}

	@Override
	public void removeUser(EpointEditTextView view) {
		// Any view other than etReceiver is treated as the CC field.
		if (view == etReceiver) {
			receiverObject = MOAEmailAction.refreshChooseObject(view, receiverObject);
		} else {
			ccObject = MOAEmailAction.refreshChooseObject(view, ccObject);
		}
		// The view is reset with its own current lists so the field redraws after a user is
		// removed.
		ArrayList<String> nameList = view.getNameList();
		ArrayList<String> guidList = view.getGuidList();
		ArrayList<String> dpList = view.getDpList();
		view.setUsers(nameList, guidList, dpList);
	}

}
