/*
 * An Android form screen for creating or editing one CRM action record, either blank or prefilled
 * from an ActionDetailModel passed in the intent. On open it chains three code-item requests
 * (type, action, state), and each result fills a spinner and starts the next request. Taps and
 * focus on pick fields launch chooser activities whose results come back through onActivityResult
 * by request code. Pressing the right nav-bar text validates the form, copies the fields into the
 * model and sends an insert or update request. The taskId field is shared state that tells refresh
 * which request the result belongs to.
 */
package com.quaralia.cmp.crm.actys;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.cmp.crm.model.ActionDetailModel;
import com.quaralia.cmp.crm.task.Insert_Action_Task;
import com.quaralia.cmp.crm.task.Task_GetCodeItem;
import com.quaralia.cmp.crm.task.Update_Action_Task;
import com.quaralia.cmp.tripplan.model.CodeItemsModel;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;
import java.util.Map;

/**
 * The activity acts as its own click, focus and request-result listener, so each callback
 * dispatches on the source view or on taskId.
 */
public class CMP_CrmActionAdd_Activity extends MOABaseActivity implements
		View.OnClickListener, BaseRequestor.RefreshHandler, View.OnFocusChangeListener {

	/**
	 * Null when adding a record; set from the "ActionDetail" intent extra when editing. updateInfo
	 * creates it if still null and writes every field back into it before sending.
	 */
	private ActionDetailModel temp;

	private int InsertTaskId = 1;
	private int getCodeItemTaskId = 2;
	private int getCodeItemActionTaskId = 3;
	private int getCodeItemActionStateTaskId = 4;
	private int UpdateTaskId = 6;
	/**
	 * Holds the id of the request in flight, and refresh routes on it. It is a single field, so
	 * only one request can be outstanding; the code-item requests run one after another for this
	 * reason.
	 */
	private int taskId;

	private List<CodeItemsModel> actionTypeList;
	private List<CodeItemsModel> actionList;
	private List<CodeItemsModel> actionStateList;
	/**
	 * Customer id copied into the model on submit. It is seeded from the edited record and
	 * replaced each time a customer is picked.
	 */
	private String CusGuid = "";

	private Spinner et_Type;
	private EditText et_Title;
	private EditText et_pStartTime;
	private EditText et_pEndTime;
	private EditText et_concantName;
	private EditText et_cusName;
	private EditText et_startCallTime;
	private EditText et_callDuration;
	private EditText et_rsLocation;
	private EditText et_reLocation;
	private Spinner et_Action;
	private Spinner et_ActionSate;
	private EditText et_callPhone;
	private EditText et_Decription;
	private EditText et_rStartTimeForm;
	private EditText et_rEndTimeForm;
	private Spinner sp_pStartTimeForm;
	private Spinner sp_pEndTimeForm;

	/**
	 * Rows ll1 to ll9 and their divider views line1 to line9 are shown or hidden together. Rows 7
	 * to 9 are shown for the "电话" type, rows 1 to 6 for the others, and rows 3 to 6 are hidden for
	 * the "预计划" state.
	 */
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	private LinearLayout ll5;
	private LinearLayout ll6;
	private LinearLayout ll7;
	private LinearLayout ll8;
	private LinearLayout ll9;
	private TextView line1;
	private TextView line2;
	private TextView line3;
	private TextView line4;
	private TextView line5;
	private TextView line6;
	private TextView line7;
	private TextView line8;
	private TextView line9;

	/**
	 * Hour choices for the planned start and end spinners: 24 entries, so index 8 is "08:00" and
	 * index 17 is "17:00".
	 */
	private static final String[] DAY_TIME = { "00:00", "01:00", "02:00",
			"03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00",
			"10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
			"17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be bound before listeners are attached, and both before
		// initData fills them.
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_crm_collection_addview_layout);
		initViews();
		initEvents();
		initData();
	}

	private void initViews() {
		ll1 = (LinearLayout) findViewById(R.id.action_ll1);
		ll2 = (LinearLayout) findViewById(R.id.action_ll2);
		ll3 = (LinearLayout) findViewById(R.id.action_ll3);
		ll4 = (LinearLayout) findViewById(R.id.action_ll4);
		ll5 = (LinearLayout) findViewById(R.id.action_ll5);
		ll6 = (LinearLayout) findViewById(R.id.action_ll6);
		ll7 = (LinearLayout) findViewById(R.id.action_ll7);
		ll8 = (LinearLayout) findViewById(R.id.action_ll8);
		ll9 = (LinearLayout) findViewById(R.id.action_ll9);

		line1 = (TextView) findViewById(R.id.line_tv1);
		line2 = (TextView) findViewById(R.id.line_tv2);
		line3 = (TextView) findViewById(R.id.line_tv3);
		line4 = (TextView) findViewById(R.id.line_tv4);
		line5 = (TextView) findViewById(R.id.line_tv5);
		line6 = (TextView) findViewById(R.id.line_tv6);
		line7 = (TextView) findViewById(R.id.line_tv7);
		line8 = (TextView) findViewById(R.id.line_tv8);
		line9 = (TextView) findViewById(R.id.line_tv9);

		// Starts with the phone-call rows hidden; the type spinner listener switches rows once the
		// type list has loaded.
		ll7.setVisibility(View.GONE);
		ll8.setVisibility(View.GONE);
		ll9.setVisibility(View.GONE);
		line7.setVisibility(View.GONE);
		line8.setVisibility(View.GONE);
		line9.setVisibility(View.GONE);

		et_Type = (Spinner) findViewById(R.id.crmadd_type);
		et_Title = (EditText) findViewById(R.id.crmadd_title);
		et_pStartTime = (EditText) findViewById(R.id.crmadd_pstarttime);
		et_pEndTime = (EditText) findViewById(R.id.crmadd_pendtime);
		et_concantName = (EditText) findViewById(R.id.crmadd_contactname);
		et_cusName = (EditText) findViewById(R.id.crmadd_cusname);
		et_Action = (Spinner) findViewById(R.id.crmadd_action);
		et_startCallTime = (EditText) findViewById(R.id.crmadd_startcalltime);
		et_callDuration = (EditText) findViewById(R.id.crmadd_callduration);
		et_rsLocation = (EditText) findViewById(R.id.crmadd_rslocation);
		et_reLocation = (EditText) findViewById(R.id.crmadd_relocation);
		et_ActionSate = (Spinner) findViewById(R.id.crmadd_actionsate);
		et_callPhone = (EditText) findViewById(R.id.crmadd_callphone);
		et_Decription = (EditText) findViewById(R.id.crmadd_decription);
		sp_pStartTimeForm = (Spinner) findViewById(R.id.crmadd_psdtfrom);
		sp_pEndTimeForm = (Spinner) findViewById(R.id.crmadd_pedtfrom);
		et_rStartTimeForm = (EditText) findViewById(R.id.crmadd_rsdtfrom);
		et_rEndTimeForm = (EditText) findViewById(R.id.crmadd_redtfrom);

		// A non-null extra puts the screen in edit mode, which changes the title and prefills the
		// fields in initData.
		temp = (ActionDetailModel) getIntent().getSerializableExtra(
				"ActionDetail");

		if (temp != null) {
			getNbBar().setNBTitle("修改相关行动");
		} else {
			getNbBar().setNBTitle("新增相关行动");
		}
		// The right nav-bar text is the submit button; onNBRight handles the tap.
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setText("提交");
	}

	/**
	 * Pick fields get both a click and a focus listener, so the chooser opens whether the tap
	 * gives the field focus or it already has it. The planned date fields get only a click
	 * listener.
	 */
	private void initEvents() {
		et_rStartTimeForm.setOnClickListener(this);
		et_rStartTimeForm.setOnFocusChangeListener(this);

		et_rEndTimeForm.setOnClickListener(this);
		et_rEndTimeForm.setOnFocusChangeListener(this);

		et_pStartTime.setOnClickListener(this);
		et_pEndTime.setOnClickListener(this);

		et_cusName.setOnClickListener(this);
		et_cusName.setOnFocusChangeListener(this);

		// The contact field stays disabled until a customer is known, because the contact chooser
		// is filtered by the customer id in the customer field's tag.
		et_concantName.setEnabled(false);
		et_concantName.setOnClickListener(this);
		et_concantName.setOnFocusChangeListener(this);

		et_startCallTime.setOnClickListener(this);
		et_startCallTime.setOnFocusChangeListener(this);
	}

	/**
	 * Starts the chained code-item requests, then fills the hour spinners and, in edit mode, the
	 * text fields.
	 */
	private void initData() {
		getCrmType();

		ArrayAdapter<String> adapter = ControlsHelp.getSPAdapter(this);
		// Stay at -1 when there is no edited record or no hour matches, and the spinners then fall
		// back to 08:00 and 17:00.
		int STIndex = -1;
		int EDIndex = -1;
		for (int i = 0; i < DAY_TIME.length; i++) {
			String time = DAY_TIME[i];
			adapter.add(time);
			if (temp != null) {
				// Planned times are expected as "date HH:MM"; the part after the first space is
				// compared with each hour string, so only whole hours such as "09:00" select an
				// entry.
				String plantime1 = TextUtils.isEmpty(temp.PlanStartTime) ? ""
						: temp.PlanStartTime.split(" ")[1];
				if (plantime1.equals(time)) {
					STIndex = i;
				}
				String plantime2 = TextUtils.isEmpty(temp.PlanFinishTime) ? ""
						: temp.PlanFinishTime.split(" ")[1];
				if (plantime2.equals(time)) {
					EDIndex = i;
				}
			}
		}
		sp_pStartTimeForm.setAdapter(adapter);
		// Both spinners share one adapter; only their selected positions differ.
		sp_pStartTimeForm.setSelection(STIndex >-1?STIndex: 8);
		sp_pEndTimeForm.setAdapter(adapter);
		sp_pEndTimeForm.setSelection(EDIndex > -1?EDIndex:17);

		if (temp != null) {
			et_Title.setText(temp.ActionName);
			// The first ten characters are the "YYYY-MM-DD" date part; the hour part goes to the
			// spinner above.
			et_pStartTime
					.setText(TextUtils.isEmpty(temp.PlanStartTime) ? ""
							: temp.PlanStartTime.subSequence(0, 10));
			et_pEndTime
					.setText(TextUtils.isEmpty(temp.PlanFinishTime) ? ""
							: temp.PlanFinishTime.subSequence(0, 10));
			et_concantName.setText(temp.ContactNames);
			et_concantName.setTag(temp.ContactGuids);
			et_cusName.setText(temp.CusName);
			et_cusName.setTag(temp.CusGuid);

			// With no customer id, the customer and contact fields are cleared together, because
			// contacts only make sense for a chosen customer. The contact field then stays
			// disabled.
			if (TextUtils.isEmpty(temp.CusGuid)) {
				et_cusName.setTag("");
				et_cusName.setText("");
				et_concantName.setText("");
				et_concantName.setTag("");
			} else {
				CusGuid = temp.CusGuid;
				et_concantName.setEnabled(true);
			}

			et_startCallTime.setText(temp.CallStartTime);
			et_callDuration.setText(temp.CallDuration);
			et_rsLocation.setText(temp.RealStartLocation);
			et_reLocation.setText(temp.RealFinishLocation);
			et_callPhone.setText(temp.CallPhoneNumber);
			// The call type rides on the phone field's tag and is read back from it in updateInfo.
			et_callPhone.setTag(temp.CallType);
			et_Decription.setText(temp.Decription);
			et_rStartTimeForm.setText(temp.RealStartTime);
			et_rEndTimeForm.setText(temp.RealFinishTime);
		}

	}

	/**
	 * First link of the load chain; its result in refresh fills the type spinner and then calls
	 * getCrmAction.
	 */
	public void getCrmType() {
		taskId = getCodeItemTaskId;
		Task_GetCodeItem task = new Task_GetCodeItem();
		task.CodeName = "CRM相关行动类型";
		task.refreshHandler = this;
		task.start();
	}

	/**
	 * Second link; its result fills the action spinner and then calls getCrmActionSate.
	 */
	public void getCrmAction() {
		taskId = getCodeItemActionTaskId;
		Task_GetCodeItem task = new Task_GetCodeItem();
		task.CodeName = "CRM相关行动动作";
		task.refreshHandler = this;
		task.start();
	}

	/**
	 * Last link; its result hides the loading view and fills the state spinner.
	 */
	public void getCrmActionSate() {
		taskId = getCodeItemActionStateTaskId;
		Task_GetCodeItem task = new Task_GetCodeItem();
		task.CodeName = "CRM相关动作状态";
		task.refreshHandler = this;
		task.start();
	}

	/**
	 * Validates the form in a fixed order, stopping at the first failure with a toast. It then
	 * fills the model and sends an insert when the model has no RowGuid, or an update when it
	 * does.
	 */
	public void updateInfo() {
		if (TextUtils.isEmpty(et_Title.getText())) {
			EpointToast.showShort(this, "请填选行动主题");
			return;
		}
		if (TextUtils.isEmpty(et_cusName.getText())) {
			EpointToast.showShort(this, "请填选客户");
			return;
		}
		if (TextUtils.isEmpty(et_concantName.getText())) {
			EpointToast.showShort(this, "请填选联系人");
			return;
		}
		// A position below zero means that spinner has no adapter or items yet, so the list
		// lookups below would fail; submitting is refused until loading finishes.
		if (et_Type.getSelectedItemPosition() < 0 || et_Action.getSelectedItemPosition() < 0
				|| et_ActionSate.getSelectedItemPosition() < 0) {
			EpointToast.showShort(this, "数据未加载完成，请稍后重试");
			return;
		}
		// The spinner position indexes straight into the list, and the pre-plan state requires a
		// planned start date.
		if ("预计划".equals(actionStateList.get(et_ActionSate.getSelectedItemPosition()).ItemText)
				&& et_pStartTime.getText().toString().equals("")) {
			EpointToast.showShort(this, "请填选计划开始时间");
			return;
		}

		// Planned times are checked only when both dates are filled. Date plus hour, for example
		// "YYYY-MM-DD" + "HH:00", becomes the digits YYYYMMDDHH00 once dashes and colons are
		// stripped, so comparing the numbers compares the times.
		if ((!et_pStartTime.getText().toString().equals(""))
				&& (!et_pEndTime.getText().toString().equals(""))) {
			long STime = Long.parseLong((et_pStartTime.getText().toString()
					+ sp_pStartTimeForm.getSelectedItem().toString())
					.replaceAll("-", "").replaceAll(":", ""));
			long EDTime = Long.parseLong((et_pEndTime.getText().toString()
					+ sp_pEndTimeForm.getSelectedItem().toString())
					.replaceAll("-", "").replaceAll(":", ""));
			if (STime > EDTime) {
				EpointToast.showShort(this, "计划结束时间不能在计划开始时间之前，请重新选择");
				return;
			}
		}
		// Actual times come from the check-time chooser as single strings. Stripping dashes,
		// colons and spaces turns them into comparable digit strings; this assumes both use the
		// same layout.
		if (!TextUtils.isEmpty(et_rStartTimeForm.getText().toString())
				&& !TextUtils.isEmpty(et_rEndTimeForm.getText().toString())) {
			long rSTime = Long.parseLong(et_rStartTimeForm.getText().toString()
					.replaceAll("-", "").replaceAll(":", "")
					.replaceAll(" ", ""));
			long rEDTime = Long.parseLong(et_rEndTimeForm.getText().toString()
					.replaceAll("-", "").replaceAll(":", "")
					.replaceAll(" ", ""));
			if (rSTime > rEDTime) {
				EpointToast.showShort(this, "实际结束时间不能在实际开始时间之前，请重新选择");
				return;
			}
		}
		// When both check-in locations are present, they must be equal text or the submit is
		// refused.
		if (!TextUtils.isEmpty(et_rsLocation.getText().toString())
				&& !TextUtils.isEmpty(et_reLocation.getText().toString())
				&& !et_rsLocation.getText().toString()
						.equals(et_reLocation.getText().toString())) {
			EpointToast.showShort(this, "开始签到地址与结束签到地址不符，请重新选择");
			return;
		}

		// For the "已完成" state combined with the "上门" type, both check-in location fields must be
		// filled.
		if ("已完成".equals(actionStateList.get(et_ActionSate.getSelectedItemPosition()).ItemText)) {
			if ("上门".equals(actionTypeList.get(et_Type.getSelectedItemPosition()).ItemText)) {
				if (TextUtils.isEmpty(et_rsLocation.getText())) {
					EpointToast.showShort(this, "请填选实际开始时间");
					return;
				}
				if (TextUtils.isEmpty(et_reLocation.getText())) {
					EpointToast.showShort(this, "请填选实际结束时间");
					return;
				}
			}
		}
		// A new model is stamped with the current user's guid; an edited model keeps its owner.
		if (temp == null) {
			temp = new ActionDetailModel();
			temp.BelongUserGuid = MOABaseInfo.getUserGuid();
		}
		// Spinner positions index the code lists directly, so each spinner's adapter must have
		// been built from its list in the same order.
		temp.ActionType = actionTypeList.get(et_Type.getSelectedItemPosition()).ItemValue;
		temp.ActionName = et_Title.getText().toString();
		// Rebuilds "date HH:MM" from the date field and the hour spinner, which is the same layout
		// initData splits apart. An empty date gives an empty string, whatever hour is selected.
		temp.PlanStartTime = et_pStartTime.getText().toString().trim()
				.equals("") ? "" : et_pStartTime.getText().toString() + " "
				+ sp_pStartTimeForm.getSelectedItem().toString();
		temp.PlanFinishTime = et_pEndTime.getText().toString().trim()
				.equals("") ? "" : et_pEndTime.getText().toString() + " "
				+ sp_pEndTimeForm.getSelectedItem().toString();
		temp.CallType = (et_callPhone.getTag() == null ? "" : et_callPhone
				.getTag().toString());
		temp.RealStartTime = et_rStartTimeForm.getText().toString();
		temp.RealFinishTime = et_rEndTimeForm.getText().toString();
		temp.RealStartLocation = et_rsLocation.getText().toString();
		temp.RealFinishLocation = et_reLocation.getText().toString();
		temp.CallStartTime = et_startCallTime.getText().toString();
		temp.CallDuration = et_callDuration.getText().toString();
		temp.CallPhoneNumber = et_callPhone.getText().toString();
		temp.ContactNames = et_concantName.getText().toString();
		temp.Action = actionList.get(et_Action.getSelectedItemPosition()).ItemValue;
		temp.ActionSate = actionStateList.get(
				et_ActionSate.getSelectedItemPosition()).ItemValue;
		temp.CusGuid = CusGuid;
		// The tag holds the contact ids joined with ';', as set by the contact chooser result or
		// from the edited record.
		temp.ContactGuids = et_concantName.getTag().toString();
		temp.Decription = et_Decription.getText().toString();

		// An empty RowGuid means the record has not been saved yet. taskId is set before start so
		// that refresh knows which response it is handling.
		if (TextUtils.isEmpty(temp.RowGuid)) {
			taskId = InsertTaskId;
			Insert_Action_Task task = new Insert_Action_Task();
			task.model = temp;
			task.refreshHandler = this;
			task.start();
		} else {
			taskId = UpdateTaskId;
			Update_Action_Task task = new Update_Action_Task();
			task.model = temp;
			task.refreshHandler = this;
			task.start();
		}

	}

	/**
	 * Each pick field opens its chooser; the two planned date fields open a date dialog instead.
	 */
	@Override
	public void onClick(View v) {

		if (v == et_cusName) {
			selectCus();
		} else if (v == et_concantName) {
			selectContact();
		} else if (v == et_rStartTimeForm) {
			// The same chooser serves both check-in times; request code 1004 fills the start
			// fields and 1005 the end fields.
			selectCheckTime(1004);
		} else if (v == et_rEndTimeForm) {
			selectCheckTime(1005);
		} else if (v == et_startCallTime) {
			selectCallRecord();
		} else if (v == et_pStartTime) {
			AlertUtil.showDatePickDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, hence the +1. switchDay is used
							// for month and day so the text matches the "YYYY-MM-DD" layout that
							// updateInfo parses.
							et_pStartTime.setText(year
									+ "-"
									+ DateUtil.switchDay(monthOfYear + 1)
									+ "-"
									+ DateUtil.switchDay(dayOfMonth));
						}
					}, null);
		} else if (v == et_pEndTime) {
			AlertUtil.showDatePickDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							et_pEndTime.setText(year
									+ "-"
									+ DateUtil.switchDay(monthOfYear + 1)
									+ "-"
									+ DateUtil.switchDay(dayOfMonth));
						}
					}, null);
		}
	}

	/**
	 * The nav-bar right text was set to the submit label in initViews, so this tap submits the
	 * form.
	 */
	@Override
	public void onNBRight() {
		super.onNBRight();
		updateInfo();
	}

	/**
	 * Mirrors onClick for the fields that also got a focus listener, but only when focus is
	 * gained, not when it is lost.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == et_cusName && hasFocus) {
			selectCus();
		} else if (v == et_concantName && hasFocus) {
			selectContact();
		} else if (v == et_rStartTimeForm && hasFocus) {
			selectCheckTime(1004);
		} else if (v == et_rEndTimeForm && hasFocus) {
			selectCheckTime(1005);
		} else if (v == et_startCallTime && hasFocus) {
			selectCallRecord();
		}
	}

	private void selectCallRecord() {
		Intent intent = new Intent(this, CMP_CallRecordChoose_Activity.class);
		startActivityForResult(intent, 1006);
	}

	private void selectCheckTime(int requestCode) {
		Intent intent = new Intent(this, CMP_CheckTimeChoose_Activity.class);
		startActivityForResult(intent, requestCode);
	}

	private void selectCus() {
		Intent intent2 = new Intent(this, CMP_CustomerChoose_Activity.class);
		startActivityForResult(intent2, 1002);
	}

	/**
	 * Passes the chosen customer's id so the contact chooser can list that customer's contacts.
	 */
	private void selectContact() {
		Intent intent2 = new Intent(this, CMP_ContactChoose_Activity.class);
		intent2.putExtra("CusGuid", et_cusName.getTag().toString());
		startActivityForResult(intent2, 1003);
	}

	/**
	 * Result code -1 is Activity.RESULT_OK, so cancelled choosers change nothing. Each request
	 * code writes its chooser's extras into the matching fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == -1 && requestCode == 1002) {
			String ItemText = data.getStringExtra("ItemText");
			String ItemValue = data.getStringExtra("ItemValue");
			et_cusName.setText(ItemText);
			et_cusName.setTag(ItemValue);

			// A new customer invalidates any contacts chosen before, so the contact fields are
			// cleared below. The contact field is enabled only if the customer has a display name.
			CusGuid = ItemValue;
			if(TextUtils.isEmpty(ItemText)){
				et_concantName.setEnabled(false);
			}
			else{
				et_concantName.setEnabled(true);
			}
			et_concantName.setText("");
			et_concantName.setTag("");
		} else if (resultCode == -1 && requestCode == 1003) {
			String ItemText = "";
			String ItemValue = "";

			// Multi-select result: the texts and the values are each joined with a trailing ';',
			// for example two contacts A and B give "A;B;". An empty or missing list clears the
			// field.
			@SuppressWarnings("unchecked")
			List<Map<String, String>> datalist = (List<Map<String, String>>) data
					.getSerializableExtra("datalist");
			if (datalist != null && datalist.size() > 0) {
				for (Map<String, String> map : datalist) {
					ItemText += map.get("ItemText") + ";";
					ItemValue += map.get("ItemValue") + ";";
				}
			}

			et_concantName.setText(ItemText);
			et_concantName.setTag(ItemValue);
		} else if (resultCode == -1 && requestCode == 1004) {
			// A check-in supplies both a time and a place, and the location comparison in
			// updateInfo relies on both being filled together.
			String time = data.getStringExtra("checkTime");
			String location = data.getStringExtra("checkLocation");
			et_rStartTimeForm.setText(time);
			et_rsLocation.setText(location);
		} else if (resultCode == -1 && requestCode == 1005) {
			String time = data.getStringExtra("checkTime");
			String location = data.getStringExtra("checkLocation");
			et_rEndTimeForm.setText(time);
			et_reLocation.setText(location);
		} else if (resultCode == -1 && requestCode == 1006) {
			// A chosen call record fills the start time, number, duration and call type (kept in
			// the phone field's tag).
			String callStartTime = data.getStringExtra("callStartTime");
			String callNum = data.getStringExtra("callNum");
			String callDuration = data.getStringExtra("callDuration");
			String callType = data.getStringExtra("callType");
			et_startCallTime.setText(callStartTime);
			et_callPhone.setText(callNum);
			et_callPhone.setTag(callType);
			et_callDuration.setText(callDuration);
		}
	}

	/**
	 * Receives every request result on the single handler and dispatches on taskId, which is why
	 * requests must not overlap.
	 */
	@Override
	public void refresh(Object obj) {
		// Insert and update results are parsed as XML text; a "Status" attribute of "True" means
		// success and closes the screen, otherwise the "Description" attribute is appended to the
		// failure toast.
		if (this.taskId == InsertTaskId) {// 新增结果
			if (TextUtils.isEmpty((String) obj)) {
				ToastUtil.toastShort(this, "新增失败");
			} else {
				String str = obj.toString();

				if (StringHelp.getXMLAtt(str, "Status").equals("True")) {
					ToastUtil.toastShort(this, "新增成功");
					this.finish();
				} else {
					ToastUtil.toastShort(this, "新增失败 "
							+ StringHelp.getXMLAtt(str, "Description"));
				}
			}
		} else if (this.taskId == UpdateTaskId) {// 修改结果
			if (TextUtils.isEmpty((String) obj)) {
				ToastUtil.toastShort(this, "修改失败");
			} else {
				String str = obj.toString();

				if (StringHelp.getXMLAtt(str, "Status").equals("True")) {
					ToastUtil.toastShort(this, "修改成功");
					this.finish();
				} else {
					ToastUtil.toastShort(this, "修改失败 "
							+ StringHelp.getXMLAtt(str, "Description"));
				}
			}
		} else if (this.taskId == getCodeItemTaskId) {// 获取相关行动类型返回
			// Only this first link checks for a missing result; on null it shows the network
			// status and stops, so the action and state requests are never started.
			if (obj == null) {
				showStatus(ThemeConfig.getNetStatusIcon(),
						ThemeConfig.getNetStatusInfo());
				return;
			}
			ArrayAdapter<String> adapter = ControlsHelp.getSPAdapter(this);
			// The list is read from Task_GetCodeItem by code name rather than taken from obj.
			actionTypeList = Task_GetCodeItem.getCodeItemsList("CRM相关行动类型");
			if (!actionTypeList.isEmpty()) {
				// 第2、3项显示为“第1项(本项)”
				String itemText = actionTypeList.get(0).ItemText;
				// Assumes the type list holds at least three entries. Entries two and three are
				// shown prefixed with entry one's text; the saved type is matched in either form.
				actionTypeList.get(1).ItemText = itemText + "("
						+ actionTypeList.get(1).ItemText + ")";
				actionTypeList.get(2).ItemText = itemText + "("
						+ actionTypeList.get(2).ItemText + ")";

				// Defaults to the first entry; when editing, the last entry whose text matches the
				// saved type, in plain or prefixed form, is selected.
				int q = 0;
				for (int i = 0; i < actionTypeList.size(); i++) {
					adapter.add(actionTypeList.get(i).ItemText);
					if (temp != null) {
						if (actionTypeList.get(i).ItemText
								.equals(temp.ActionType)
								|| actionTypeList.get(i).ItemText.equals(itemText
										+ "(" + temp.ActionType + ")")) {
							q = i;
						}
					}
				}
				et_Type.setAdapter(adapter);
				et_Type.setSelection(q);
				// Switching type swaps between the phone-call rows and the visit rows, and clears
				// the fields of the rows being hidden so that values from the other type are not
				// submitted.
				et_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int index, long position) {

						// The comparison uses the displayed text, so entries renamed by the prefix
						// step above never match here.
						if ("电话".equals(actionTypeList.get(index).ItemText)) {
							ll1.setVisibility(View.GONE);
							ll2.setVisibility(View.GONE);
							ll3.setVisibility(View.GONE);
							ll4.setVisibility(View.GONE);
							ll5.setVisibility(View.GONE);
							ll6.setVisibility(View.GONE);
							ll7.setVisibility(View.VISIBLE);
							ll8.setVisibility(View.VISIBLE);
							ll9.setVisibility(View.VISIBLE);

							line1.setVisibility(View.GONE);
							line2.setVisibility(View.GONE);
							line3.setVisibility(View.GONE);
							line4.setVisibility(View.GONE);
							line5.setVisibility(View.GONE);
							line6.setVisibility(View.GONE);
							line7.setVisibility(View.VISIBLE);
							line8.setVisibility(View.VISIBLE);
							line9.setVisibility(View.VISIBLE);

							et_pStartTime.setText("");
							et_pEndTime.setText("");
							et_rStartTimeForm.setText("");
							et_rEndTimeForm.setText("");
							et_rsLocation.setText("");
							et_reLocation.setText("");
						} else {
							ll1.setVisibility(View.VISIBLE);
							ll2.setVisibility(View.VISIBLE);
							ll3.setVisibility(View.VISIBLE);
							ll4.setVisibility(View.VISIBLE);
							ll5.setVisibility(View.VISIBLE);
							ll6.setVisibility(View.VISIBLE);
							ll7.setVisibility(View.GONE);
							ll8.setVisibility(View.GONE);
							ll9.setVisibility(View.GONE);

							line1.setVisibility(View.VISIBLE);
							line2.setVisibility(View.VISIBLE);
							line3.setVisibility(View.VISIBLE);
							line4.setVisibility(View.VISIBLE);
							line5.setVisibility(View.VISIBLE);
							line6.setVisibility(View.VISIBLE);
							line7.setVisibility(View.GONE);
							line8.setVisibility(View.GONE);
							line9.setVisibility(View.GONE);

							et_callPhone.setText("");
							et_callDuration.setText("");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

			}
			// Starts the next link only after this spinner is set up, so the action request runs
			// after the type result is handled.
			this.getCrmAction();
		} else if (this.taskId == getCodeItemActionTaskId) {// 获取相关行动动作返回
			// Unlike the type step, an empty action list still yields a spinner, only one with no
			// items.
			ArrayAdapter<String> adapter = ControlsHelp.getSPAdapter(this);
			actionList = Task_GetCodeItem.getCodeItemsList("CRM相关行动动作");
			if (actionList != null) {
				int q = 0;
				for (int i = 0; i < actionList.size(); i++) {
					adapter.add(actionList.get(i).ItemText);
					if (temp != null) {
						if (actionList.get(i).ItemText.equals(temp.Action)) {
							q = i;
						}
					}
				}
				et_Action.setAdapter(adapter);
				et_Action.setSelection(q);
			}
			// Starts the last link of the chain; taskId is reassigned inside that call.
			this.getCrmActionSate();
		} else if (this.taskId == getCodeItemActionStateTaskId) {// 获取相关动作状态返回
			// The loading view is hidden only here, at the end of the chain.
			hideLoading();
			ArrayAdapter<String> adapter = ControlsHelp.getSPAdapter(this);
			actionStateList = Task_GetCodeItem.getCodeItemsList("CRM相关动作状态");
			if (actionStateList != null) {
				// Defaults to the first state; when editing, the last entry whose text equals the
				// saved state is selected.
				int q = 0;
				for (int i = 0; i < actionStateList.size(); i++) {
					adapter.add(actionStateList.get(i).ItemText);
					if (temp != null) {
						if (actionStateList.get(i).ItemText
								.equals(temp.ActionSate)) {
							q = i;
						}
					}
				}
				et_ActionSate.setAdapter(adapter);
				et_ActionSate.setSelection(q);
				// The "预计划" state hides the actual time and location rows (3 to 6) and clears
				// them, since a plan has no check-ins. Any other state shows those rows again
				// without restoring the cleared values.
				et_ActionSate
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int index, long arg3) {

								if ("预计划".equals(actionStateList.get(index).ItemText)) {
									ll3.setVisibility(View.GONE);
									ll4.setVisibility(View.GONE);
									ll5.setVisibility(View.GONE);
									ll6.setVisibility(View.GONE);

									line3.setVisibility(View.GONE);
									line4.setVisibility(View.GONE);
									line5.setVisibility(View.GONE);
									line6.setVisibility(View.GONE);

									et_rStartTimeForm.setText("");
									et_rsLocation.setText("");
									et_rEndTimeForm.setText("");
									et_reLocation.setText("");
								} else {
									ll3.setVisibility(View.VISIBLE);
									ll4.setVisibility(View.VISIBLE);
									ll5.setVisibility(View.VISIBLE);
									ll6.setVisibility(View.VISIBLE);

									line3.setVisibility(View.VISIBLE);
									line4.setVisibility(View.VISIBLE);
									line5.setVisibility(View.VISIBLE);
									line6.setVisibility(View.VISIBLE);

								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});
			}

		}

	}
}
