/*
 * Removes a file's share under NetHardDisk_DeleteShare_V6 by sending FileGuid and the
 * config-stored UserGuid, and returns the result of MOACommonAction.request.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 删除分享
 */
public class MOANetDiskDeleteShareTask extends BaseTask
{

	public String FileGuid;// 删除的文件Guid

	public MOANetDiskDeleteShareTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		// Each request carries one Guid, which is passed through without any check.
		params.addProperty("FileGuid", FileGuid);
		return MOACommonAction.request(params, "NetHardDisk_DeleteShare_V6");
	}
}
