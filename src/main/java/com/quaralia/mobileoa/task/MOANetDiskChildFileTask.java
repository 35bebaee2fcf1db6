/*
 * Lists the files inside one folder by sending ParentFolderGuid and the config-stored UserGuid
 * under NetHardDisk_GetFilesView_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取文件夹下的文件列表
 */
public class MOANetDiskChildFileTask extends BaseTask
{

	/**
	 * Has no default, so an unset value is sent as JSON null; this task does not pick a root
	 * folder in its place.
	 */
	public String ParentFolderGuid;// 上级文件夹Guid

	public MOANetDiskChildFileTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("ParentFolderGuid", ParentFolderGuid);
		return MOACommonAction.request(params, "NetHardDisk_GetFilesView_V6");
	}
}
