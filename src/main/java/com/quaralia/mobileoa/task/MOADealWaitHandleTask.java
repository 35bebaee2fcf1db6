/*
 * Submits the user's handling of a pending item under Handle_DealWaitHandle_V6. execute copies the
 * public fields into a JSON object, adds the TargetActivityList that jsonTarget builds from
 * dealPersons, and sends the request. Callers fill the fields and any entries of dealPersons
 * before execute runs, and the UserGuid always comes from the stored config value.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务处理页面
 */
public class MOADealWaitHandleTask extends BaseTask
{

	public String MessageItemGuid;// 消息Guid

	public String OperationGuid;// 操作Guid

	public String Opinion;// 意见

	public String SendSms;// 是否发送短信

	public String SendSms_JJCD;// 同时通知其他人员的短信

	public String PiBanUserGuidLst;// 附加批办人员

	public String YueDuUserGuidLst;// 附加传阅人员
	public String PDFContent;// Base64格式,文件外发客户端签章

	public String PdfOrNodes;// PDF签章版本类型
	public String SignType;// 签章类别，默认android
	/**
	 * Starts as an empty list, and each entry becomes one element of TargetActivityList.
	 */
	public List<MOADealTargetActivityModel> dealPersons = new ArrayList<MOADealTargetActivityModel>();

	public MOADealWaitHandleTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
		// Set here so that a caller who never assigns SignType still sends "android"; assigning it
		// before execute overrides this.
		SignType="android";
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		// 传入固定参数：用户Guid
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MessageItemGuid", this.MessageItemGuid);
		params.addProperty("Opinion", this.Opinion);
		params.addProperty("OperationGuid", this.OperationGuid);
		params.addProperty("SendSms", this.SendSms);
		params.addProperty("SendSms_JJCD", this.SendSms_JJCD);
		params.addProperty("PdfOrNodes", this.PdfOrNodes);
		params.add("TargetActivityList", jsonTarget());
		params.addProperty("PiBanUserGuidLst", this.PiBanUserGuidLst);
		params.addProperty("YueDuUserGuidLst", this.YueDuUserGuidLst);
		params.addProperty("SignType",this.SignType);
		params.addProperty("PDFContent", PDFContent);
		return MOACommonAction.request(params, "Handle_DealWaitHandle_V6");
	}

	/**
	 * 组装多目标到达人员json
	 * 
	 * @return
	 */
	private JsonArray jsonTarget()
	{
		JsonArray arr = new JsonArray();
		// Handles a caller that replaced the list with null: the request then carries an empty
		// TargetActivityList instead of throwing on the loop.
		if (dealPersons == null)
		{
			return arr;
		}
		for (MOADealTargetActivityModel model : dealPersons)
		{
			// Each model is wrapped as {"TargetActivityInfo": {"ActivityGuid": ...,
			// "HandlePerson": ...}}, so two models give a two-element array in list order.
			JsonObject obj = new JsonObject();
			JsonObject info = new JsonObject();
			info.addProperty("ActivityGuid", model.ActivityGuid);
			info.addProperty("HandlePerson", model.HandlePerson);
			obj.add("TargetActivityInfo", info);
			arr.add(obj);
		}
		return arr;
	}

}
