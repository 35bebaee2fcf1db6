/*
 * Sets sharing on one net-disk file. The caller fills the public fields, then execute copies all
 * seven of them plus the config-stored user GUID into one JSON object. It sends that object as
 * NetHardDisk_SettingShare_V6 through MOACommonAction.request and returns the response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 文件共享
 */
public class MOANetDiskSetShareTask extends BaseTask {
    /**
     * Every field starts as an empty string, so a field the caller skips is still sent as an empty
     * string instead of JSON null.
     */
    public String FileGuid = "";
    public String FileType = "";
    public String RoleGuidList = "";
    public String OuGuidList = "";
    public String UserGuidList = "";
    public String FromDateTime = "";
    public String ToDateTime = "";

    public MOANetDiskSetShareTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("FileGuid", FileGuid);
        p.addProperty("FileType", FileType);
        p.addProperty("FromDateTime", FromDateTime);
        p.addProperty("ToDateTime", ToDateTime);
        p.addProperty("UserGuidList", UserGuidList);
        p.addProperty("RoleGuidList", RoleGuidList);
        p.addProperty("OuGuidList", OuGuidList);
        return MOACommonAction.request(p, "NetHardDisk_SettingShare_V6");
    }
}
