/*
 * Fetches the sign-off list of a mail item: execute sends MailGuid and the config-stored UserGuid
 * under Mail_SignLst_V6. The class extends BaseRequestor and declares no constructor, so no task
 * ID or callback is passed in.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取邮件签收列表
 */
public class MOAEmailGetSignListTask extends BaseRequestor
{
	public String MailGuid;// 档案Guid

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuid", MailGuid);
		return MOACommonAction.request(params, "Mail_SignLst_V6");
	}
}
