/*
 * Asks the server whether the current user has already collected the item named by relationGuid
 * and returns the raw reply. The caller sets relationGuid first; the user guid comes from stored
 * config.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectChecTask extends BaseTask{
	public MOACollectChecTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	public String relationGuid;
	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		json.addProperty("RelationGuid", relationGuid);
		return MOACommonAction.request(json, "Favorite_HasCollect_V6");
	}
}
