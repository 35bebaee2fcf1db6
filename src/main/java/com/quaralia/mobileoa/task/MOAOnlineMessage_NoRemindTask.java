/*
 * Joins msgGuids with a ";" after each guid and sends the result, with the stored user guid, as
 * OnlineMessage_NoRemind_V6, returning the raw reply. An empty array sends an empty string.
 * msgGuids must be set before execute runs, because the loop iterates it directly.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 系统提醒消息不再提醒。消息 guid 以 "a;b;" 的形式放在 InfoGuidList 中发送。
 */
public class MOAOnlineMessage_NoRemindTask extends BaseTask {

	public String[] msgGuids;

	public MOAOnlineMessage_NoRemindTask(int taskCode, BaseTaskCallBack callBack) {
		super(taskCode, callBack);
	}

	@Override
	public Object execute() {
		StringBuilder guids = new StringBuilder();
		for (String guid : msgGuids) {
			guids.append(guid).append(";");
		}
		JsonObject p = new JsonObject();
		p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		p.addProperty("InfoGuidList", guids.toString());
		return MOACommonAction.request(p, "OnlineMessage_NoRemind_V6");
	}
}
