/*
 * Signs for mail items by sending the caller's mailGuids to Mail_SignMail_V6 under the key
 * MailGuidList, together with the config-stored UserGuid.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailSignTask extends BaseTask
{

	public String mailGuids;// 档案Guid

	public MOAEmailSignTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		// The field name and the JSON key differ, and the value is passed through unchanged.
		params.addProperty("MailGuidList", mailGuids);
		return MOACommonAction.request(params, "Mail_SignMail_V6");
	}
}
