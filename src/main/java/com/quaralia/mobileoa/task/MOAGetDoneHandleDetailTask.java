/*
 * Fetches the detail of an item that has already been handled, under
 * Handle_GetWaitHandleDetail_Done_V6, sending MessageItemGuid and the config-stored UserGuid.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

/**
 * 已办业务页面
 */
public class MOAGetDoneHandleDetailTask extends BaseTask
{

	/**
	 * Starts as an empty string, so a Guid left unset is sent as "" rather than null.
	 */
	public String MessageItemGuid = "";// 消息Guid

	public MOAGetDoneHandleDetailTask(int taskID, BaseTaskCallBack callBack)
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
		// The third argument comes from MOATodoAction.getTodoCustomURL on every call, not from a
		// field the caller sets.
		return MOACommonAction.request(params, "Handle_GetWaitHandleDetail_Done_V6",
				MOATodoAction.getTodoCustomURL());
	}

}
