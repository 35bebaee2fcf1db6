/*
 * Fetches one mail item's details: execute sends the caller-set mailGuid and the config-stored
 * UserGuid under Mail_GetDetail_V6 and returns the result of MOACommonAction.request unchanged.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 档案详情
 */
public class MOAEmailGetDetailTask extends BaseTask
{
	/**
	 * Should be set before execute, because if it is left null Gson stores MailGuid as JSON null.
	 */
	public String mailGuid;// 档案Guid

	public MOAEmailGetDetailTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuid", mailGuid);
		return MOACommonAction.request(params, "Mail_GetDetail_V6");
	}
}
