/*
 * Sends a new mail under Mail_Send_V6. execute copies the subject, recipients, content, notice
 * type and outbox Guid into the request along with the config-stored UserGuid.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 邮件发送
 */
public class MOAEmailSendTask extends BaseTask
{
	public String subject;// 档案名称
	public String toUserGuidList;// 到达人(必填)
	/**
	 * Both optional lists start empty, so a caller that sets neither sends empty strings.
	 */
	public String secretUserGuidList = "";// 密送到达人(非必填)
	public String chaoSongUserGuidList = "";// 抄送人
	public String mailContent;// 公文内容
	public String ifNotice;// 0 代表是正常档案 1代表是通知 2代表是公告
	public String outboxGuid;// 发件箱Guid

	public MOAEmailSendTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("Subject", subject);
		params.addProperty("ToUserGuidList", toUserGuidList);
		params.addProperty("SecretUserGuidList", secretUserGuidList);
		// Null is turned into an empty string here, so ChaoSongUserGuidList is always a string in
		// the JSON; the other fields are sent as they stand.
		params.addProperty("ChaoSongUserGuidList", chaoSongUserGuidList == null ? "" : chaoSongUserGuidList);
		params.addProperty("MailContent", mailContent);
		params.addProperty("IFNotice", ifNotice);
		params.addProperty("OutboxGuid", outboxGuid);
		return MOACommonAction.request(params, "Mail_Send_V6");
	}
}
