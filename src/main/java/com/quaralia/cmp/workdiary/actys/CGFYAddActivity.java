/*
 * Adds one routine expense entry to a work diary record. The user links a budget through a list
 * screen (request 1001) and can pick one or more regions through a region chooser (request 1002).
 * They tick allowance boxes kept in two mutually exclusive pairs. The save button checks the
 * input, turns the ticks into coded request fields and starts GongZuoRZ_AddBaoxiaoDetailTask with
 * this activity as its handler. refresh then reads the returned text and closes the screen.
 */
package com.quaralia.cmp.workdiary.actys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.cmp.tripplan.actys.CMP_RegionChoose_Activity;
import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.MissionInfoModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_AddBaoxiaoDetailTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CGFYAddActivity extends MOABaseActivity implements View.OnClickListener, BaseRequestor.RefreshHandler {
	/**
	 * Both fall back to "" when the intent lacks them, so the save request never carries a null
	 * for them.
	 */
	String rzDate = "";
	String RZRowGuid = "";

	EditText et_yusuan;
	ImageView iv_yusuan;

	/**
	 * These budget fields stay "" until the budget list returns RESULT_OK for request 1001, and
	 * they are sent unchanged on save.
	 */
	String BudgetGuid = "";
	String BudgetDetailGuid = "";
	String BudgetName = "";
	String GrantGuid = "";
	String ProjectGuid = "";
	String ProjectName = "";
	
	ImageView iv_cgfy_fsd;
	EditText et_cgfy_fsd;
	EditText et_cgfy_zsbt;
	
	CheckBox	cb_35;
	CheckBox	cb_70;
	CheckBox	cb_lt;
	CheckBox	cb_ss;
	
	List<MissionInfoModel> list = new ArrayList<MissionInfoModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_workdiary_cgfyaddactivity);
		getNbBar().setNBTitle("添加常规费用");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setText("保存");

		rzDate = getIntent().getStringExtra("rzDate");
		RZRowGuid=getIntent().getStringExtra("RZRowGuid");
		if(RZRowGuid==null){
			RZRowGuid="";
		}
		if(rzDate==null){
			rzDate = "";
		}
		et_yusuan = (EditText) findViewById(R.id.et_yusuan);
		iv_yusuan = (ImageView) findViewById(R.id.iv_yusuan);
		iv_yusuan.setOnClickListener(this);
		iv_cgfy_fsd = (ImageView) findViewById(R.id.iv_cgfy_fsd);
		iv_cgfy_fsd.setOnClickListener(this);

		et_cgfy_zsbt = (EditText) findViewById(R.id.et_cgfy_zsbt);
		et_cgfy_fsd = (EditText) findViewById(R.id.et_cgfy_fsd);
		// 35 and 70 are mutually exclusive, as are lt and ss
		cb_35 = (CheckBox) findViewById(R.id.cb_35);
		cb_35.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the partner fires the partner's listener, but that box is now
				// unchecked so it does nothing; this keeps the pair from looping.
				if(cb_35.isChecked()){
					cb_70.setChecked(false);
				}
			}
		});
		cb_70 = (CheckBox) findViewById(R.id.cb_70);
		cb_70.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cb_70.isChecked()){
					cb_35.setChecked(false);
				}
			}
		});
		cb_lt = (CheckBox) findViewById(R.id.cb_lt);
		cb_lt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cb_lt.isChecked()){
					cb_ss.setChecked(false);
				}
			}
		});
		cb_ss = (CheckBox) findViewById(R.id.cb_ss);
		cb_ss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cb_ss.isChecked()){
					cb_lt.setChecked(false);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				// A cancelled or failed pick leaves the earlier budget values and the text field
				// untouched.
				BudgetGuid = data.getStringExtra("BudgetGuid");
				BudgetDetailGuid = data.getStringExtra("BudgetDetailGuid");
				BudgetName = data.getStringExtra("BudgetName");
				GrantGuid = data.getStringExtra("GrantGuid");
				ProjectGuid = data.getStringExtra("ProjectGuid");
				ProjectName = data.getStringExtra("ProjectName");
				et_yusuan.setText(BudgetName);
			}
		} else if (requestCode == 1002) {
			if (resultCode == Activity.RESULT_OK) {
				// Each selected map adds its text and value with a trailing ";" each. For example,
				// two regions {A,a1} and {B,b1} show "A;B;" and put "a1;b1;" in the tag.
				List<Map<String, String>> list = (List<Map<String, String>>) data.getSerializableExtra("RegionSelectedData");
				StringBuilder ItemText=new StringBuilder();
				StringBuilder ItemValue=new StringBuilder();
				for (Map<String, String> map : list) {
					ItemText.append(map.get("ItemText")+";");
					ItemValue.append(map.get("ItemValue")+";");
				}
				et_cgfy_fsd.setText(ItemText.toString());
				// The tag holds the coded values and is sent as ZSFaShengDi. It stays null until a
				// region pick succeeds, which the save check relies on.
				et_cgfy_fsd.setTag(ItemValue.toString());
			}
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		
		if(ControlsHelp.Check_EditText_Blank_Warning(et_yusuan, "请关联预算")){ return;}
		// At least one of the four boxes must be ticked. Because the pairs exclude each other, at
		// most two can be.
		if(cb_35.isChecked()==false && cb_70.isChecked()==false && cb_ss.isChecked()==false && cb_lt.isChecked()==false){
			EpointToast.showShort(CGFYAddActivity.this, "请选择补贴项!");
			return;
		}
		// Only the cb_ss choice requires a region. cb_lt alone passes without one.
		if(cb_ss.isChecked()){
			if (et_cgfy_fsd.getTag() == null) {
				EpointToast.showShort(CGFYAddActivity.this, "宿舍过夜发生地不可为空!");
				return;
			}
		}
		
		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		params.put("RZRowGuid", RZRowGuid);
		params.put("RZDate", rzDate);
		params.put("UserName", FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));
		String ChuChaiSJ = "";
		// cb_35 maps to "1", cb_70 to "2" and neither to "". For example, ticking cb_70 and cb_ss
		// gives ChuChaiSJ "2", IsNeedWCMoney "1", IsLuTuMoney "2" and IsNeedZSMoney "1".
		if(cb_35.isChecked()){
			ChuChaiSJ = "1";
		}else if(cb_70.isChecked()){
			ChuChaiSJ = "2";
		}
		String IsLuTuMoney = "";
		if(cb_lt.isChecked()){
			IsLuTuMoney = "1";
		}else if(cb_ss.isChecked()){
			IsLuTuMoney = "2";
		}
		params.put("ChuChaiSJ", ChuChaiSJ);
		params.put("IsNeedWCMoney", ChuChaiSJ.equals("")?"0":"1");

		params.put("WCBeiZhu", "");
		params.put("IsNeedZSMoney", cb_ss.isChecked()||cb_lt.isChecked()?"1":"0");
		params.put("ZSFaShengDi", et_cgfy_fsd.getTag() == null ? "" : et_cgfy_fsd.getTag().toString());
		params.put("IsLuTuMoney", IsLuTuMoney);
		params.put("ZSBeiZhu", et_cgfy_zsbt.getText().toString());
		
		// The AM/PM fields are never set from this screen: they are always sent as off, empty and
		// zero.
		params.put("IsNeedBCAM", "0");
		params.put("IsNeedBCPM", "0");
		
		params.put("AMUserNames", "");
		params.put("AMUserGuids", "");
		params.put("AMCustomers", "");
		params.put("AMMoney", "0");
		
		params.put("PMUserNames", "");
		params.put("PMUserGuids", "");
		params.put("PMCustomers", "");
		params.put("PMMoney", "0");
		
		params.put("BudgetGuid", BudgetGuid);
		params.put("BudgetDetailGuid", BudgetDetailGuid);
		params.put("BudgetName", BudgetName);
        params.put("BudgetGrantGuid", GrantGuid);
		params.put("BudgetProjectGuid", ProjectGuid);
		
		// The loading indicator stays up until refresh runs, and it is hidden there on every path.
		showLoading();
		GongZuoRZ_AddBaoxiaoDetailTask addBaoxiaoDetailTask = new GongZuoRZ_AddBaoxiaoDetailTask();
		addBaoxiaoDetailTask.refreshHandler = this;
		addBaoxiaoDetailTask.params = params;
		addBaoxiaoDetailTask.start();
	}

	@Override
	public void onClick(View v) {
		if(v == iv_yusuan){
			Intent intent=new Intent(CGFYAddActivity.this,BudgetListActivity.class);
			// The budget list is told which screen opened it through EnterClassName.
			intent.putExtra("EnterClassName", getClass().getName());
			startActivityForResult(intent, 1001);
		}else if(v == iv_cgfy_fsd){
			Intent intent = new Intent();
			intent.setClass(this, CMP_RegionChoose_Activity.class);
			startActivityForResult(intent, 1002);
		}
	}

	@Override
	public void refresh(Object param) {
		hideLoading();
		// A null result means the request failed. The screen stays open, with the network status
		// shown, so the user can save again.
		if (param == null) {
			showStatus(ThemeConfig.getNetStatusIcon(),
					ThemeConfig.getNetStatusInfo());
			return;
		}
		String result = param.toString();
		// Success is detected by plain substring matching on the response text, not by parsing it.
		if (result.contains("<Result>true</Result>")) {
			RZRowGuid = StringHelp.getXMLAtt(result, "RZRowGuid");
			// The returned row guid is also written to the static WorkContentActivity.RZRowGuid,
			// so it outlives this activity.
			WorkContentActivity.RZRowGuid=RZRowGuid;
			EpointToast.showShort(this, "添加成功!");
		}else {
			String info = StringHelp.getXMLAtt(result, "Alert");
			ToastUtil.toastWorning(this, info);
		}
		// The screen finishes after both a successful add and a rejected one (whose Alert text is
		// shown first).
		finish();
	}
}
