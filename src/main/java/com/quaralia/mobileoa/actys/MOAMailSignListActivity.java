/*
 * Shows who has signed for one sent mail, and lets the sender take the mail back from chosen
 * recipients. getSignList loads the sign list for MAILGUID into signList. The nav-bar button reads
 * the adapter's selected guids, asks for confirmation and runs the take-back task, then reloads
 * the list on success. Both tasks report through a RefreshHandler and hand the reply to
 * FrmTaskDealFlow, so the list and the toast change only when it accepts the reply.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.adapter.MOAEmailSignAdapter;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.quaralia.mobileoa.task.MOAEmailGetSignListTask;
import com.quaralia.mobileoa.task.MOAEmailTakeBackTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 已发送邮件的签收情况（MAILGUID）：选中未签收的收件人后收回邮件
 */
public class MOAMailSignListActivity extends MOABaseActivity {

	@InjectView(R.id.lv)
	ListView lv;
	private MOAEmailSignAdapter signAdapter;
	private List<MOAEmailSignModel> signList = new ArrayList<MOAEmailSignModel>();
	private String mailGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_mailsign_list);
		getNbBar().setNBTitle("签收情况");
		getNbBar().nbRightText.setText("收回");
		// Passed unchanged to both the list task and the take-back task.
		mailGuid = getIntent().getStringExtra("MAILGUID");
		signAdapter = new MOAEmailSignAdapter(this, signList);
		lv.setAdapter(signAdapter);
		showProgress();
		getSignList();
	}

	private void getSignList() {
		MOAEmailGetSignListTask task = new MOAEmailGetSignListTask();
		task.MailGuid = mailGuid;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(final Object result) {
				// Every reply hides the progress, including the reloads after a take-back, where
				// it is no longer showing.
				hideProgress();
				new FrmTaskDealFlow(MOAMailSignListActivity.this, (JsonObject) result,
						new FrmTaskDealFlow.BusinessOperation() {
							@Override
							public void deal() {
								// The adapter holds this same list object, so it is cleared and
								// refilled in place rather than replaced.
								signList.clear();
								signList.addAll(JsonUtil.DocumentJson(((JsonObject) result).getAsJsonObject("UserArea")
										.getAsJsonArray("SignList"), MOAEmailSignModel.class, "SignInfo"));
								signAdapter.notifyDataSetChanged();
							}
						}, null, null, null).dealFlow();
			}
		};
		task.start();
	}

	/** 收回：从选中的未签收收件人处收回 **/
	@Override
	public void onNBRight() {
		// Read at tap time, before the confirmation dialog.
		final String guids = signAdapter.getSelectedGuid();
		// 不传收件人时服务端会收回所有收件人，所以必须先选择
		if (guids.length() == 0) {
			EpointToast.showShort(getContext(), "请选择要收回的收件人!");
			return;
		}
		DialogUtil.showDialog(getContext(), "收回邮件", "确定从选中的收件人处收回邮件?", true,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the guids captured when the button was tapped, even if the
						// selection changed while the dialog was open.
						takeBack(guids);
					}
				}, null);
	}

	private void takeBack(String guids) {
		showLoading();
		MOAEmailTakeBackTask task = new MOAEmailTakeBackTask();
		task.MailGuid = mailGuid;
		task.ReceiveUserGuidList = guids;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object result) {
				hideLoading();
				new FrmTaskDealFlow(MOAMailSignListActivity.this, (JsonObject) result,
						new FrmTaskDealFlow.BusinessOperation() {
							@Override
							public void deal() {
								EpointToast.showShort(getContext(), "收回成功!");
								// Reloads from the server so the rows show the state after the
								// take-back.
								getSignList();
							}
						}, null, null, null).dealFlow();
			}
		};
		task.start();
	}
}
