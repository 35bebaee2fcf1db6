/*
 * Requests Opinion_GetUserOpinion_V6 for the user whose GUID is stored in config and returns the
 * response. The call goes through the three-argument MOACommonAction.request with
 * MOATodoAction.getTodoCustomURL() as the extra argument.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

public class MOATodoGetUserOpinion extends BaseTask {

    public MOATodoGetUserOpinion(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        return MOACommonAction.request(p, "Opinion_GetUserOpinion_V6", MOATodoAction.getTodoCustomURL());
    }
}
