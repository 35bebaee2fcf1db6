/*
 * Fetches the detail of a pending item under Handle_GetWaitHandleDetail_V6, sending
 * MessageItemGuid and the config-stored UserGuid.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 业务页面
 */
public class MOAGetWaitHandleDtailTask extends BaseTask
{

	public String MessageItemGuid = "";// 消息Guid
	/**
	 * Passed as the third argument of request, and unless the caller sets it, the empty string is
	 * passed.
	 */
	public String CustomURL = "";// 自定义请求地址

	public MOAGetWaitHandleDtailTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		// 传入固定参数：用户Guid
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MessageItemGuid", this.MessageItemGuid);
		return MOACommonAction.request(params, "Handle_GetWaitHandleDetail_V6", CustomURL);
	}
}
