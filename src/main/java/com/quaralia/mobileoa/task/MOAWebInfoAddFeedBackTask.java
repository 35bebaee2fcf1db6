/*
 * Posts a feedback entry on one info item: execute sends the config-stored user GUID, infoGuid as
 * InfoGuid and feedBackContent as FeedBackContent through WebInfo_AddFeedBack_V6, then returns the
 * MOACommonAction.request response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoAddFeedBackTask extends BaseTask {
    
    public String infoGuid;
    /**
     * Sent as assigned; empty text is not rejected here.
     */
    public String feedBackContent;

    public MOAWebInfoAddFeedBackTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("InfoGuid", infoGuid);
        p.addProperty("FeedBackContent", feedBackContent);
        return MOACommonAction.request(p, "WebInfo_AddFeedBack_V6");
    }

}
