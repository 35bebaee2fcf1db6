package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAFlowInfoModel;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.model.MOATransactorModel;
import com.quaralia.mobileoa.task.MOAGetDoneHandleDetailTask;
import com.quaralia.mobileoa.task.MOAGetHandleListTask;
import com.quaralia.mobileoa.task.MOAGetUnHandleListTask;
import com.quaralia.mobileoa.task.MOAGetWaitHandleDtailTask;
import com.quaralia.mobileoa.task.MOATodoGetCommOpinionTask;
import com.quaralia.mobileoa.task.MOATodoGetUserOpinion;
import com.quaralia.mobileoa.task.MOAWorkflow_DeleteAttachTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MOATodoAction extends MOABaseAction {
	/**
	 * Both list tasks report under GetLstDataTaskId. Detail results arrive under
	 * GetTodoDetailTaskId for pending items and under GetDoneDetailTaskId for handled ones, so the
	 * callback can route each to the matching parser.
	 */
	public static final int GetLstDataTaskId = 1;
	public static final int GetTodoDetailTaskId = 2;
	public static final int GetCommOpinionTaskId = 3;
	public static final int GetUserOpinionTaskId = 4;
	public static final int UploadDocTaskId = 5;
	public static final int GetDoneDetailTaskId = 6;
	public static final int DeleteTaskId = 7;
	public List<MOATodoHandleModel> handleList = new ArrayList<MOATodoHandleModel>();
	public final static String HandleType_sw = "sw";
	public final static String HandleType_sp = "sp";
	public final static String HandleType_fw = "fw";
	public final static String HandleType_other = "";
	public final static String HandleType_all = "";
	/**
	 * Sent as HandleType with every list request. It defaults to empty, the same value as
	 * HandleType_other and HandleType_all.
	 */
	public String CurrentHandleType = "";

	/**
	 * The Detail_* fields and AttachCompetence are static, so each call to a detail parser
	 * overwrites them for every MOATodoAction instance.
	 */
	public static String Detail_WorkItemGuid = "";
	public static String Detail_Isfirst = "";
	public static String Detail_ProcessGuid = "";
	public static String Detail_PVIGuid = "";
	public static String Detail_FormUrl = "";
	public static String Detail_CanZWBJ = "";
	public static String Detail_PDFDownloadUrl = "";
	public static String Detail_DocDownloadUrl = "";
	public static MOATodoActivityInfoModel Detail_activityInfo;
	public static String zwbjfilepath = "";
	public static List<MOAMaterialInfoModel> Detail_materialList = new ArrayList<MOAMaterialInfoModel>();
	public static List<MOAOperationModel> Detail_operationList = new ArrayList<MOAOperationModel>();
	public static List<MOAFlowInfoModel> Detail_flowinfoList = new ArrayList<MOAFlowInfoModel>();
	public static String AttachCompetence = "";

	public MOATodoAction(MOABaseActivity activity) {
		super(activity);
		CreateFolder();
	}

	/**
	 * 
	 * 待办专用
	 */
	public void GetTodoListTask(String keyWord, boolean isUnHandle, int currentPage, int pageSize) {
		// Only the pending-list request sets MessageType. In both branches the page index and page
		// size are sent as strings.
		if (isUnHandle) {// 待办
			MOAGetUnHandleListTask task = new MOAGetUnHandleListTask(GetLstDataTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			task.CurrentPageIndex = String.valueOf(currentPage);
			task.HandleType = CurrentHandleType;
			task.KeyWord = keyWord;
			task.MessageType = "";
			task.PageSize = String.valueOf(pageSize);
			task.start();
		} else {// 已办
			MOAGetHandleListTask task = new MOAGetHandleListTask(GetLstDataTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			task.CurrentPageIndex = String.valueOf(currentPage);
			task.HandleType = CurrentHandleType;
			task.KeyWord = keyWord;
			task.PageSize = String.valueOf(pageSize);
			task.start();
		}

	}

	public void getTodoDetailTask(String itemId, String handleType) {
		// handleType must be non-null. "1" selects the pending-item detail, which also carries the
		// custom URL stored by setTodoCustomURL, and any other value selects the handled-item
		// detail.
		if (handleType.equals("1")) {
			MOAGetWaitHandleDtailTask task = new MOAGetWaitHandleDtailTask(GetTodoDetailTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			task.MessageItemGuid = itemId;
			task.CustomURL = getTodoCustomURL();
			task.start();
		} else {
			MOAGetDoneHandleDetailTask task = new MOAGetDoneHandleDetailTask(GetDoneDetailTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			task.MessageItemGuid = itemId;
			task.start();
		}
	}

	public static List<MOATodoHandleModel> getListByJson(JsonObject result) {
		List<MOATodoHandleModel> list = new ArrayList<MOATodoHandleModel>();
		try {
			// Reads UserArea.HandleList and maps each "Handle" element. If any step throws, for
			// example because UserArea is missing, the failure is logged to storage and an empty
			// list is returned.
			list = JsonUtil.DocumentJson(result.get("UserArea").getAsJsonObject().getAsJsonArray("HandleList"), MOATodoHandleModel.class, "Handle");
			Log.i("bs", list.toString());
		}catch (Exception e){
			LogUtil.Log2Storage("handleList is Null");
		}
		return list;
	}

	public void getTodoDetailByJson(JsonObject result) {
		// None of these top-level lookups is guarded, so a missing key makes get() return null and
		// the next call throws out of this method.
		JsonObject userAreaObj = result.get("UserArea").getAsJsonObject();
		JsonObject workFlowInfoObj = userAreaObj.get("Workflowinfo").getAsJsonObject();
		Detail_CanZWBJ = workFlowInfoObj.get("CanEditZW").getAsString();
		Detail_Isfirst = workFlowInfoObj.get("IsFirst").getAsString();
		Detail_ProcessGuid = workFlowInfoObj.get("ProcessGuid").getAsString();
		Detail_FormUrl = workFlowInfoObj.get("FormShowUrl").getAsString();
		Detail_PDFDownloadUrl = workFlowInfoObj.get("PDFDownloadUrl").getAsString();
		JsonObject waitHandleInfoObj = workFlowInfoObj.get("WaitHandleInfo").getAsJsonObject();
		Detail_WorkItemGuid = waitHandleInfoObj.get("WorkItemGuid").getAsString();
		Detail_PVIGuid = waitHandleInfoObj.get("ProcessVersionInstanceGuid").getAsString();

		JsonObject activityInfoObj = workFlowInfoObj.get("ActivityInfo").getAsJsonObject();
		Detail_activityInfo = new MOATodoActivityInfoModel();
		Detail_activityInfo.ActivityDispName = activityInfoObj.get("ActivityDispName").getAsString();
		Detail_activityInfo.ActivityGuid = activityInfoObj.get("ActivityGuid").getAsString();
		Detail_activityInfo.ActivityName = activityInfoObj.get("ActivityName").getAsString();
		Detail_activityInfo.SplitType = activityInfoObj.get("SplitType").getAsString();
		Detail_activityInfo.CanPDFSign = activityInfoObj.get("CanPDFSign").getAsString();
		AttachCompetence = activityInfoObj.get("AttachCompetence").getAsString();
		// The list is cleared before the guarded parse, so if the parse fails it stays empty. If
		// several materials have type "webflowattach", the last one sets Detail_DocDownloadUrl.
		Detail_materialList.clear();
		try {
			Detail_materialList = JsonUtil.DocumentJson(workFlowInfoObj.get("MaterialList").getAsJsonArray(),
					MOAMaterialInfoModel.class, "MaterialInfo");
			for (MOAMaterialInfoModel moaMaterialInfoModel : Detail_materialList) {
				if (moaMaterialInfoModel.MaterialType.equals("webflowattach")) {
					Detail_DocDownloadUrl = MOABaseInfo.getOAInterfaceURL() + File.separator + "OAWebService/"
							+ moaMaterialInfoModel.DownLoadUrl;
				}
			}
		} catch (Exception e) {
		}
		Detail_operationList.clear();
		// Operations are built only when OperationList is a JSON array. Any other shape leaves
		// Detail_operationList empty.
		if (workFlowInfoObj.get("OperationList").getClass() == JsonArray.class) {
			JsonArray opSArr = workFlowInfoObj.get("OperationList").getAsJsonArray();
			for (JsonElement jsonElement : opSArr) {
				MOAOperationModel operationModel = new MOAOperationModel();
				JsonObject itemObj = jsonElement.getAsJsonObject();
				JsonObject tempObj = itemObj.get("OperationInfo").getAsJsonObject();
				operationModel.OperationGuid = tempObj.get("OperationGuid").getAsString();
				operationModel.OperationName = tempObj.get("OperationName").getAsString();
				operationModel.Is_RequireOpinion = tempObj.get("Is_RequireOpinion").getAsString();
				operationModel.Is_ShowOperationPage = tempObj.get("Is_ShowOperationPage").getAsString();
				operationModel.DefaultOpinion = tempObj.get("DefaultOpinion").getAsString();
				operationModel.IsSongPY = tempObj.get("IsSongPY").getAsString();
				operationModel.PYNeedUsers = tempObj.get("PYNeedUsers").getAsString();
				operationModel.OperationType = tempObj.get("OperationType").getAsString();
				List<MOATargetActivityInfoModel> targetList = new ArrayList<MOATargetActivityInfoModel>();
				// When both IsSongPY and PYNeedUsers are "1", a synthetic "yuedu" target is placed
				// first in the target list. Detail_activityInfo.SplitType is also forced to "10",
				// which overrides the value parsed above, so the activity info must be read before
				// the operations.
				if (operationModel.IsSongPY.equals("1") && operationModel.PYNeedUsers.equals("1")) {
					MOATargetActivityInfoModel infoModel = new MOATargetActivityInfoModel();
					infoModel.ActivityGuid = "yuedu";
					infoModel.ActivityName = "阅读";
					infoModel.Is_TargetTransactor_Editable = "10";
					infoModel.TransactorAllowMaxCount = "0";
					infoModel.Is_ShowSelectUser = "1";
					infoModel.DefaultTransactorList = null;
					// 阅读人员不限范围
					infoModel.TransactorFilterList = new MOATransactorModel();
					targetList.add(infoModel);
					Detail_activityInfo.SplitType = "10";
				}
				Class listClass = tempObj.get("TargetActivityList").getClass();
				if (JsonArray.class == listClass) {
					JsonArray comArr = tempObj.get("TargetActivityList").getAsJsonArray();
					for (JsonElement jsonElement2 : comArr) {
						JsonObject comObj = jsonElement2.getAsJsonObject();
						JsonObject temcomObj = comObj.get("TargetActivityInfo").getAsJsonObject();
						MOATargetActivityInfoModel infoModel = new MOATargetActivityInfoModel();
						infoModel.ActivityGuid = temcomObj.get("ActivityGuid").getAsString();
						infoModel.ActivityName = temcomObj.get("ActivityName").getAsString();
						infoModel.Is_TargetTransactor_Editable = temcomObj.get("Is_TargetTransactor_Editable")
								.getAsString();
						infoModel.TransactorAllowMaxCount = temcomObj.get("TransactorAllowMaxCount").getAsString();
						infoModel.Is_ShowSelectUser = temcomObj.get("Is_ShowSelectUser").getAsString();
						MOATransactorModel defaultTransactor = new MOATransactorModel();
						// A non-object DefaultTransactorList leaves the default null. A non-object
						// TransactorFilterList instead gets an empty MOATransactorModel, so the
						// filter is never null.
						if (temcomObj.get("DefaultTransactorList").isJsonObject()) {
							JsonObject tran = temcomObj.get("DefaultTransactorList").getAsJsonObject();
							defaultTransactor.UserGuid = tran.get("UserGuid").getAsString();
							defaultTransactor.UserName = tran.get("UserName").getAsString();
							infoModel.DefaultTransactorList = defaultTransactor;
						} else {
							infoModel.DefaultTransactorList = null;
						}

						MOATransactorModel transactor = new MOATransactorModel();
						if (temcomObj.get("TransactorFilterList").isJsonObject()) {
							JsonObject tran = temcomObj.get("TransactorFilterList").getAsJsonObject();
							transactor.UserGuid = tran.get("UserGuid").getAsString();
							transactor.UserName = tran.get("UserName").getAsString();
							infoModel.TransactorFilterList = transactor;
						} else {
							infoModel.TransactorFilterList = new MOATransactorModel();
						}
						targetList.add(infoModel);
					}
				}
				operationModel.TargetActivityList = targetList;
				Detail_operationList.add(operationModel);
			}
		}
		Detail_flowinfoList.clear();
		// Flow history is mapped from "FlowInfo" elements only when FlowInfoLst is a JSON array,
		// otherwise the cleared list stays empty.
		Class listClass = workFlowInfoObj.get("FlowInfoLst").getClass();
		if (JsonArray.class == listClass) {
			Detail_flowinfoList = JsonUtil.DocumentJson(workFlowInfoObj.get("FlowInfoLst").getAsJsonArray(),
					MOAFlowInfoModel.class, "FlowInfo");
		}

	}

	/**
	 * Holds the five values that getStepValue passes to the page's addView call.
	 */
	class StepHtmlValue {
		String timeStr = "";// 操作时间
		String date = "";// 日期
		String time = "";// 时间
		String content = "";// 操作内容
		String sendName = "";// 发送人
	}

	/**
	 * Handled items use a reduced version of the pending parse. CanZWBJ is forced to "0", the PDF
	 * URL is blanked and the operation list is cleared without being refilled, so no operations
	 * are offered. Material and flow parsing follow the same rules as getTodoDetailByJson.
	 */
	public void getDoneDetailByJson(JsonObject result) {
		JsonObject userAreaObj = result.get("UserArea").getAsJsonObject();
		JsonObject workFlowInfoObj = userAreaObj.get("Workflowinfo").getAsJsonObject();
		Detail_FormUrl = workFlowInfoObj.get("FormShowUrl").getAsString();
		Detail_CanZWBJ = "0";

		Detail_operationList.clear();
		Detail_materialList.clear();
		try {
			Detail_materialList = JsonUtil.DocumentJson(workFlowInfoObj.get("MaterialList").getAsJsonArray(),
					MOAMaterialInfoModel.class, "MaterialInfo");
			for (MOAMaterialInfoModel moaMaterialInfoModel : Detail_materialList) {
				if (moaMaterialInfoModel.MaterialType.equals("webflowattach")) {
					Detail_DocDownloadUrl = MOABaseInfo.getOAInterfaceURL() + File.separator + "OAWebService/"
							+ moaMaterialInfoModel.DownLoadUrl;
				}
			}
		} catch (Exception e) {
		}
		Detail_PDFDownloadUrl = "";

		Detail_flowinfoList.clear();
		Class listClass = workFlowInfoObj.get("FlowInfoLst").getClass();
		if (JsonArray.class == listClass) {
			Detail_flowinfoList = JsonUtil.DocumentJson(workFlowInfoObj.get("FlowInfoLst").getAsJsonArray(),
					MOAFlowInfoModel.class, "FlowInfo");
		}
	}

	/**
	 * Builds a URL such as javascript:addView('…','…','…','opinion','userA[Review]'), where the
	 * sender is the handler name followed by the activity name in brackets. The date and time
	 * parts are split from HandleDateTime by DateUtil. A null field stays null after escapeJs, and
	 * String.format writes it as the text null.
	 */
	public String getStepValue(MOAFlowInfoModel model) {
		StepHtmlValue stepHtmlValue = new StepHtmlValue();
		stepHtmlValue.timeStr = model.HandleDateTime;
		stepHtmlValue.date = DateUtil.getDateStr(model.HandleDateTime);
		stepHtmlValue.time = DateUtil.getTimeByDateTimeStr(model.HandleDateTime);
		stepHtmlValue.content = model.Opinion;
		stepHtmlValue.sendName = model.HandleUserName + "[" + model.ActivityName + "]";
		String result = String.format("javascript:addView('%s','%s','%s','%s','%s');", escapeJs(stepHtmlValue.timeStr),
				escapeJs(stepHtmlValue.date), escapeJs(stepHtmlValue.time), escapeJs(stepHtmlValue.content),
				escapeJs(stepHtmlValue.sendName));
		return result;
	}

	// 转义后放入 JS 单引号字符串
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added afterwards are not doubled again. For
		// example it's becomes it\'s, and a line break becomes \n, so the value cannot end the
		// single-quoted JS string.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	public static String getPDFFilePath() {
		// The PDF and AIP paths are fixed file names inside the folder made by CreateFolder, so
		// each new download replaces the previous file.
		return (AppUtil.getStoragePath() + "/attach/todo/GW.pdf");
	}

	public static String getAIPFilePath() {
		return (AppUtil.getStoragePath() + "/attach/todo/GW.aip");
	}

	private void CreateFolder() {
		// 创建文件夹
		String path = AppUtil.getStoragePath() + "/attach/todo";
		File fileJson = new File(path);
		if (!fileJson.exists()) {// 如果文件夹不存在
			fileJson.mkdirs();
		}
	}

	/**
	 * 获取常用意见
	 */
	public void getCommOpinion() {
		MOATodoGetCommOpinionTask task = new MOATodoGetCommOpinionTask(GetCommOpinionTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.start();
	}

	/**
	 * 获取用户意见
	 */
	public void getUserOpinion() {
		MOATodoGetUserOpinion task = new MOATodoGetUserOpinion(GetUserOpinionTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.start();
	}

	/**
	 * UserArea is read outside the try, so a missing UserArea throws. A missing or malformed
	 * OpinionList only yields an empty list.
	 */
	public List<MOATodoOpinionModel> getOpinionByJson(JsonObject result) {
		List<MOATodoOpinionModel> list = new ArrayList<MOATodoOpinionModel>();
		// 获取userArea下的数据信息
		JsonObject userAreaObj = result.get("UserArea").getAsJsonObject();
		try {
			list = JsonUtil.DocumentJson(userAreaObj.get("OpinionList").getAsJsonArray(), MOATodoOpinionModel.class,
					"OpinionInfo");
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Shows the given options as a menu. The picked text is appended to the end of the field's
	 * current text, not put at the cursor.
	 */
	public void showIOSAlter(String[] operate, EditText et) {
		AlertUtil.showAlertMenu(activity, "意见选择", operate, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				et.append(operate[which]);// 回显
			}
		});
	}

	public final static int DetailRequestCode = 23;

	public final static int DealReqCode = 22;
	public final static int SetPenWidthAndColorReqCode = 21;

	public final static int Handler_OpenSignFile = 1;
	public final static int Handler_OpenDocFile = 2;
	public final static int Handler_DownlaodFaile = -1;

	/**
	 * 调用删除附件
	 */
	public void delTodoAttach(String messageItemGuid, String materialInstanceGuid) {
		// The result reports under DeleteTaskId and identifies the attachment by message item and
		// material instance GUIDs.
		MOAWorkflow_DeleteAttachTask task = new MOAWorkflow_DeleteAttachTask(DeleteTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.MessageItemGuid = messageItemGuid;
		task.MaterialInstanceGuid = materialInstanceGuid;
		task.start();
	}

	/**
	 * 获取自定义地址
	 * 
	 * @return
	 */
	public static String getTodoCustomURL() {
		// Read by getTodoDetailByJson's request path via getTodoDetailTask and stored by
		// setTodoCustomURL.
		return FrmDBService.getConfigValue("TodoCustomURL");
	}

	public static void setTodoCustomURL(Activity activity) {
		String url = activity.getIntent().getStringExtra("CustomURL");
		// A launch whose intent has no CustomURL extra, or an empty one, deletes any stored value,
		// so a URL never carries over from an earlier launch.
		if (url != null && url.length() > 0) {
			FrmDBService.setConfigValue("TodoCustomURL", url);
		} else {
			FrmDBService.deleteConfigValue("TodoCustomURL");
		}
	}
}
