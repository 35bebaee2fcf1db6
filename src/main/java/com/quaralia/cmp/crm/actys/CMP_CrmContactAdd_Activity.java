/*
 * Collects a new contact's name, sex, phones and owning customer, and submits them with
 * InsertCRMContact_Task. The customer is either fixed by the cusname and cusid intent extras,
 * which locks the field, or chosen through CMP_CustomerChoose_Activity, opened when the field is
 * clicked or gains focus. Either way the customer's name sits in the field and its GUID in the
 * field's tag, which addContact sends. A successful response shows a toast and closes the screen.
 */
package com.quaralia.cmp.crm.actys;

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
import com.quaralia.cmp.crm.task.InsertCRMContact_Task;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

public class CMP_CrmContactAdd_Activity extends MOABaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

	EditText et_name, et_phone1, et_phone2, et_tel, et_cus;
	Spinner sp_sex;
	/**
	 * Customer name and GUID passed in by the caller; both must be non-empty for the customer
	 * field to be preset and locked.
	 */
	String cusname, cusid;
	ArrayAdapter<String> sexAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_crm_contact_addview_layout);
		initViews();
		initEvents();
		initData();
	}

	private void initViews() {
		getNbBar().setNBTitle("新增联系人");
		et_name = (EditText) findViewById(R.id.con_name);
		et_phone1 = (EditText) findViewById(R.id.con_phone1);
		et_phone2 = (EditText) findViewById(R.id.con_phone2);
		et_tel = (EditText) findViewById(R.id.con_tel);
		sp_sex = (Spinner) findViewById(R.id.con_sex);
		et_cus = (EditText) findViewById(R.id.con_cusguid);

		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setText("提交");
	}

	private void initEvents() {
		et_cus.setOnClickListener(this);
		et_cus.setOnFocusChangeListener(this);
	}

	private void initData() {
		cusname = getIntent().getStringExtra("cusname");
		cusid = getIntent().getStringExtra("cusid");
		if (!TextUtils.isEmpty(cusname) && !TextUtils.isEmpty(cusid)) {
			et_cus.setText(cusname);
			et_cus.setTag(cusid);
			// Disabling clicks and dropping the focus listener keep a preset customer from being
			// replaced through the chooser.
			et_cus.setClickable(false);
			et_cus.setOnFocusChangeListener(null);
		}

		// The order of the two entries matters, because addContact maps spinner position 0 to sex
		// code 1 and any other position to 2.
		sexAdapter = ControlsHelp.getSPAdapter(this);
		sexAdapter.add("男");
		sexAdapter.add("女");
		sp_sex.setAdapter(sexAdapter);
	}

	@Override
	public void onClick(View view) {
		if (view == et_cus) {
			selectCus();
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Name, customer and first mobile phone are required; the landline and the second mobile
		// may be left empty.
		if (TextUtils.isEmpty(et_name.getText().toString()) || TextUtils.isEmpty(et_cus.getText().toString())
				|| TextUtils.isEmpty(et_phone1.getText().toString())
				|| TextUtils.isEmpty(et_cus.getText().toString())) {
			EpointToast.showShort(getContext(), "请填写完整！");
			return;
		}
		addContact();
	}

	/**
	 * 新增联系人
	 */
	private void addContact() {
		showLoading();
		InsertCRMContact_Task task = new InsertCRMContact_Task();

		CrmInfoModel model = new CrmInfoModel();
		// Sex code derived from the spinner position: the first entry gives 1 and the second gives
		// 2.
		model.Sex = (sp_sex.getSelectedItemPosition() == 0 ? 1 : 2) + "";
		model.UserName = et_name.getText().toString();
		model.Tel = et_tel.getText().toString();
		model.Mobilephone1 = et_phone1.getText().toString();
		model.Mobilephone2 = et_phone2.getText().toString();
		task.model = model;

		// The tag is set either in initData or in onActivityResult and holds the customer GUID,
		// not the name shown in the field.
		task.CustomerGuid =  et_cus.getTag().toString();

		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				hideLoading();
				if (obj == null) {
					showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
				} else {
					String xmldata = obj.toString();
					// When validateXML rejects the response, this handler leaves the screen open
					// and shows no message of its own.
					if (CMP_CRM_Action.validateXML(xmldata)) {
						EpointToast.showShort(getContext(), "新增成功！");
						finish();
					}
				}
			}
		};
		task.start();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == et_cus && hasFocus) {
			selectCus();
		}
	}

	/**
	 * 打开选择页面
	 */
	private void selectCus() {
		Intent intent = new Intent(this, CMP_CustomerChoose_Activity.class);
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is taken as the customer choice whatever the requestCode; ItemText fills
		// the field and ItemValue becomes its tag.
		if (resultCode == RESULT_OK) {
			String ItemText = data.getStringExtra("ItemText");
			String ItemValue = data.getStringExtra("ItemValue");
			et_cus.setText(ItemText);
			et_cus.setTag(ItemValue);
		}

	};
}
