/*
 * Lets the user add a new "other expense" line to a work-diary entry, or edit an existing one. The
 * "Type" intent extra picks the mode. Only "Add" creates a record. Any other value gets the edit
 * title and sends an update, but only "Edit" fills the fields from intent extras. Three picker
 * screens (budget, region, expense category) report back through onActivityResult with request
 * codes 1001, 1002 and 1003. They fill the text fields and keep the chosen codes in the views'
 * tags. Saving checks the required fields, builds a parameter map and starts the add or update
 * task. The task calls refresh, which uses taskId to read the reply.
 */
package com.quaralia.cmp.workdiary.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.cmp.tripplan.actys.CMP_RegionChoose_Activity;
import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.MissionInfoModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_AddBaoxiaoDetail_OtherTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_UpdateBaoxiaoDetailTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QTFYAddActivity extends MOABaseActivity implements BaseRequestor.RefreshHandler, View.OnClickListener
{
    /**
     * Diary date and row id from the intent, turned into "" when missing. Only the add request
     * sends them.
     */
    String rzDate = "";
    String RZRowGuid = "";
    String BudgetGuid = "";
    /**
     * Budget fields are set either from edit-mode extras or from the budget picker result, and
     * both requests send them.
     */
    String BudgetDetailGuid = "";
    String BudgetName = "";
    String GrantGuid = "";
    String ProjectGuid = "";
    /**
     * Only the budget picker sets this, and only the add request sends it.
     */
    String ProjectName = "";
    /**
     * Row holding the kilometre input. Its visibility decides whether onNBRight reads a kilometre
     * value.
     */
    LinearLayout ll_qtfy_gls;// 公里数
    EditText et_yusuan;// 预算
    EditText money;// 报销金额
    EditText et_qtfy_leibie;// 报销类别
    EditText et_qtfy_fsd;// 发生地
    EditText et_qtfy_beizhu;// 备注
    ImageView iv_yusuan;
    ImageView iv_leibie;
    ImageView iv_fsd;
    TextView tv_qtfy_gls;
    EditText et_qtfy_gls;
    List<MissionInfoModel> list = new ArrayList<MissionInfoModel>();
    private ArrayAdapter<String> cpadapter;

    // 其他费用传入值
    String Type = "";
    /**
     * Edit-mode values from the intent. FaShengDiCode and BXTypeCode are the codes sent when the
     * user doesn't pick a new region or category.
     */
    String FYRowGuid = "";
    String FaShengDi = "";
    String FaShengDiCode = "";
    String BXType = "";
    String BXTypeCode = "";
    String BXMoney = "";
    String KMnum = "";
    String Remarks = "";

    /** 新增其他费用 */
    public final static int AddBudgetTaskId = 3;
    /** 修改其他费用 */
    public final static int UpdateBudgetTaskId = 4;
    /**
     * Records which request is in flight so refresh knows which reply it got. It is set just
     * before each task starts.
     */
    private int taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Type decides the title here and, below, whether fields are prefilled.
	Type = getIntent().getStringExtra("Type");
	String QTFYAddTitle = "添加其他费用";
	if (Type.equals("Add")) {
	    QTFYAddTitle = "添加其他费用";
	} else {
	    QTFYAddTitle = "修改费用";
	}
	setLayout(R.layout.cmp_workdiary_qtfyaddview);
	getNbBar().setNBTitle(QTFYAddTitle);
	rzDate = getIntent().getStringExtra("rzDate");
	RZRowGuid = getIntent().getStringExtra("RZRowGuid");
	rzDate = rzDate == null ? "" : rzDate;
	RZRowGuid = RZRowGuid == null ? "" : RZRowGuid;

	getNbBar().nbRightText.setText("保存");

	ll_qtfy_gls = (LinearLayout) findViewById(R.id.ll_qtfy_gls);
	et_yusuan = (EditText) findViewById(R.id.et_yusuan);
	money = (EditText) findViewById(R.id.money);
	et_qtfy_leibie = (EditText) findViewById(R.id.et_qtfy_leibie);
	et_qtfy_fsd = (EditText) findViewById(R.id.et_qtfy_fsd);
	et_qtfy_beizhu = (EditText) findViewById(R.id.et_qtfy_beizhu);
	iv_yusuan = (ImageView) findViewById(R.id.iv_yusuan);
	// The budget picker icon is shown for a new record. In edit mode it is hidden again, so the
	// budget stays as passed in.
	iv_yusuan.setVisibility(View.VISIBLE);
	iv_yusuan.setOnClickListener(this);
	iv_leibie = (ImageView) findViewById(R.id.iv_bxlb);
	iv_leibie.setOnClickListener(this);
	iv_fsd = (ImageView) findViewById(R.id.iv_fsd);
	iv_fsd.setOnClickListener(this);
	tv_qtfy_gls = (TextView) findViewById(R.id.tv_qtfy_gls);
	et_qtfy_gls = (EditText) findViewById(R.id.et_qtfy_gls);

	if (Type.equals("Edit")) {
	    FYRowGuid = getIntent().getStringExtra("FYRowGuid");
	    FaShengDi = getIntent().getStringExtra("FaShengDi");
	    FaShengDiCode = getIntent().getStringExtra("FaShengDiCode");
	    BXType = getIntent().getStringExtra("BXType");
	    BXTypeCode = getIntent().getStringExtra("BXTypeCode");
	    BXMoney = getIntent().getStringExtra("BXMoney");
	    KMnum = getIntent().getStringExtra("KMnum");
	    Remarks = getIntent().getStringExtra("Remarks");
	    BudgetGuid = getIntent().getStringExtra("BudgetGuid");
	    BudgetDetailGuid = getIntent().getStringExtra("BudgetDetailGuid");
	    BudgetName = getIntent().getStringExtra("BudgetName");
	    GrantGuid = getIntent().getStringExtra("GrantGuid");
	    ProjectGuid = getIntent().getStringExtra("ProjectGuid");
	    et_yusuan.setText(BudgetName);
	    iv_yusuan.setVisibility(View.GONE);
	    money.setText(BXMoney);
	    et_qtfy_fsd.setText(FaShengDi);
	    et_qtfy_beizhu.setText(Remarks);
	    et_qtfy_leibie.setText(BXType);
	    // Exact match on the saved category text. For example, "公车加油" shows the kilometre row with
	    // KMnum, and any other category hides it.
	    if ("公车加油".equals(BXType)) {
		ll_qtfy_gls.setVisibility(View.VISIBLE);
		et_qtfy_gls.setText(KMnum);
	    } else {
		ll_qtfy_gls.setVisibility(View.GONE);
	    }
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// 1001 is the budget picker: it returns the budget, grant and project ids plus names for
	// display.
	if (requestCode == 1001) {
	    if (resultCode == RESULT_OK) {
		BudgetGuid = data.getStringExtra("BudgetGuid");
		BudgetDetailGuid = data.getStringExtra("BudgetDetailGuid");
		BudgetName = data.getStringExtra("BudgetName");
		GrantGuid = data.getStringExtra("GrantGuid");
		ProjectGuid = data.getStringExtra("ProjectGuid");
		ProjectName = data.getStringExtra("ProjectName");
		et_yusuan.setText(BudgetName);
	    }
	} else if (requestCode == 1002) {
	    if (resultCode == RESULT_OK) {
		// Region picker result. Each item is followed by ";" in both the display text and the tag.
		// For example, picking two regions gives "A;B;" shown and "a;b;" as the code string.
		List<Map<String, String>> selectedItems = (List<Map<String, String>>) data
			.getSerializableExtra("RegionSelectedData");
		StringBuilder any_StringBuilder = new StringBuilder();
		StringBuilder sb_value = new StringBuilder();
		for (Map<String, String> any_Map : selectedItems) {
		    any_StringBuilder.append(any_Map.get("ItemText") + ";");
		    sb_value.append(any_Map.get("ItemValue") + ";");
		}
		et_qtfy_fsd.setText(any_StringBuilder.toString());
		et_qtfy_fsd.setTag(sb_value.toString());
	    }
	} else if (requestCode == 1003) {
	    if (resultCode == RESULT_OK) {
		// Category picker result. Items are joined without a separator, because the picker was
		// opened with OneORMore "1". The tag holds the code that saving sends.
		List<Map<String, String>> selectedItems = (List<Map<String, String>>) data
			.getSerializableExtra("SelectedData");
		StringBuilder any_StringBuilder = new StringBuilder();
		StringBuilder sb_value = new StringBuilder();
		for (Map<String, String> any_Map : selectedItems) {
		    any_StringBuilder.append(any_Map.get("ItemText"));
		    sb_value.append(any_Map.get("ItemValue"));
		}
		et_qtfy_leibie.setText(any_StringBuilder.toString());
		et_qtfy_leibie.setTag(sb_value.toString());
		// Uses contains rather than equals, so any category text including "公车加油" shows the
		// kilometre row.
		if (et_qtfy_leibie.getText().toString().contains("公车加油")) {
		    ll_qtfy_gls.setVisibility(View.VISIBLE);
		} else {
		    ll_qtfy_gls.setVisibility(View.GONE);
		}
	    }
	}
    }

    @Override
    public void onNBRight() {
	super.onNBRight();
	// Checks run in this order: budget, amount, category. The first blank one shows its warning
	// and stops the save.
	if (ControlsHelp.Check_EditText_Blank_Warning(et_yusuan, "请关联预算")) {
	    return;
	}
	if (ControlsHelp.Check_EditText_Blank_Warning(money, "请输入报销金额")) {
	    return;
	}
	if (ControlsHelp.Check_EditText_Blank_Warning(et_qtfy_leibie, "请选择报销类别")) {
	    return;
	}
	// kmnum stays 0 when the kilometre row is hidden or its field is empty. Otherwise it is parsed
	// from the field as an integer.
	int kmnum = 0;
	if (ll_qtfy_gls.getVisibility() == View.VISIBLE && !et_qtfy_gls.getText().toString().equals("")) {
	    if (ControlsHelp.Check_EditText_Blank_Warning(et_qtfy_gls, "请输入公里数")) {
		return;
	    }
	    kmnum = Integer.parseInt(et_qtfy_gls.getText().toString());
	}
	// The loading indicator is hidden again in refresh when the task replies.
	showLoading();
	if (Type.equals("Add")) {
	    // 添加报销
	    Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
	    params.put("RZRowGuid", RZRowGuid);
	    params.put("RZDate", rzDate);
	    params.put("UserName", FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));

	    // 报销金额
	    params.put("BXMoney", money.getText().toString());
	    // 发生地
	    if (!et_qtfy_fsd.getText().toString().equals("") && et_qtfy_fsd.getTag() != null) {
		FaShengDiCode = et_qtfy_fsd.getTag().toString();
	    }
	    params.put("FaShengDi", FaShengDiCode);
	    // 报销类别
	    params.put("BXType", et_qtfy_leibie.getTag() == null ? "" : et_qtfy_leibie.getTag().toString());
	    params.put("BXTime", rzDate);
	    // 备注
	    params.put("Remarks", et_qtfy_beizhu.getText().toString());
	    // 招待对象
	    params.put("ZhaoDaiDX", "");
	    // 项目名称
	    params.put("XiangMuMC", ProjectName);
	    // 项目GUID
	    params.put("ProjectGuid", ProjectGuid);

	    // Sent as a string. For example, 0 becomes "0".
	    params.put("KMnum", kmnum + "");
	    // 客户地区
	    params.put("KeHuDQ", "");
	    // 部门
	    params.put("OuName", FrmDBService.getConfigValue("MOAConfigKeys_OUName"));
	    params.put("OuGuid", FrmDBService.getConfigValue("MOAConfigKeys_OuGuid"));
	    params.put("BudgetGuid", BudgetGuid);
	    params.put("BudgetDetailGuid", BudgetDetailGuid);
	    params.put("BudgetName", BudgetName);
	    params.put("BudgetGrantGuid", GrantGuid);
	    params.put("BudgetProjectGuid", ProjectGuid);

	    GongZuoRZ_AddBaoxiaoDetail_OtherTask task = new GongZuoRZ_AddBaoxiaoDetail_OtherTask();
	    // Must be set before start, or refresh could read the reply with the wrong branch.
	    taskId = AddBudgetTaskId;
	    task.refreshHandler = this;
	    task.params = params;
	    task.start();
	} else {
	    // 修改报销
	    Map<String, Object> params2 = CMPWorkdiaryAction.getTaskParams();
	    params2.put("FYRowGuid", FYRowGuid);

	    // 发生地
	    if (et_qtfy_fsd.getTag() != null && !et_qtfy_fsd.getTag().toString().equals("")) {
		FaShengDiCode = et_qtfy_fsd.getTag().toString();
	    }
	    params2.put("FaShengDi", FaShengDiCode);
	    // 报销类别
	    if (et_qtfy_leibie.getTag() != null && !et_qtfy_leibie.getTag().toString().equals("")) {
		// Same rule for the category: without a new pick, BXTypeCode from the intent is kept.
		BXTypeCode = et_qtfy_leibie.getTag().toString();
	    }
	    params2.put("BXType", BXTypeCode);
	    params2.put("BXMoney", money.getText().toString());
	    params2.put("KMnum", kmnum + "");
	    params2.put("Remarks", et_qtfy_beizhu.getText().toString());
	    params2.put("BudgetGuid", BudgetGuid);
	    params2.put("BudgetDetailGuid", BudgetDetailGuid);
	    params2.put("BudgetName", BudgetName);
	    params2.put("BudgetGrantGuid", GrantGuid);
	    params2.put("BudgetProjectGuid", ProjectGuid);

	    GongZuoRZ_UpdateBaoxiaoDetailTask task2 = new GongZuoRZ_UpdateBaoxiaoDetailTask();
	    taskId = UpdateBudgetTaskId;
	    task2.refreshHandler = this;
	    task2.params = params2;
	    task2.start();
	}

    }

    @Override
    public void onClick(View v) {
	// Views are compared by identity against the three picker icons.
	if (v == iv_yusuan) {
	    Intent intent = new Intent(QTFYAddActivity.this, BudgetListActivity.class);
	    intent.putExtra("EnterClassName", this.getClass().getName());
	    startActivityForResult(intent, 1001);
	} else if (v == iv_leibie) {
	    // 选择报销类别
	    Intent intent = new Intent(QTFYAddActivity.this, CMP_CodeItem_Activity.class);
	    intent.putExtra("Title", "报销类别选择");
	    // Settings for the shared code-item picker, which reads the "CBM_报销类别" code list. The
	    // result comes back with request code 1003.
	    intent.putExtra("ItemValueLength", "2");
	    intent.putExtra("CodeName", "CBM_报销类别");
	    intent.putExtra("OneORMore", "1");
	    intent.putExtra("ItemValue", "");
	    intent.putExtra("ChooseParentNode", "false");
	    startActivityForResult(intent, 1003);
	} else if (v == iv_fsd) {
	    Intent intent = new Intent(QTFYAddActivity.this, CMP_RegionChoose_Activity.class);
	    // The region picker takes no extras. Its result arrives as request code 1002.
	    startActivityForResult(intent, 1002);
	}
    }

    @Override
    public void refresh(Object params) {
	hideLoading();
	// A null result is shown as a network status. The screen stays open so the user can save
	// again.
	if (params == null) {
	    showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
	    return;
	}
	if (taskId == AddBudgetTaskId) {
	    String xml = params.toString();
	    // Success is found by a substring match on the XML reply. The returned RZRowGuid is copied
	    // into the static WorkContentActivity.RZRowGuid so that screen can pick up the diary row
	    // id.
	    if (xml.contains("<Result>true</Result>")) {
		RZRowGuid = StringHelp.getXMLAtt(xml, "RZRowGuid");
		WorkContentActivity.RZRowGuid = RZRowGuid;
		EpointToast.showShort(this, "添加成功");
	    } else {
		// On failure the server's Alert text is shown as a warning.
		ToastUtil.toastWorning(this, StringHelp.getXMLAtt(xml, "Alert"));
	    }
	    // The screen closes after any non-null reply, whether it succeeded or not.
	    finish();
	} else if (taskId == UpdateBudgetTaskId) {
	    String xml = params.toString();
	    if (xml.contains("<Result>true</Result>")) {
		EpointToast.showShort(this, "修改成功");
	    } else {
		ToastUtil.toastWorning(this, StringHelp.getXMLAtt(xml, "Alert"));
	    }
	    // Update replies are handled the same way, but no row id is read back.
	    finish();
	}

    }

}
