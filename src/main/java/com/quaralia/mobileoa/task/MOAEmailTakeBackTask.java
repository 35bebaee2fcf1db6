/*
 * Recalls a sent mail under Mail_ShouHui_V6, sending MailGuid, the receiver list and the
 * config-stored UserGuid. Like the other BaseRequestor subclass here, it has no constructor.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 邮件收回
 */
public class MOAEmailTakeBackTask extends BaseRequestor
{
	public String MailGuid;// 档案Guid
	public String ReceiveUserGuidList;// 收件人Guid,
										// 多个收件人用;分隔,收回指定邮件,可以不传递,收回为空时,代表收回所有收件人

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuid", MailGuid);
		// Sent even when null, in which case Gson writes JSON null for the key.
		params.addProperty("ReceiveUserGuidList", ReceiveUserGuidList);
		return MOACommonAction.request(params, "Mail_ShouHui_V6");
	}
}
