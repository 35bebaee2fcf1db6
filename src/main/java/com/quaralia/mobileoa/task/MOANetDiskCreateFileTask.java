/*
 * Creates a file entry in a folder under NetHardDisk_CreatFile_V6, sending the file's name, parent
 * folder and length along with the config-stored UserGuid.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 新建个人文件
 */
public class MOANetDiskCreateFileTask extends BaseTask
{

	public String parentfolderguid = "";// 上级文件夹Guid
	public String FileName = "";
	public String FileContent = "";
	/**
	 * Sent under the key FileContentLength as a JSON number, and it is 0 when left unset.
	 */
	public long FileLength = 0;// 默认为0

	public MOANetDiskCreateFileTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("FileName", FileName);
		// The lowercase field parentfolderguid feeds the key ParentFolderGuid; it starts empty, so
		// an unset parent goes out as "".
		params.addProperty("ParentFolderGuid", parentfolderguid);
		params.addProperty("FileContentLength", FileLength);
		params.addProperty("FileContent", "");// 传空即可
		return MOACommonAction.request(params, "NetHardDisk_CreatFile_V6");
	}
}
