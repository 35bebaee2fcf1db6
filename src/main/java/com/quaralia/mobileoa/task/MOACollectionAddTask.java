package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * Adds an item to a collection category for the current user, sending its names, URL, type and
 * relation guid, and returns the raw server reply.
 */
public class MOACollectionAddTask extends BaseTask{
	
	public MOACollectionAddTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}
	public String CategoryGuid,CategoryName,FavName;
	/**
	 * Fields without a default stay null until set and are then sent as JSON null. FavUrl alone
	 * defaults to an empty string.
	 */
	public String RelationGuid,FavType;
	public String FavUrl = "";
	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		json.addProperty("CategoryGuid", CategoryGuid);
		json.addProperty("CategoryName", CategoryName);
		json.addProperty("FavName", FavName);
		json.addProperty("FavUrl", FavUrl);
		json.addProperty("FavType", FavType);
		json.addProperty("RelationGuid", RelationGuid);
		return MOACommonAction.request(json, "Favorite_Add_V6");
	}
	
	
	
}
