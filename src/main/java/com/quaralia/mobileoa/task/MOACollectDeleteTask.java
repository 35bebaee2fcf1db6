/*
 * Removes the collected item named by relationGuid for the current user and returns the server's
 * raw reply. relationGuid must be set before execute; the user guid is read from stored config.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectDeleteTask extends BaseTask{

	
	
	public MOACollectDeleteTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	public String relationGuid;
	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		json.addProperty("RelationGuid", relationGuid);
		return MOACommonAction.request(json, "Favorite_Delete_V6");
	}

}
