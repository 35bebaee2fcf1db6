package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * Fetches the current user's collection categories, sending only the user guid from stored config,
 * and returns the raw reply from Favorite_GetCategoryList_V6.
 */
public class MOACollectionGetCategorLstTask extends BaseTask{

	public MOACollectionGetCategorLstTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		return MOACommonAction.request(json, "Favorite_GetCategoryList_V6");
	}
}
