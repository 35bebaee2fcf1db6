/*
 * Loads one info item in full: execute sends the config-stored user GUID with infoGuid under the
 * key InfoGuid as WebInfo_GetDetail_V6 and returns the MOACommonAction.request response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoGetDetailTask extends BaseTask  {

    /**
     * Must be set before execute.
     */
    public String infoGuid;

    public MOAWebInfoGetDetailTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("InfoGuid", infoGuid);
        return MOACommonAction.request(p, "WebInfo_GetDetail_V6");
    }
}
