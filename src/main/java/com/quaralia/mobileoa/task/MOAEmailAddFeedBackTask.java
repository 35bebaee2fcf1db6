/*
 * Posts a feedback reply to a mail item under Mail_AddFeedBack_V6, sending the config-stored
 * UserGuid plus the three fields the caller sets.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailAddFeedBackTask extends BaseTask
{
	public String mailGuid;// 档案Guid
	public String notcieOtherUser;// 同时通知其他收件人
	public String feedBackContent;// 反馈内容(HTML格式)

	public MOAEmailAddFeedBackTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuid", mailGuid);
		// The JSON key keeps the spelling NotcieOtherUser, matching the field name, and renaming
		// either one changes the request that is sent.
		params.addProperty("NotcieOtherUser", notcieOtherUser);
		params.addProperty("FeedBackContent", feedBackContent);
		return MOACommonAction.request(params, "Mail_AddFeedBack_V6");
	}
}
