/*
 * Requests the organisation-unit list for the current user and returns the raw reply from
 * MOACommonAction.request as the task result.
 */
package com.quaralia.mobileoa.task;

import android.util.Log;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class MOAAddress_GetAllOUListTask extends BaseTask{

	public MOAAddress_GetAllOUListTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		// An empty ParentOUGuid is sent, not a parent unit, so no sub-tree is chosen here.
		json.addProperty("ParentOUGuid", "");
		Log.i("GetAllOUListTask", json.toString());
		return MOACommonAction.request(json, "Address_GetAllOUList_V6");
	}
}
