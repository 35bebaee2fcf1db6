package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * Deletes the collection category named by CategoryGuid for the current user and returns the raw
 * server reply. CategoryGuid must be set before execute runs.
 */
public class MOACollectionDelCategoryTask extends BaseTask{

	public MOACollectionDelCategoryTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	public String CategoryGuid;
	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		json.addProperty("CategoryGuid", CategoryGuid);
		return MOACommonAction.request(json, "Favorite_DeleteCategory_V6");
	}
	
	
}
