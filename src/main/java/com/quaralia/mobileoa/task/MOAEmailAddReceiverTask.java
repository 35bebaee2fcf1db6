/*
 * Adds readers to a mail item's circulation under Mail_AddReceiver_V6, sending the mail Guid, the
 * caller's user list and the config-stored UserGuid.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 增加传阅收件人
 */
public class MOAEmailAddReceiverTask extends BaseTask
{
	public String mailGuid;// 档案Guid
	public String userList;// 用户集

	public MOAEmailAddReceiverTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuid", mailGuid);
		// Unlike the other keys, this one starts lowercase as userList, and the value is sent
		// exactly as the field holds it.
		params.addProperty("userList", userList);
		return MOACommonAction.request(params, "Mail_AddReceiver_V6");
	}
}
