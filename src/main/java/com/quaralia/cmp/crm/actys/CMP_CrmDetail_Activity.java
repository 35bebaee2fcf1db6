/*
 * Loads one CRM record by guid and lays it out as label and value rows in llDetail. Which of the
 * three service tasks runs is chosen by whichSegAction, read once in onCreate. onCreate only wires
 * views and shows progress; onResume starts the load, so it reruns each time the page comes back.
 * Each task callback passes its list through finishTask, then renders the first row and keeps the
 * loaded action or customer, which onNBRight needs before it will open the edit or add-contact
 * page.
 */
package com.quaralia.cmp.crm.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.cmp.crm.model.ActionDetailModel;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.cmp.crm.task.GetActionDetail_Task;
import com.quaralia.cmp.crm.task.GetContactsDetail_Task;
import com.quaralia.cmp.crm.task.GetCustomerDetail_Task;
import com.quaralia.cmp.crm.task.InsertRZByAction_Task;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.List;

/**
 * CRM记录详情。extra "whichSegAction" 与列表的分段一致：0 相关行动，1 客户，2 联系人；"RowGuid" 为记录guid，
 * "ActionType" 为相关行动的类型文字。相关行动可修改、可写入工作日志；客户可新增其联系人。
 */
public class CMP_CrmDetail_Activity extends MOABaseActivity implements View.OnClickListener {

	/**
	 * Any value other than 0 or 1 falls into the contact branches everywhere in this class.
	 */
	private int whichSegAction;
	private String rowGuid;
	private String actionType;

	private LinearLayout llDetail;
	private Button btWriteDiary;

