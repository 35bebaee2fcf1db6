package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * Creates a collection category for the current user and returns the raw server reply. The caller
 * fills the fields before execute runs.
 */
public class MOACollectionAddCategoryTask extends BaseTask{
	public MOACollectionAddCategoryTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	
	/**
	 * These start as null, and Gson's addProperty writes a null string as JSON null. Only
	 * OrderNumber defaults to "".
	 */
	public String txtCatDes,CategoryName,ParentCategoryGuid;
	public String OrderNumber = "";
	
	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		json.addProperty("txtCatDes", txtCatDes);
		json.addProperty("CategoryName", CategoryName);
		json.addProperty("OrderNumber", OrderNumber);
		json.addProperty("ParentCategoryGuid", ParentCategoryGuid);
		return MOACommonAction.request(json, "Favorite_AddCategory_V6");
	}

}
