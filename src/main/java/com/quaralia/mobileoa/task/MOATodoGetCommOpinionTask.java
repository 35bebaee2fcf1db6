/*
 * Loads the common opinions: execute sends only the config-stored user GUID as Opinion_GetComm_V6
 * and returns the response. It uses the three-argument MOACommonAction.request with
 * MOATodoAction.getTodoCustomURL() as the extra argument.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

public class MOATodoGetCommOpinionTask extends BaseTask  {

    public MOATodoGetCommOpinionTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        return MOACommonAction.request(p, "Opinion_GetComm_V6", MOATodoAction.getTodoCustomURL());
    }
}
