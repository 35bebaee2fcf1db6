/*
 * Requests one page of leave messages for the current user, optionally filtered by keyword, under
 * LeaveMessage_GetList_V6.
 */
package com.quaralia.njjh.leavemessage.task;

import android.text.TextUtils;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 获取留言列表（分页，每页20条，可按关键字查询）。返回 JsonObject，失败为 null。
 */
public class NJJHLeaveMessageGetListTask extends BaseTask {

	public String currentPageIndex;
	public String keyWord;

	public NJJHLeaveMessageGetListTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject p = new JsonObject();
		p.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		// Gson's addProperty writes a null keyword as a JSON null rather than leaving the field
		// out.
		p.addProperty("KeyWord", keyWord);
		// A null or empty page index falls back to "1", so the first page is fetched by default.
		p.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
		// The page size is sent as a number, while the page index is sent as a string.
		p.addProperty("PageSize", 20);
		return MOACommonAction.request(p, "LeaveMessage_GetList_V6");
	}
}