	/** 已加载的相关行动，修改时带给编辑页面 */
	private ActionDetailModel action;
	/** 已加载的客户，新增联系人时带给新增页面 */
	private CrmInfoModel customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_crm_detail_activity);

		whichSegAction = getIntent().getIntExtra("whichSegAction", 0);
		rowGuid = getIntent().getStringExtra("RowGuid");
		actionType = getIntent().getStringExtra("ActionType");

		llDetail = (LinearLayout) findViewById(R.id.llDetail);
		btWriteDiary = (Button) findViewById(R.id.btWriteDiary);
		btWriteDiary.setOnClickListener(this);

		if (whichSegAction == 0) {
			getNbBar().setNBTitle("相关行动详情");
		} else if (whichSegAction == 1) {
			getNbBar().setNBTitle("客户详情");
		} else {
			getNbBar().setNBTitle("联系人详情");
		}
		// Cleared by hideProgress in finishTask when whichever load callback replies.
		showProgress();
	}

	/**
	 * 每次回到本页都重新加载，修改相关行动、新增联系人后显示最新内容。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (whichSegAction == 0) {
			getActionDetail();
		} else if (whichSegAction == 1) {
			getCustomerDetail();
		} else {
			getContactDetail();
		}
	}

	private void getActionDetail() {
		GetActionDetail_Task task = new GetActionDetail_Task();
		task.actionGuid = rowGuid;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				// The task hands back a list of models, or null when the request failed.
				List<ActionDetailModel> list = (List<ActionDetailModel>) obj;
				if (finishTask(list)) {
					// Only the first row is shown; finishTask has already ruled out null and empty
					// lists.
					action = list.get(0);
					showAction(action);
					// The edit text and the diary button are made visible only after an action has
					// loaded.
					getNbBar().nbRightText.setText("修改");
					getNbBar().nbRightText.setVisibility(View.VISIBLE);
					btWriteDiary.setVisibility(View.VISIBLE);
				}
			}
		};
		task.start();
	}

	private void getCustomerDetail() {
		GetCustomerDetail_Task task = new GetCustomerDetail_Task();
		task.CusGuid = rowGuid;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				List<CrmInfoModel> list = (List<CrmInfoModel>) obj;
				if (finishTask(list)) {
					customer = list.get(0);
					// Needed because onResume reloads each time; without clearing, rows would pile
					// up on every return to the page.
					llDetail.removeAllViews();
					addRow("客户名称", customer.CusName);
					addRow("客户类型", customer.CusType);
					addRow("联系人", customer.ContactName);
					addRow("联系电话", customer.MobilePhone);
					addRow("地区", customer.LocusID);
					addRow("地址", customer.Address);
					getNbBar().nbRightText.setText("新增联系人");
					getNbBar().nbRightText.setVisibility(View.VISIBLE);
				}
			}
		};
		task.start();
	}

	private void getContactDetail() {
		GetContactsDetail_Task task = new GetContactsDetail_Task();
		task.ContactGuid = rowGuid;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				List<CrmInfoModel> list = (List<CrmInfoModel>) obj;
				if (finishTask(list)) {
					CrmInfoModel contact = list.get(0);
					llDetail.removeAllViews();
					addRow("姓名", contact.UserName);
					// "1" shows 男, "2" shows 女, and any other value, including null or "", is
					// shown as it came.
					addRow("性别", "1".equals(contact.Sex) ? "男" : "2".equals(contact.Sex) ? "女" : contact.Sex);
					addRow("电话", contact.Tel);
					addRow("手机1", contact.Mobilephone1);
					addRow("手机2", contact.Mobilephone2);
					addRow("所属客户", contact.CusName);
				}
			}
		};
		task.start();
	}

	/**
	 * 清除进度；请求失败（null）时显示网络状态，没有记录时提示。返回是否有记录可显示。
	 */
	private boolean finishTask(List<?> list) {
		hideProgress();
		hideLoading();
		// A null list means the request failed, so the network status view is shown instead of a
		// message.
		if (list == null) {
			showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
			return false;
		}
		if (list.isEmpty()) {
			EpointToast.showShort(getContext(), "该记录不存在");
			return false;
		}
		return true;
	}

	/**
	 * 电话类显示通话信息，其他类型显示计划与实际时间、签到地点。
	 */
	private void showAction(ActionDetailModel model) {
		llDetail.removeAllViews();
		addRow("行动主题", model.ActionName);
		addRow("客户", model.CusName);
		addRow("联系人", model.ContactNames);
		addRow("行动类型", model.ActionType);
		addRow("行动动作", model.Action);
		addRow("状态", model.ActionSate);
		// The layout is chosen by the "ActionType" extra, not model.ActionType; only the exact
		// text 电话 shows the call fields.
		if ("电话".equals(actionType)) {
			addRow("通话时间", model.CallStartTime);
			addRow("通话时长(分钟)", model.CallDuration);
			addRow("电话号码", model.CallPhoneNumber);
		} else {
			addRow("计划开始时间", model.PlanStartTime);
			addRow("计划结束时间", model.PlanFinishTime);
			addRow("实际开始时间", model.RealStartTime);
			addRow("开始签到地点", model.RealStartLocation);
			addRow("实际结束时间", model.RealFinishTime);
			addRow("结束签到地点", model.RealFinishLocation);
		}
		addRow("描述", model.Decription);
	}

	private void addRow(String label, String value) {
		// Inflating with llDetail as parent but not attaching gives the row the right layout
		// params; addView then attaches it.
		View row = LayoutInflater.from(getContext()).inflate(R.layout.cmp_crm_detail_item, llDetail, false);
		((TextView) row.findViewById(R.id.tvLabel)).setText(label);
		((TextView) row.findViewById(R.id.tvValue)).setText(value);
		llDetail.addView(row);
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Each branch also needs its model loaded, so a tap before the load finishes, or on a
		// contact page, does nothing.
		if (whichSegAction == 0 && action != null) {
			Intent intent = new Intent(this, CMP_CrmActionAdd_Activity.class);
			// ActionDetailModel is Serializable, so the whole loaded action travels as one extra.
			intent.putExtra("ActionDetail", action);
			startActivity(intent);
		} else if (whichSegAction == 1 && customer != null) {
			Intent intent = new Intent(this, CMP_CrmContactAdd_Activity.class);
			intent.putExtra("cusname", customer.CusName);
			// On a customer page rowGuid is the customer's guid, sent as "cusid".
			intent.putExtra("cusid", rowGuid);
			startActivity(intent);
		}
	}

	/**
	 * 由本相关行动生成当天的工作日志内容。
	 */
	@Override
	public void onClick(View v) {
		if (v == btWriteDiary) {
			// Hidden again by hideLoading in the callback, whatever the result.
			showLoading();
			InsertRZByAction_Task task = new InsertRZByAction_Task();
			task.ActionGuid = rowGuid;
			task.refreshHandler = new BaseRequestor.RefreshHandler() {
				@Override
				public void refresh(Object obj) {
					hideLoading();
					// Boolean.TRUE.equals treats null or any non-Boolean result as a failure.
					if (Boolean.TRUE.equals(obj)) {
						EpointToast.showShort(getContext(), "已写入工作日志");
					} else {
						EpointToast.showShort(getContext(), "写入工作日志失败");
					}
				}
			};
			task.start();
		}
	}
}
