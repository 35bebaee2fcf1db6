/*
 * Fetches the personal details for the stored user: execute sends only the config-stored user GUID
 * as Personal_GetDetail_V6 and returns the MOACommonAction.request response; the task has no input
 * fields to set.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAUserSetGetUserInfoTask extends BaseTask  {

    public MOAUserSetGetUserInfoTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        return MOACommonAction.request(p, "Personal_GetDetail_V6");
    }
}
