/*
 * Fetches the feedback list of a mail item by sending mailGuid and the config-stored UserGuid
 * under Mail_GetFeedBackList_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailGetFeedBackTask extends BaseTask
{

	public String mailGuid;// 文件Guid

	public MOAEmailGetFeedBackTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuid", mailGuid);
		// The result is returned just as MOACommonAction.request gives it, with no parsing in this
		// task.
		return MOACommonAction.request(params, "Mail_GetFeedBackList_V6");
	}
}
