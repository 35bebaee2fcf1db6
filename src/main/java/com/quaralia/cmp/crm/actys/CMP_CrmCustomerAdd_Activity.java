/*
 * Collects a new customer's name, contact, phone, area, address and type, and submits them with
 * InsertCRMCustomer_Task. The type spinner is filled from the code items named by codename1, read
 * through Task_GetCodeItem.getCodeItemsList and fetched from the server first when that lookup
 * returns nothing. The area comes from CMP_RegionChoose_Activity, opened on click or focus, whose
 * result puts the region name in the field and its id in the field's tag. Submission needs every
 * field filled and a type selected, and success closes the screen.
 */
package com.quaralia.cmp.crm.actys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.cmp.crm.task.InsertCRMCustomer_Task;
import com.quaralia.cmp.crm.task.Task_GetCodeItem;
import com.quaralia.cmp.tripplan.actys.CMP_RegionChoose_Activity;
import com.quaralia.cmp.tripplan.model.CodeItemsModel;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.List;
import java.util.Map;

public class CMP_CrmCustomerAdd_Activity extends MOABaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

	EditText et_name, et_contact, et_tel, et_area, et_address;
	Spinner sp_type;
	/**
	 * Code items behind the type spinner. Adapter entries are added in the same order, so a
	 * spinner position indexes this list directly.
	 */
	List<CodeItemsModel> actionTypeList;
	/**
	 * Code name of the customer type list, used both for the local lookup and for the server
	 * request.
	 */
	String codename1 = "CRM客户类型";
	ArrayAdapter<String> customertypeDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_crm_customer_addview_layout);
		initViews();
		initEvents();
		initData();
	}

	private void initViews() {
		getNbBar().setNBTitle("新增客户");
		et_name = (EditText) findViewById(R.id.cus_name);
		et_contact= (EditText) findViewById(R.id.cus_contact);
                et_tel = (EditText) findViewById(R.id.cus_tel);
		et_area = (EditText) findViewById(R.id.cus_area);
		et_address = (EditText) findViewById(R.id.cus_address);
		sp_type = (Spinner) findViewById(R.id.cus_type);

		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setText("提交");
	}

	private void initEvents() {
		et_area.setOnClickListener(this);
		et_area.setOnFocusChangeListener(this);
	}

	private void initData() {
		customertypeDataAdapter = ControlsHelp.getSPAdapter(this);
		actionTypeList = Task_GetCodeItem.getCodeItemsList(codename1);
		// A null or empty result means the items are not available through the lookup yet, so they
		// are requested before the spinner gets an adapter.
		if (actionTypeList != null && actionTypeList.size() > 0) {
			for (int i = 0; i < actionTypeList.size(); i++) {
				customertypeDataAdapter.add(actionTypeList.get(i).ItemText);
			}
			sp_type.setAdapter(customertypeDataAdapter);
		} else {
			getCodeItems(codename1);
		}
	}

	public void getCodeItems(String codeName) {
		showLoading();
		Task_GetCodeItem task = new Task_GetCodeItem();
		task.CodeName = codeName;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				hideLoading();
				if (obj == null) {
					showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
				} else {
					// On success the list is read again through the same static lookup instead of
					// being parsed from obj, and the adapter is cleared first so entries are not
					// doubled.
					actionTypeList = Task_GetCodeItem.getCodeItemsList(codename1);
					customertypeDataAdapter.clear();
					for (int i = 0; i < actionTypeList.size(); i++) {
						customertypeDataAdapter.add(actionTypeList.get(i).ItemText);
					}
					sp_type.setAdapter(customertypeDataAdapter);
				}
			}
		};
		task.start();
	}

	@Override
	public void onClick(View view) {
		if (view == et_area) {
			selectArea();
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		if (TextUtils.isEmpty(et_name.getText().toString()) || TextUtils.isEmpty(et_contact.getText().toString())
				|| TextUtils.isEmpty(et_tel.getText().toString()) || TextUtils.isEmpty(et_area.getText().toString())
				|| TextUtils.isEmpty(et_address.getText().toString())
				|| sp_type.getSelectedItemPosition() < 0) {
			EpointToast.showShort(getContext(), "请填写完整！");
			return;
		}
		addContact();
	}

	/**
	 * 新增客户
	 */
	private void addContact() {
		showLoading();
		InsertCRMCustomer_Task task = new InsertCRMCustomer_Task();

		CrmInfoModel model = new CrmInfoModel();
		// Relies on actionTypeList and the adapter sharing their order; the spinner shows
		// ItemText, while ItemValue is what gets sent.
		model.CusType = actionTypeList.get(sp_type.getSelectedItemPosition()).ItemValue;
		model.CusName = et_name.getText().toString();
		model.ContactName = et_contact.getText().toString();
		model.MobilePhone = et_tel.getText().toString();
		// The area tag holds the region id set in onActivityResult, not the name shown in the
		// field.
		model.LocusID = et_area.getTag().toString();
		model.Address = et_address.getText().toString();
		task.model = model;

		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				hideLoading();
				if (obj == null) {
					showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
				} else {
					String xmldata = obj.toString();
					if (CMP_CRM_Action.validateXML(xmldata)) {
						EpointToast.showShort(getContext(), "新增成功!");
						finish();
					} else {
						EpointToast.showShort(getContext(), "新增失败!");
					}
				}
			}
		};
		task.start();
	}

	@SuppressWarnings({ "unchecked" })
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Each entry is a map with ItemText and ItemValue. Every pass overwrites the field, so
			// with several regions the last one is kept, and an empty list leaves the field
			// unchanged.
			java.util.List<?> list = (java.util.List<?>) data.getSerializableExtra("RegionSelectedData");
			for (int i = 0; i < list.size(); i++) {
				String id = (String) ((Map<String, String>) list.get(i)).get("ItemValue");
				String value = (String) ((Map<String, String>) list.get(i)).get("ItemText");
				et_area.setText(value);
				et_area.setTag(id);
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == et_area && hasFocus) {
			selectArea();
		}
	}

	/**
	 * The request code is not checked in onActivityResult, so any OK result is read as region
	 * data.
	 */
	private void selectArea() {
		Intent intent = new Intent(this, CMP_RegionChoose_Activity.class);
		startActivityForResult(intent, 1001);
	}
}
