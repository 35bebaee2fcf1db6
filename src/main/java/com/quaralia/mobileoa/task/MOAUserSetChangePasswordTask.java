/*
 * Changes the user's password: execute sends the config-stored user GUID with LoginID, OldPwd and
 * NewPwd as PersonalPasswod_Edit_V6 and returns the MOACommonAction.request response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAUserSetChangePasswordTask extends BaseTask {
    
    /**
     * All three fields must be set before execute; the values are sent exactly as assigned, with
     * no check here that they are non-empty or differ from each other.
     */
    public String LoginID;
    public String  OldPwd;
    public String  NewPwd;
    public MOAUserSetChangePasswordTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("LoginID", LoginID);
        p.addProperty("OldPwd", OldPwd);
        p.addProperty("NewPwd", NewPwd);
        return MOACommonAction.request(p, "PersonalPasswod_Edit_V6");
    }
}
