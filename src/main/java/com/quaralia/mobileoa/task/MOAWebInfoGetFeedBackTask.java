/*
 * Loads the feedback view for one info item: execute sends the config-stored user GUID and
 * infoGuid as InfoGuid to WebInfo_GetFeedBackView_V6 and returns the MOACommonAction.request
 * response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoGetFeedBackTask extends BaseTask {
    
    /**
     * Set before execute; null goes out as JSON null.
     */
    public String infoGuid;

    public MOAWebInfoGetFeedBackTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("InfoGuid", infoGuid);
        return MOACommonAction.request(p, "WebInfo_GetFeedBackView_V6");
    }
}
