/*
 * Requests one page of the current user's favorites list from MOACommonAction.request under the
 * method name Favorite_GetList_V6. The UserGuid is read from the stored config value
 * MOAConfigKeys_UserGuid, and callers set the public fields before execute runs.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取个人收藏列表
 */
public class MOACollectionGetLstTask extends BaseTask
{

	public String CategoryGuid = "";// 分类Guid
	public String txtTitle = "";// 搜索关键字
	/**
	 * These are primitive ints, so a size or page index left unset goes out as the JSON number 0.
	 */
	public int PageSize;// 每页大小
	public int CurrentPageIndex;// 当前页码

	public MOACollectionGetLstTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		JsonObject params = new JsonObject();
		// 传入固定参数：用户Guid
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		params.addProperty("CategoryGuid", this.CategoryGuid);
		params.addProperty("txtTitle", txtTitle);
		params.addProperty("PageSize", PageSize);
		params.addProperty("CurrentPageIndex", CurrentPageIndex);
		return MOACommonAction.request(params, "Favorite_GetList_V6");
	}
}
