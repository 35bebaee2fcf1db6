/*
 * Builds a request holding the stored user guid and sends it as CommonApp_GetList_V6 through
 * MOACommonAction. If checkReturn accepts the reply, it maps each element of UserArea.AppList to a
 * MOACommonAppModel, reading the fields from that element's AppInfo member.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOACommonAppModel;
import com.google.gson.JsonObject;

/**
 * 获取常用应用列表（可下载安装的应用）。成功返回 List<MOACommonAppModel>，失败返回 null。
 */
public class MOAGetCommonAppListRequestor extends BaseRequestor {

	@Override
	public Object execute() {
		JsonObject params = new JsonObject();
		params.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		JsonObject result = MOACommonAction.request(params, "CommonApp_GetList_V6");
		if (!MOACommonAction.checkReturn(result, false, null)) {
			return null;
		}
		// UserArea.AppList: [{"AppInfo":{"icon","name","url"}}]
		return JsonUtil.DocumentJson(result.getAsJsonObject("UserArea").getAsJsonArray("AppList"),
				MOACommonAppModel.class, "AppInfo");
	}
}
