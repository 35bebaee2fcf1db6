/*
 * Sends a new leave message with its start and end times under LeaveMessage_Add_V6. The current
 * user guid is added when the task runs.
 */
package com.quaralia.njjh.leavemessage.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 新增留言。时间为 yyyy-MM-dd HH:mm。返回 JsonObject，失败为 null。
 */
public class NJJHLeaveMessageAddTask extends BaseTask {

	/**
	 * The three fields must be set before the task runs, because execute reads them at that point.
	 * Gson writes any null field as a JSON null.
	 */
	public String Content;
	public String StartTime;
	public String EndTime;

	/**
	 * The task id and callback are passed to BaseTask so that the result can be routed back to the
	 * caller.
	 */
	public NJJHLeaveMessageAddTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject p = new JsonObject();
		p.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		p.addProperty("Content", Content);
		p.addProperty("StartTime", StartTime);
		p.addProperty("EndTime", EndTime);
		return MOACommonAction.request(p, "LeaveMessage_Add_V6");
	}
}
