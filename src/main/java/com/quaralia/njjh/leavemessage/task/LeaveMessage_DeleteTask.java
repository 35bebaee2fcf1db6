/*
 * Sends a delete request for one leave message through MOACommonAction under the method name
 * LeaveMessage_Delete_V6. The current user guid is read from MOABaseInfo when the task runs.
 */
package com.quaralia.njjh.leavemessage.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 删除一条留言（RowGuid 为留言的 InfoGuid）。返回 JsonObject，失败为 null。
 */
public class LeaveMessage_DeleteTask extends BaseRequestor {

	public String RowGuid;

	@Override
	public Object execute() {
		JsonObject p = new JsonObject();
		p.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		// RowGuid must be set before execute runs. A null value is sent as a JSON null.
		p.addProperty("RowGuid", RowGuid);
		return MOACommonAction.request(p, "LeaveMessage_Delete_V6");
	}
}
