/*
 * Sends a mail Guid with the config-stored UserGuid to one of two request names, chosen by
 * needTaskMonitor.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取公文转办
 */
public class MOAEmailConvertTask extends BaseTask
{
	public String mailGuid;// 档案Guid
	public String needTaskMonitor;// 收文办结和公文转办 使用的地址不同,需要区分

	public MOAEmailConvertTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MailGuid", mailGuid);
		// Only the exact string "1" picks Mail_TaskEnd_V6, while null, "0" or any other value
		// picks Mail_ConvertTask_V6. needTaskMonitor itself is never sent.
		return MOACommonAction.request(params, "1".equals(needTaskMonitor) ? "Mail_TaskEnd_V6"
				: "Mail_ConvertTask_V6");
	}
}
