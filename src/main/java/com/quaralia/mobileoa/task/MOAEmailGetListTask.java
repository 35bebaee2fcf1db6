/*
 * Builds a paged mail-list request whose method name depends on boxType. It then sends the request
 * with the config-stored UserGuid, the keyword and a fixed page size.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取邮件列表
 */
public class MOAEmailGetListTask extends BaseTask
{
	public String boxType;// 邮箱类型,传"Mail_GetUnreadList_V6"时获取所有未读邮件
	public String keyWord;// 关键字
	public String currentPageIndex;// 当前页 (上拉加载更多数据,需要的字段)

	public MOAEmailGetListTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		String url = "Mail_GetList_V6";
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		// There are three cases. boxType "Mail_GetUnreadList_V6" switches the name and leaves
		// boxType out. "1" sends boxType and NeedTaskMonitor "1" under Mail_TaskGetList_V6. Any
		// other value, including null, sends boxType under Mail_GetList_V6.
		if ("Mail_GetUnreadList_V6".equals(boxType))
		{
			url = "Mail_GetUnreadList_V6";
		}
		else
		{
			params.addProperty("boxType", boxType);
			if ("1".equals(boxType))
			{
				params.addProperty("NeedTaskMonitor", "1");
				url = "Mail_TaskGetList_V6";
			}
		}
		params.addProperty("KeyWord", keyWord);
		// A null or empty index becomes page "1", so the first load needs no index; the page size
		// is fixed at 20.
		params.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
		params.addProperty("PageSize", 20);
		return MOACommonAction.request(params, url);
	}
}
