/*
 * Updates one personal contact field: flag selects both the server method and the JSON key that
 * carries newValue, and execute returns the response of MOACommonAction.request.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAUserSetEditPersonalMobileTask extends BaseTask  {
    public String newValue;
    /**
     * Must be non-null, since execute calls equals on it; the values it checks are "mobile",
     * "office", "home" and "email", compared case-sensitively.
     */
    public String flag;
    public MOAUserSetEditPersonalMobileTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        String url="";
        if(flag.equals("mobile")){
            url="PersonalMobile_Edit_V6";
            p.addProperty("Mobile",newValue);
        }else if (flag.equals("office")){
            // For example, flag "office" with newValue "1234" sends TelephoneOffice=1234 to
            // PersonalTelephoneOffice_Edit_V6.
            url="PersonalTelephoneOffice_Edit_V6";
            p.addProperty("TelephoneOffice",newValue);
        }else if (flag.equals("home")){
            url="PersonalTelephoneHome_Edit_V6";
            p.addProperty("TelephoneHome",newValue);
        }else if (flag.equals("email")){
            url="PersonalEmail_Edit_V6";
            p.addProperty("Email",newValue);
        }
        return MOACommonAction.request(p, url);
    }
}
