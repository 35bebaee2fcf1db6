/*
 * Loads one page of system alert messages: execute sends the user GUID, the page index and size,
 * an empty ChartGuid and the fixed OrgItemGuid "mail" as OnlineMessage_GetSysAlertMessageList_V6
 * and returns the response.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 消息列表
 */
public class MOAOnlineMessage_GetSysAlertMessageListTask extends BaseTask {

    public String CurrentPageIndex;

    public String PageSize;

    public MOAOnlineMessage_GetSysAlertMessageListTask(int taskCode,
        BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        // TextUtils.isEmpty treats null and "" alike, so an unset index requests page "1", while
        // an index of "3" is sent unchanged.
        p.addProperty("CurrentPageIndex", TextUtils.isEmpty(CurrentPageIndex) ? "1" : CurrentPageIndex);
        // PageSize has no default, so if it is left null Gson writes it as JSON null.
        p.addProperty("PageSize", PageSize);
        p.addProperty("ChartGuid", "");
        p.addProperty("OrgItemGuid", "mail");
      
        return MOACommonAction.request(p, "OnlineMessage_GetSysAlertMessageList_V6");
    }
}
