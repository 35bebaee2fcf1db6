package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * Requests one page of all users (UserArea.UserList of UserInfo, plus UserArea.UserCount), for the
 * contact sync. Pages are numbered from 1.
 */
public class MOAAddress_GetAllUserListTask extends BaseTask {

	public String CurrentPageIndex;
	public int PageSize;

	public MOAAddress_GetAllUserListTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		json.addProperty("CurrentPageIndex", CurrentPageIndex);
		json.addProperty("PageSize", String.valueOf(PageSize));
		return MOACommonAction.request(json, "Address_GetAllUserList_V6");
	}
}
