/*
 * Deletes mail items by sending the caller's mailGuidList with the config-stored UserGuid under
 * Mail_Delete_V6, and returns whatever MOACommonAction.request returns.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailDeleteTask extends BaseTask
{
	/**
	 * Sent as is under the key MailGuidList; this task neither splits nor checks it.
	 */
	public String mailGuidList;// 档案Guid

	public MOAEmailDeleteTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuidList", mailGuidList);
		return MOACommonAction.request(params, "Mail_Delete_V6");
	}
}
