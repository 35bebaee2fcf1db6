/*
 * Requests the count of system alerts by sending the config-stored user GUID, an empty ChartGuid
 * and OrgItemGuid "mail" as OnlineMessage_GetSysAlertNum_V6, and returns the
 * MOACommonAction.request response; the task takes no input fields.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 通知总数
 */
public class MOAOnlineMessage_GetSysAlertNumTask extends BaseTask {

    public MOAOnlineMessage_GetSysAlertNumTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("ChartGuid", "");
        p.addProperty("OrgItemGuid", "mail");
        return MOACommonAction.request(p, "OnlineMessage_GetSysAlertNum_V6");
    }
}
