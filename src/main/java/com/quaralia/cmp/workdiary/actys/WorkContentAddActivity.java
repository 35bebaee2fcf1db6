/*
 * Lets the user add a work-diary detail entry or edit an existing one, then sends it to the
 * server. onCreate reads the mode from the Intent and, in edit mode, the entry's current values.
 * It wires three spinners (work type, linked mission, completion percent), fills the work-type
 * spinner from code items, falling back to a Task_GetCodeItem request when none come back, and
 * starts the mission-list request. The right-hand bar button validates the form, builds a
 * parameter map and starts one of three save tasks. Every reply goes to refresh, which uses the
 * shared taskId field to tell them apart.
 */
package com.quaralia.cmp.workdiary.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.task.Task_GetCodeItem;
import com.quaralia.cmp.tripplan.db.CompanyDbHelper;
import com.quaralia.cmp.tripplan.db.CompanyDbManager;
import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.MissionInfoModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_AddGongZuoRZDetailExtraWorkTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_AddGongZuoRZDetailTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_GetMissionInfoTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_UpdateGongZuoRZDetailTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 日志-工作日志-添加或修改工作内容
 */
public class WorkContentAddActivity extends MOABaseActivity implements
		View.OnClickListener, BaseRequestor.RefreshHandler {
	EditText et_wrokcontent_gongzuoneirong, et_wrokcontent_gongzuoshijian,
			et_wrokcontent_leibiemingxi, et_wrokcontent_projectname;
	EditText et_renwuguanlian;
	private ArrayAdapter<String> cpadapter;
	Spinner sp_wrokcontent_renwuguanlian, sp_wrokcontent_gongzuoleixing,
			sp_wrokcontent_wanchengbili;
	CheckBox cb_sfbm;
	TextView line_bili, line_renwuguanlian, line_projectname;
	LinearLayout ll_renwuguanlian, ll_projectname, ll_bili;
	/**
	 * Missions behind the mission spinner, one per position; index 0 is the blank entry added in
	 * refresh, so list.get(position) in the mission listener lines up with the spinner.
	 */
	List<MissionInfoModel> list = new ArrayList<MissionInfoModel>();

	/**
	 * Mirrors the percent spinner's selection; the save path reads completePercentValues by
	 * spinner position instead.
	 */
	String completePercentValue = "0";
	/**
	 * Numeric percent strings in the same order as the spinner texts, assigned in refreshSpinner
	 * before the percent adapter is set; the listener and the save path index it by spinner
	 * position.
	 */
	String[] completePercentValues;

	/**
	 * Parent diary row guid, date and overtime flag from the Intent; isJiaBan "1" picks the
	 * overtime add task and copies the hours into ExtraWorkSJ.
	 */
	String rzDate = "";
	String rzRowGuid = "";
	String isJiaBan = "";

	/**
	 * Mode from the Intent: "Add" creates an entry and "Edit" loads the values below; any other
	 * value gets the edit title but neither set of extras.
	 */
	String Type = "";

	/**
	 * Values of the entry being edited, read only when Type is "Edit"; in Add mode they stay empty
	 * unless the mission listener or the save path sets them.
	 */
	String ContentType = "";
	String GZDWorkType = "";
	String GZDWorkTypeName = "";
	String ProjectGuid = "";
	String ProjectName = "";
	String MissionGuid = "";
	String MissionName = "";
	String GongZuoSJ = "";
	String CompletePercent = "";
	String GongZuoNR = "";
	String IsPrivateWork = "";
	String RZDetailRowGuid = "";
	/**
	 * Work-type code items whose order matches the work-type spinner; onClick and onNBRight read
	 * ItemValue at the spinner's selected position.
	 */
	List<Map<String, String>> listdata;

	ImageView img_down;

	@Override
	protected void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		Type = getIntent().getStringExtra("Type");
		String title = "";
		if (Type.equals("Add")) {
			title = "添加工作内容";
		} else {
			title = "修改工作内容";
		}
		setLayout(R.layout.cmp_workcontentaddview);
		getNbBar().setNBTitle(title);

		rzRowGuid = getIntent().getStringExtra("RZRowGuid");
		rzDate = getIntent().getStringExtra("rzDate");
		isJiaBan = getIntent().getStringExtra("isJiaBan");
		if (Type.equals("Edit")) {
			RZDetailRowGuid = getIntent().getStringExtra("RZDetailRowGuid");
			ContentType = getIntent().getStringExtra("ContentType");
			GZDWorkType = getIntent().getStringExtra("GZDWorkType");
			GZDWorkTypeName = getIntent().getStringExtra("GZDWorkTypeName");
			ProjectGuid = getIntent().getStringExtra("ProjectGuid");
			ProjectName = getIntent().getStringExtra("ProjectName");
			MissionGuid = getIntent().getStringExtra("MissionGuid");
			MissionName = getIntent().getStringExtra("MissionName");
			GongZuoSJ = getIntent().getStringExtra("GongZuoSJ");
			CompletePercent = getIntent().getStringExtra("CompletePercent");
			GongZuoNR = getIntent().getStringExtra("GongZuoNR");
			IsPrivateWork = getIntent().getStringExtra("IsPrivateWork");
		}
		line_bili = (TextView) findViewById(R.id.line_bili);
		line_renwuguanlian = (TextView) findViewById(R.id.line_renwuguanlian);
		line_projectname = (TextView) findViewById(R.id.line_projectname);

		ll_renwuguanlian = (LinearLayout) findViewById(R.id.ll_renwuguanlian);
		ll_projectname = (LinearLayout) findViewById(R.id.ll_projectname);
		ll_bili = (LinearLayout) findViewById(R.id.ll_bili);

		et_wrokcontent_gongzuoneirong = (EditText) findViewById(R.id.et_wrokcontent_gongzuoneirong);
		et_wrokcontent_gongzuoshijian = (EditText) findViewById(R.id.et_wrokcontent_gongzuoshijian);
		et_wrokcontent_leibiemingxi = (EditText) findViewById(R.id.et_wrokcontent_leibiemingxi);
		et_wrokcontent_projectname = (EditText) findViewById(R.id.et_wrokcontent_projectname);

		img_down = (ImageView) findViewById(R.id.img_down);
		img_down.setOnClickListener(this);

		cb_sfbm = (CheckBox) findViewById(R.id.cb_sfbm);
		// The right-hand bar text acts as the save button, and its press arrives in onNBRight.
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setText("保存");
		et_renwuguanlian = (EditText) findViewById(R.id.et_renwuguanlian);

		sp_wrokcontent_renwuguanlian = (Spinner) findViewById(R.id.sp_wrokcontent_renwuguanlian);
		sp_wrokcontent_renwuguanlian
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Choosing a mission clears the detail text, resets the work type to its first
					// entry, loads the mission's percent and copies its project and mission ids
					// into the fields the save path sends. The blank entry at position 0 has empty
					// ids and a percent of "0", so selecting it clears them.
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 类别明细清空
						et_wrokcontent_leibiemingxi.setText("");

						// 工作类型先设置为纯业务再说
						sp_wrokcontent_gongzuoleixing.setSelection(0);

						// 设置本次完成比例
						String percent = list.get(arg2).CompletePercent
								.toString();
						if (percent.equals("")) {
							sp_wrokcontent_wanchengbili.setSelection(0);
						} else {
							// The percent in tens is the spinner index. For example "30" gives 3,
							// which selects "30%" in the 0%–100% list built in refreshSpinner.
							int num = Integer.parseInt(percent) / 10;
							sp_wrokcontent_wanchengbili.setSelection(num);
						}

						// 设置项目名称
						et_wrokcontent_projectname.setText(list.get(arg2).ProjectName);
						// 设置项目Guid、任务Guid、任务名称
						ProjectGuid = list.get(arg2).ProjectGuid;
						MissionGuid = list.get(arg2).RowGuid;
						MissionName = list.get(arg2).MissionName;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		sp_wrokcontent_gongzuoleixing = (Spinner) findViewById(R.id.sp_wrokcontent_gongzuoleixing);
		sp_wrokcontent_gongzuoleixing
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Position 0 shows the mission, project and percent rows; any other type hides
					// them and puts the mission spinner back on its blank entry.
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (Type.equals("Add")) {
							// 先清空内容
							et_wrokcontent_leibiemingxi.setText("");
						}

						//arg2为工作类型的序号，为0表示业务，为1和2表示学习管理，不显示关联项目
						if (arg2 == 0) {
							// 显示所有选项
							ll_renwuguanlian.setVisibility(View.VISIBLE);
							ll_projectname.setVisibility(View.VISIBLE);
							ll_bili.setVisibility(View.VISIBLE);
							line_projectname.setVisibility(View.VISIBLE);
							line_renwuguanlian.setVisibility(View.VISIBLE);
							line_bili.setVisibility(View.VISIBLE);
						} else {
							// 任务关联选0，不显示关联项目
							sp_wrokcontent_renwuguanlian.setSelection(0);
							ll_renwuguanlian.setVisibility(View.GONE);
							ll_projectname.setVisibility(View.GONE);
							ll_bili.setVisibility(View.GONE);
							line_projectname.setVisibility(View.GONE);
							line_renwuguanlian.setVisibility(View.GONE);
							line_bili.setVisibility(View.GONE);
						}

						// 工作类别明细不为空，并且非初次进入编辑页面，则清空工作类别明细
						if (!et_wrokcontent_leibiemingxi.getText().toString()
								.equals("")
								&& GZDWorkTypeName.equals("")) {
							et_wrokcontent_leibiemingxi.setText("");
						} else {
							// GZDWorkTypeName is non-empty only while freshly loaded edit values
							// are shown, so the first callback after opening an entry keeps its
							// detail text. Emptying the name here makes that a one-time pass, so
							// later type changes clear a non-empty detail.
							GZDWorkTypeName = "";
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		sp_wrokcontent_wanchengbili = (Spinner) findViewById(R.id.sp_wrokcontent_wanchengbili);
		sp_wrokcontent_wanchengbili
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each position maps straight into completePercentValues, which has the
						// same 11 entries as the spinner texts.
						completePercentValue = completePercentValues[arg2];
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		CompanyDbManager.initializeInstance(new CompanyDbHelper(
				getApplicationContext()));

		// Code items for the work-type category are read first; an empty result falls back to
		// initWorkContentSP, which requests them and fills the spinner when the reply arrives.
		listdata = Task_GetCodeItem.getCodeItemsList(2, "", "日志明细工作类别");
		if (listdata.size() > 0) {
			ArrayAdapter spitem = ControlsHelp.getSPAdapter(this);
			for (int i = 0; i < listdata.size(); i++) {
				spitem.add(listdata.get(i).get("ItemText"));
			}
			sp_wrokcontent_gongzuoleixing.setAdapter(spitem);
			// The saved ContentType text is mapped to a position: "业务" 0, "学习" 1, "管理" 2; any
			// other text leaves the default selection.
			if (Type.equals("Edit")) {
				if (ContentType.equals("业务")) {
					sp_wrokcontent_gongzuoleixing.setSelection(0);
				} else if (ContentType.equals("学习")) {
					sp_wrokcontent_gongzuoleixing.setSelection(1);
				} else if (ContentType.equals("管理")) {
					sp_wrokcontent_gongzuoleixing.setSelection(2);
				}
				et_wrokcontent_leibiemingxi.setText(GZDWorkTypeName);
			}
		} else {
			initWorkContentSP();
		}
		hideProgress();
		// refreshSpinner must run before the edit block below, because that block selects a
		// position in the percent spinner whose adapter refreshSpinner sets.
		refreshSpinner();

		// 修改情况下需要的初始化数据
		if (Type.equals("Edit")) {
			// 设置不可见-绑定任务的选项
			sp_wrokcontent_renwuguanlian.setVisibility(View.GONE);
			// 显示绑定任务
			et_renwuguanlian.setVisibility(View.VISIBLE);
			// 绑定任务内容为修改委托项目之前的信息
			et_renwuguanlian.setText(MissionName);
			// 显示项目名称
			et_wrokcontent_projectname.setText(ProjectName);
			// 显示工作时间
			et_wrokcontent_gongzuoshijian.setText(GongZuoSJ);
			// 显示工作内容
			et_wrokcontent_gongzuoneirong.setText(GongZuoNR);
			// 显示是否编码
			if (IsPrivateWork.equals("1")) {
				cb_sfbm.setChecked(true);
			} else {
				cb_sfbm.setChecked(false);
			}
			// 选择完成比例
			if (CompletePercent.equals("")) {
				sp_wrokcontent_wanchengbili.setSelection(0);
			} else {
				// This uses the same index rule as the mission listener. For example, a
				// CompletePercent of "70" selects position 7, "70%".
				sp_wrokcontent_wanchengbili.setSelection(Integer
						.parseInt(CompletePercent) / 10);
			}
		}
	}

	/**
	 * 完成比例的下拉框，并拉取任务列表
	 */
	private void refreshSpinner() {
		// Texts and values are parallel arrays of 11 entries, so a spinner position is also the
		// index into completePercentValues; position 5 shows "50%" and sends "50".
		String[] completePercentTexts = new String[] { "0%", "10%", "20%",
				"30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%" };
		completePercentValues = new String[] { "0", "10", "20", "30", "40", "50",
				"60", "70", "80", "90", "100" };
		cpadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, completePercentTexts);
		cpadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_wrokcontent_wanchengbili.setAdapter(cpadapter);
		// The mission request uses the shared task parameters from CMPWorkdiaryAction, and its
		// reply is parsed in refresh under getMissionInfoTaskId.
		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		GongZuoRZ_GetMissionInfoTask getMissionInfoTask = new GongZuoRZ_GetMissionInfoTask();
		// taskId is set before each start() because refresh() is shared by all three requests and
		// dispatches on it. The mission list callback sets its own id while it runs.
		taskId = getMissionInfoTaskId;
		getMissionInfoTask.params = params;
		getMissionInfoTask.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				// Saving and restoring taskId means a save started before the mission list arrives
				// still finds its own id when its reply comes back.
				int savedTaskId = taskId;
				taskId = getMissionInfoTaskId;
				WorkContentAddActivity.this.refresh(obj);
				taskId = savedTaskId;
			}
		};
		getMissionInfoTask.start();
	}

	/**
	 * Requests the work-type code items when none were returned locally. A null reply shows the
	 * network status. Otherwise the list is read again with the same arguments as onCreate, the
	 * spinner is filled, and edit mode restores the saved type and detail as onCreate does.
	 */
	private void initWorkContentSP() {
		Task_GetCodeItem task_GetCodeItem = new Task_GetCodeItem();
		task_GetCodeItem.CodeName = "日志明细工作类别";
		task_GetCodeItem.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				if (obj == null)
					showStatus(ThemeConfig.getNetStatusIcon(),
							ThemeConfig.getNetStatusInfo());
				else {
					ArrayAdapter spitem = ControlsHelp
							.getSPAdapter(getContext());
					listdata = Task_GetCodeItem.getCodeItemsList(2, "", "日志明细工作类别");
					for (int i = 0; i < listdata.size(); i++) {
						spitem.add(listdata.get(i).get("ItemText"));
					}
					sp_wrokcontent_gongzuoleixing.setAdapter(spitem);
					if (Type.equals("Edit")) {
						if (ContentType.equals("业务")) {
							sp_wrokcontent_gongzuoleixing.setSelection(0);
						} else if (ContentType.equals("学习")) {
							sp_wrokcontent_gongzuoleixing.setSelection(1);
						} else if (ContentType.equals("管理")) {
							sp_wrokcontent_gongzuoleixing.setSelection(2);
						}
						et_wrokcontent_leibiemingxi.setText(GZDWorkTypeName);
					}
				}
			}
		};
		task_GetCodeItem.start();
	}

	/**
	 * Receives the result of the category-detail picker that onClick starts under request 1001.
	 * Each selected item's text is appended to the detail field and each value to its tag, with no
	 * separator; the save path sends the tag as GZDWorkType.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1001) {
			Serializable dataS = data.getSerializableExtra("SelectedData");
			@SuppressWarnings("unchecked")
			List<Map<String, String>> listdata = (List<Map<String, String>>) dataS;
			StringBuilder sb = new StringBuilder();
			StringBuilder sbTag = new StringBuilder();
			for (Map<String, String> map : listdata) {
				sb.append(map.get("ItemText") + "");
				sbTag.append(map.get("ItemValue") + "");
			}
			et_wrokcontent_leibiemingxi.setText(sb.toString());
			et_wrokcontent_leibiemingxi.setTag(sbTag.toString());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == img_down) {
			// A negative position means the work-type spinner has no selection yet, for example
			// while initWorkContentSP is still waiting, so listdata cannot be indexed.
			if (sp_wrokcontent_gongzuoleixing.getSelectedItemPosition() < 0) {
				return;
			}
			Intent intent = new Intent(this, CMP_CodeItem_Activity.class);
			intent.putExtra("Title", "类别明细选择");
			intent.putExtra("ItemValueLength", "4");
			intent.putExtra("CodeName", "日志明细工作类别");
			intent.putExtra("OneORMore", "1");
			// The picker gets the ItemValue of the selected work type, taken from listdata at the
			// spinner position.
			intent.putExtra(
					"ItemValue",
					listdata.get(sp_wrokcontent_gongzuoleixing.getSelectedItemPosition())
							.get("ItemValue"));
			intent.putExtra("ChooseParentNode", "true");
			startActivityForResult(intent, 1001);
		}
	}

	/**
	 * Ids written to taskId before each request so refresh can tell the replies apart.
	 */
	public static final int getMissionInfoTaskId = 2;
	public static final int AddRZTaskId = 3;
	public static final int EditRZTaskId = 4;// 修改工作内容
	private int taskId;

	/**
	 * Validates the form, then builds the parameters and starts the add or update request; refresh
	 * handles the reply under AddRZTaskId or EditRZTaskId.
	 */
	@Override
	public void onNBRight() {
		super.onNBRight();

		// In Add mode the first work type needs a real mission, because position 0 of the mission
		// spinner is the blank entry.
		if (Type.equals("Add") && sp_wrokcontent_renwuguanlian.getSelectedItemPosition() == 0
				&& sp_wrokcontent_gongzuoleixing.getSelectedItemPosition() == 0) {
			EpointToast.showShort(this, "请选择关联任务");
			return;
		}

		// The checks form one else-if chain, so only the first failing check reports and nothing
		// is sent; showLoading is reached only when all pass.
		if (et_wrokcontent_leibiemingxi.getText().toString().equals("")) {
			EpointToast.showShort(this, "类别明细必选");
		} else if (ControlsHelp.Check_EditText_Blank_Warning(
				et_wrokcontent_gongzuoshijian, "工作时间必填")) {
			return;
		} else if (ControlsHelp.Check_EditText_Blank_Warning(
				et_wrokcontent_gongzuoneirong, "工作内容必填")) {
			return;
		} else if (sp_wrokcontent_gongzuoleixing.getSelectedItemPosition() < 0) {
			return;
		}

		else {
			// refresh hides this loading indicator when the reply arrives.
			showLoading();

			if (Type.equals("Add")) {

				Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
				params.put("ContentType",
						listdata.get(sp_wrokcontent_gongzuoleixing.getSelectedItemPosition())
								.get("ItemValue"));
				// 如果选中了项目/学习的类别明细，则工作类别用选中的，否则用当前保存的工作类别
				if (et_wrokcontent_leibiemingxi.getTag() != null) {
					GZDWorkType = et_wrokcontent_leibiemingxi.getTag().toString();
				}
				params.put("GZDWorkType", GZDWorkType);
				params.put("ProjectGuid", ProjectGuid);
				params.put("XiangMuMC", et_wrokcontent_projectname.getText().toString());
				params.put("MissionGuid", MissionGuid);
				params.put("MissionName", MissionName);
				// Overtime entries send the same hours as both working and overtime time. For
				// example, "2" gives GongZuoSJ "2" and ExtraWorkSJ "2", while a normal entry sends
				// ExtraWorkSJ "0".
				if (isJiaBan.equals("1")){
					params.put("GongZuoSJ", et_wrokcontent_gongzuoshijian.getText().toString());
					params.put("ExtraWorkSJ", et_wrokcontent_gongzuoshijian.getText().toString());
				} else {
					params.put("GongZuoSJ", et_wrokcontent_gongzuoshijian.getText().toString());
					params.put("ExtraWorkSJ", "0");
				}
				params.put(
						"CompletePercent",
						completePercentValues[sp_wrokcontent_wanchengbili
								.getSelectedItemPosition()]);
				params.put("IsPrivateWork", cb_sfbm.isChecked() ? "1" : "0");
				params.put("GongZuoNR", et_wrokcontent_gongzuoneirong.getText()
						.toString());
				// The user name comes from the locally stored display-name config value.
				params.put("UserName", FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));
				params.put("ParentRowGuid", rzRowGuid);
				params.put("RZDate", rzDate);
				// 加班与非加班分别使用不同的添加任务
				if (isJiaBan.equals("1")){
					// IsExtraWork is sent only with the overtime add task.
					params.put("IsExtraWork", "1");
					GongZuoRZ_AddGongZuoRZDetailExtraWorkTask task = new GongZuoRZ_AddGongZuoRZDetailExtraWorkTask();
					taskId = AddRZTaskId;
					task.params = params;
					task.refreshHandler = this;
					task.start();
				} else {
					GongZuoRZ_AddGongZuoRZDetailTask task = new GongZuoRZ_AddGongZuoRZDetailTask();
					taskId = AddRZTaskId;
					task.params = params;
					task.refreshHandler = this;
					task.start();
				}
			} else {
				Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
				// 传参数必须不为空（工作日志明细表单的rowGuid）
				params.put("RZDetailRowGuid", RZDetailRowGuid);
				params.put("ContentType",
						listdata.get(sp_wrokcontent_gongzuoleixing.getSelectedItemPosition())
								.get("ItemValue"));
				// 内容类别GZDWorkType必须非空（工作类别明细顺序列表ID）
				if(et_wrokcontent_leibiemingxi.getTag() == null || et_wrokcontent_leibiemingxi.getTag().toString().equals("")) {

				} else {
					// An empty or missing tag keeps the GZDWorkType loaded from the Intent, so an
					// entry whose detail was not picked again keeps its saved type.
					GZDWorkType = et_wrokcontent_leibiemingxi.getTag().toString();
				}
				params.put("GZDWorkType", GZDWorkType);
				// 项目GUID
				if (sp_wrokcontent_gongzuoleixing.getSelectedItemPosition() == 0){
					params.put("ProjectGuid", ProjectGuid);
					params.put("XiangMuMC", et_wrokcontent_projectname.getText().toString());
					params.put("MissionGuid", MissionGuid);
					params.put("MissionName", MissionName);
				} else {
					params.put("ProjectGuid", "");
					params.put("XiangMuMC", "");
					params.put("MissionGuid", "");
					params.put("MissionName", "");
				}
				// 内容时间GongZuoSJ,本次完成百分比，是否编码
				if (isJiaBan.equals("1")){
                    params.put("GongZuoSJ", et_wrokcontent_gongzuoshijian.getText().toString());
                    params.put("ExtraWorkSJ", et_wrokcontent_gongzuoshijian.getText().toString());
                } else {
                    params.put("GongZuoSJ", et_wrokcontent_gongzuoshijian.getText().toString());
                    params.put("ExtraWorkSJ", "0");
                }
				params.put(
						"CompletePercent",
						completePercentValues[sp_wrokcontent_wanchengbili
								.getSelectedItemPosition()]);
				params.put("IsPrivateWork", cb_sfbm.isChecked() ? "1" : "0");
				params.put("GongZuoNR", et_wrokcontent_gongzuoneirong.getText()
						.toString());
				params.put("UserName", FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));
				// 执行EditRZTaskId任务
				GongZuoRZ_UpdateGongZuoRZDetailTask task = new GongZuoRZ_UpdateGongZuoRZDetailTask();
				taskId = EditRZTaskId;
				task.params = params;
				task.refreshHandler = this;
				task.start();
			}
		}
	}

	/**
	 * Shared callback for every request: taskId picks the branch, and a null reply from any
	 * request shows the network status instead.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object obj) {
		hideProgress();
		hideLoading();
		if (obj == null) {
			showStatus(ThemeConfig.getNetStatusIcon(),
					ThemeConfig.getNetStatusInfo());
		} else {
			// 加载任务管理界面数据
			if (taskId == getMissionInfoTaskId) {
				// The mission reply is XML: the Items attribute is cut out and XMLUtil parses it
				// into MissionInfoModel objects.
				String Items = StringHelp.getXMLAttOut(obj.toString(), "Items");
				List<MissionInfoModel> result = (List<MissionInfoModel>) XMLUtil
						.DomAnalysisCommon(Items, MissionInfoModel.class);
				// A blank mission is placed first in both list and missionNames, so positions
				// match. With two missions A and B, the spinner shows "", A, B and list holds
				// blank, A, B.
				String[] missionNames = new String[result.size() + 1];
				MissionInfoModel blankMIM = new MissionInfoModel();
				blankMIM.RowGuid = "";
				blankMIM.MissionName = "";
				blankMIM.BeginDate = "";
				blankMIM.FinishDate = "";
				blankMIM.CompletePercent = "0";
				blankMIM.ProjectGuid = "";
				blankMIM.ProjectName = "";
				list.add(blankMIM);
				missionNames[0] = "";
				for (int i = 0; i < result.size(); i++) {
					MissionInfoModel missionInfoModel = result.get(i);
					list.add(missionInfoModel);
					missionNames[i + 1] = missionInfoModel.MissionName;

				}
				// cpadapter is reused for the mission adapter; the percent spinner keeps the
				// adapter it was given in refreshSpinner.
				cpadapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, missionNames);
				cpadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_wrokcontent_renwuguanlian.setAdapter(cpadapter);
			}
			// 添加工作内容
			else if (taskId == AddRZTaskId) {
				String result = obj.toString();
				// Result "true" means the entry was saved. The returned RZRowGuid is kept here and
				// also stored in the static WorkContentActivity.RZRowGuid before the screen
				// closes. On failure the server's Alert text is shown and the form stays open.
				if (StringHelp.getXMLAtt(result, "Result").equals("true")) {
					rzRowGuid = StringHelp.getXMLAtt(result, "RZRowGuid");
					WorkContentActivity.RZRowGuid = rzRowGuid;
					EpointToast.showShort(this,
							StringHelp.getXMLAtt(result, "Alert"));
					this.finish();
				} else {
					ToastUtil.toastWorning(this,
							StringHelp.getXMLAtt(result, "Alert"));
				}
			}
			//修改工作内容
			else if (taskId == EditRZTaskId) {
				String result = obj.toString();
				// The update reply uses the same Result attribute: success shows a fixed message
				// and closes the screen, failure shows the Alert text.
				if (StringHelp.getXMLAtt(result, "Result").equals("true")) {
					EpointToast.showShort(this, "修改成功!");
				    finish();
				} else {
					ToastUtil.toastWorning(this,
							StringHelp.getXMLAtt(result, "Alert"));
				}
			}
		}
	}

}
