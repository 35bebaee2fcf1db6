/*
 * Creates a folder under NetHardDisk_CreatFolder_V6, sending the new folder's name, its parent
 * Guid and the config-stored UserGuid.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 新建个人文件夹
 */
public class MOANetDiskCreateFolderTask extends BaseTask
{

	/**
	 * Neither field has a default, so either one left unset is sent as JSON null.
	 */
	public String ParentFolderGuid;// 文件夹上级guid
	public String FolderName;// 新建文件夹名称

	public MOANetDiskCreateFolderTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("FolderName", FolderName);
		params.addProperty("ParentFolderGuid", ParentFolderGuid);
		return MOACommonAction.request(params, "NetHardDisk_CreatFolder_V6");
	}
}
