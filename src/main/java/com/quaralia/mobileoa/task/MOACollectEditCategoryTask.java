/*
 * Sends an edit of one collection category and returns the raw reply from
 * Favorite_EditCategory_V6. The caller fills the public fields before execute, and the user guid
 * comes from stored config.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectEditCategoryTask extends BaseTask{
	public MOACollectEditCategoryTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}
	/**
	 * Every field defaults to an empty string. A field the caller leaves unset is therefore sent
	 * as "" rather than as a JSON null.
	 */
	public String txtCatDes = "";
	public String CategoryName = "";
	public String OrderNumber = "";
	public String ParentCategoryGuid = "";
	public String CategoryGuid = "";

	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		json.addProperty("txtCatDes", txtCatDes);
		json.addProperty("CategoryName", CategoryName);
		json.addProperty("OrderNumber", OrderNumber);
		json.addProperty("ParentCategoryGuid", ParentCategoryGuid);
		json.addProperty("CategoryGuid", CategoryGuid);
		return MOACommonAction.request(json, "Favorite_EditCategory_V6");
	}
	
	
	
}
