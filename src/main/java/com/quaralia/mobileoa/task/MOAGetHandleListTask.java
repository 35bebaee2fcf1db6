/*
 * Requests a page of handled items under Handle_GetHandleList_YiBan_V6, passing
 * MOATodoAction.getTodoCustomURL as the third argument. The keyword, handle type and paging come
 * from caller-set fields, and the UserGuid comes from stored config.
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
public class MOAGetHandleListTask extends BaseTask
{

	public String KeyWord;// 关键字
	public String HandleType;// 操作类型 0、待办 1、已办
	/**
	 * The paging values are Strings, so they go out as JSON strings rather than numbers, and if
	 * left unset they go out as JSON null.
	 */
	public String CurrentPageIndex;// 代表当前显示页数
	public String PageSize; // 每页显示条数
	public MOAGetHandleListTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
				
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		// 传入固定参数：用户Guid
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("KeyWord", KeyWord);
		params.addProperty("HandleType", HandleType);
		params.addProperty("CurrentPageIndex", this.CurrentPageIndex);
		params.addProperty("PageSize", this.PageSize);
		return MOACommonAction.request(params, "Handle_GetHandleList_YiBan_V6",
				MOATodoAction.getTodoCustomURL());
	}

}
