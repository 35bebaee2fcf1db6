/*
 * Shows a vehicle-use request that belongs to a to-do workflow, and lets the user open its
 * workflow steps or attachments. onCreate reads the item guid, handle flag and step title from the
 * Intent, binds the views, and then starts two background loads. Both results arrive through
 * refresh and are told apart by action id. The to-do detail goes through FrmTaskDealFlow, which
 * shows the operate button and picks the menu titles. The request detail's XML attributes fill the
 * form fields. showOpeartePop builds the operate menu once from operateTitles and toggles it on
 * each click.
 */
package com.quaralia.cmp.busapply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOATodoStepActivity;
import com.quaralia.mobileoa.frgs.MOATodoOperateMenu;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMP_BusApply_Activity extends MOABaseActivity implements
		View.OnClickListener, BaseTask.BaseTaskCallBack {
	ImageButton ibOpearate;
	EditText etApplyPerson, etKMBeforeUsed,
	 etKMAfterUsed,
			etbusAddress, etbusReason, etbusDriver;

	@InjectView(R.id.etBeiZhu)
	EditText etNotes;

	Button btnApplyTime, btnBusKs, btnBusEnd;
	TextView tvApplyDep, tvPersonCount, tvUsingBus;

	MOATodoAction moaTodoAction;
	MOATodoOperateMenu moaTodoOperateMenu;
	String MessageItemGuid = "";
	String CanHanle = "";
	String ItemTitle = "";
	/**
	 * 对话框的名字
	 */
	private String[] operateTitles = null;

	/**
	 * Action id given to Task_BusApply_getInfo; refresh tests GetTodoDetailTaskId first, so this
	 * value has to differ from it for the request detail branch to run.
	 */
	final int GetBusApplyDetailTaskId = 11;

	/**
	 * Stays "1" when the Intent carries no istodo extra.
	 */
	String istodo = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_busapply_layout);
		if (getIntent().hasExtra("istodo")) {
			istodo = getIntent().getStringExtra("istodo");
		}
		moaTodoAction = new MOATodoAction(this);

		MessageItemGuid = getIntent().getStringExtra("MessageItemGuid");
		CanHanle = getIntent().getStringExtra("CanHanle");
		ItemTitle = getIntent().getStringExtra("bzmc");

		// initUI has to run before the title check below, because that check enables or disables
		// the mileage fields that initUI looks up.
		initUI();//初始化

		// A step title containing the notify-the-user phrase makes both mileage fields read-only;
		// any other step lets the user enter the mileage before and after use.
		if (ItemTitle.contains("通知用车人")) {
			
			getNbBar().setNBTitle("通知用车人");
			etKMBeforeUsed.setEnabled(false);
			etKMAfterUsed.setEnabled(false);
		} else {

			getNbBar().setNBTitle("登记里程数");
			etKMBeforeUsed.setEnabled(true);
			etKMAfterUsed.setEnabled(true);
		}

		// Both loads run in the background, and their results reach refresh in whichever order
		// they finish.
		moaTodoAction.getTodoDetailTask(MessageItemGuid, "1");
		
		GetBusApplyDetail();
	}

	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		ibOpearate = (ImageButton) findViewById(R.id.btnOperate);
		ibOpearate.setOnClickListener(this);

		etApplyPerson = (EditText) findViewById(R.id.et_applyPerson);
		tvApplyDep = (TextView) findViewById(R.id.tvapplyDep);
		tvPersonCount = (TextView) findViewById(R.id.tvPersonCount);
		etKMBeforeUsed = (EditText) findViewById(R.id.etKMBefore);
		etKMAfterUsed = (EditText) findViewById(R.id.etKMAfter);
		btnApplyTime = (Button) findViewById(R.id.btnApplyTime);
		btnApplyTime.setOnClickListener(this);
		btnBusKs = (Button) findViewById(R.id.btnStartTime);
		btnBusKs.setOnClickListener(this);
		btnBusEnd = (Button) findViewById(R.id.btnEndTime);
		btnBusEnd.setOnClickListener(this);
		etbusAddress = (EditText) findViewById(R.id.etbusaddress);
		etbusReason = (EditText) findViewById(R.id.etbusreason);
		etbusDriver = (EditText) findViewById(R.id.etbusdriver);
		tvUsingBus = (TextView) findViewById(R.id.tvusingbus);

	}

	@Override
	public void onClick(View v) {
		// Only the operate button reacts; clicks from the three time buttons, which also use this
		// listener, fall through.
		if (v == ibOpearate) {// 操作

			showOpeartePop();

		}  
	}

	@Override
	public void refresh(int action, final Object obj) {

		// The to-do detail result is a JsonObject that FrmTaskDealFlow checks before it calls
		// deal; only then are the detail items loaded and the menu prepared.
		if (action == MOATodoAction.GetTodoDetailTaskId) {
			new FrmTaskDealFlow(this, (JsonObject) obj,
					new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							
							// 加载详情项
							moaTodoAction
									.getTodoDetailByJson((JsonObject) obj);
							ibOpearate.setVisibility(View.VISIBLE);

							// With at least one attachment, the menu offers steps and attachments;
							// otherwise it offers steps only.
							if (MOATodoAction.Detail_materialList.size() > 0) {
								operateTitles = new String[] { "步骤", "附件" };
							} else {
								operateTitles = new String[] { "步骤" };
							}
							
							

						}
					}, null, null, null).dealFlow();

		} else if (action == GetBusApplyDetailTaskId) {

			// 车辆申请详情
			String ParasXml = obj.toString();

			String txtUserName = StringHelp.getXMLAtt(ParasXml, "txtUserName");
			String txtOuName = StringHelp.getXMLAtt(ParasXml, "txtOuName");
			String txtApplyTime = StringHelp
					.getXMLAtt(ParasXml, "txtApplyTime");
			String txtYongCheRS = StringHelp.getXMLAtt(ParasXml,
					"txtYongCheRS");
			String txtPlanStartTime = StringHelp.getXMLAtt(ParasXml,
					"txtPlanStartTime");
			String txtPlanEndTime = StringHelp.getXMLAtt(ParasXml,
					"txtPlanEndTime");
			String txtYongCheQX = StringHelp.getXMLAtt(ParasXml, "txtYongCheQX");
			String txtYongCheSY = StringHelp.getXMLAtt(ParasXml, "txtYongCheSY");
			String txtJiaShiYuan = StringHelp.getXMLAtt(ParasXml,
					"txtJiaShiYuan");
			String jpdVehicle = StringHelp.getXMLAtt(ParasXml, "jpdVehicle");

			String txt_FromLC = StringHelp.getXMLAtt(ParasXml, "txt_FromLC");
			String txt_ToLC = StringHelp.getXMLAtt(ParasXml, "txt_ToLC");
			String txtBeiZhu = StringHelp.getXMLAtt(ParasXml, "txtBeiZhu");

			etApplyPerson.setText(txtUserName);
			tvApplyDep.setText(txtOuName);
			btnApplyTime.setText(txtApplyTime);
			tvPersonCount.setText(txtYongCheRS);
			btnBusKs.setText(txtPlanStartTime);
			btnBusEnd.setText(txtPlanEndTime);
			etbusAddress.setText(txtYongCheQX);
			etbusReason.setText(txtYongCheSY);
			etbusDriver.setText(txtJiaShiYuan);
			tvUsingBus.setText(jpdVehicle);
			etKMBeforeUsed.setText(txt_FromLC);
			etKMAfterUsed.setText(txt_ToLC);
			etNotes.setText(txtBeiZhu);

		}
	} 
	/*
	 * 车辆申请的详情
	 */
	private void GetBusApplyDetail() {

		// messageItemguid has to be set before start, because execute puts it into the request;
		// the result comes back to this activity under GetBusApplyDetailTaskId.
		Task_BusApply_getInfo buStart = new Task_BusApply_getInfo(
				GetBusApplyDetailTaskId, this);
		buStart.messageItemguid = this.MessageItemGuid;

		buStart.start();
	}

	/**
	 * 展示操作
	 */
	private void showOpeartePop() {

		// The menu is built once, with the operateTitles present at the first click, and later
		// clicks only toggle it.
		if (moaTodoOperateMenu == null) {
			moaTodoOperateMenu = new MOATodoOperateMenu(
					CMP_BusApply_Activity.this, ibOpearate, operateTitles,
					new IconClickListener() {

						@Override
						public void iconClick(int vid) {
							// vid is the index of the tapped title, so 0 opens the step list and
							// 1, offered only when attachments exist, opens the attachment list.
							switch (vid) {
							case 0:
								Intent todoStep = new Intent(getActivity(),
										MOATodoStepActivity.class);
								startActivity(todoStep);
								break;
							case 1:
								List<Map<String, Object>> detailAttach = new ArrayList<Map<String, Object>>();
								for (MOAMaterialInfoModel info : MOATodoAction.Detail_materialList) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("AttachFileName",
											info.MaterialInstanceName);
									map.put("AttachDownLoadUrl",
											info.DownLoadUrl);
									map.put("IsBigFile", info.isBigFile);
									map.put("AttachFileSize", "");
									detailAttach.add(map);
								}
								Intent intent = new Intent(getActivity(),
										MOAAttachListActivity.class);
								intent.putExtra("attachList",
										(Serializable) detailAttach);
								intent.putExtra("type", "TODO");
								startActivity(intent);
								break;

							}
						}
					});
		}
		moaTodoOperateMenu.showOrDismiss();
	}
}
