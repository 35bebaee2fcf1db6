/*
 * Requests a page of pending items under Handle_GetUnHandleList_V6, passing
 * MOATodoAction.getTodoCustomURL as the third argument. It sends the same keys as the handled-list
 * task plus MessageType, all from caller-set fields, with the UserGuid from stored config.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

/**
 * 业务办件列表
 */
public class MOAGetUnHandleListTask extends BaseTask
{

	/**
	 * None of the five fields has a default, so any field left unset goes out as JSON null, and
	 * the paging values are sent as strings.
	 */
	public String MessageType;// 消息类型
	public String KeyWord;// 搜索关键字
	public String HandleType;// 操作类型 0、待办 1、已办
	public String CurrentPageIndex;// 代表当前显示页数，
	public String PageSize;// 每页显示条数

	public MOAGetUnHandleListTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		// 传入固定参数：用户Guid
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("MessageType", this.MessageType);
		params.addProperty("KeyWord", KeyWord);
		params.addProperty("HandleType", HandleType);
		params.addProperty("CurrentPageIndex", this.CurrentPageIndex);
		params.addProperty("PageSize", this.PageSize);
		return MOACommonAction.request(params, "Handle_GetUnHandleList_V6",
				MOATodoAction.getTodoCustomURL());
	}

}
