/*
 * Copies the signed-in user's profile from a server login reply into the FrmDBService key-value
 * config and marks the session as logged in. Other actions later read these keys, such as
 * MOAConfigKeys_UserGuid and MOAConfigKeys_OuGuid.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.google.gson.JsonObject;

public class MOALoginAction {

    public static void setUserInfo(Object obj,String userName,String psw)
    {
        // The argument must be a Gson JsonObject holding a UserArea object, and every field read
        // below must be present: Gson's get returns null for a missing member, so getAsString
        // would throw before anything is saved.
        JsonObject job = (JsonObject)obj;
        JsonObject userarea = job.getAsJsonObject("UserArea");
        String userguid = userarea.get("UserGuid").getAsString();
        String displayName = userarea.get("DisplayName").getAsString();
        String ouguid = userarea.get("OUGuid").getAsString();
        String ouname = userarea.get("OUName").getAsString();
        String oaVserion = userarea.get("OAVersion").getAsString();
        String photoUrl = userarea.get("PhotoUrl").getAsString();
        String sequenceId = userarea.get("SequenceId").getAsString();
        FrmDBService.setConfigValue("MOAConfigKeys_UserGuid", userguid);
        FrmDBService.setConfigValue("MOAConfigKeys_LoginPageUserGuid", userguid);
        FrmDBService.setConfigValue("MOAConfigKeys_SequenceId", sequenceId);
        FrmDBService.setConfigValue("MOAConfigKeys_DisplayName", displayName);
        FrmDBService.setConfigValue("MOAConfigKeys_OuGuid", ouguid);
        FrmDBService.setConfigValue("MOAConfigKeys_OUName", ouname);
        FrmDBService.setConfigValue("MOAConfigKeys_OAVersion", oaVserion);
        FrmDBService.setConfigValue("MOAConfigKeys_PhotoUrl", photoUrl);
        FrmDBService.setConfigValue("MOAConfigKeys_LoginId", userName);
        FrmDBService.setConfigValue("MOAConfigKeys_Psw", MDUtil.authPassword(psw));
        FrmDBService.setConfigValue("MOAConfigKeys_ISLogin", "1");
    }

}
