/*
 * Fetches the folders under ParentFolderGuid: execute sends that GUID with the config-stored user
 * GUID as method NetHardDisk_GetFolersView_V6 and returns the MOACommonAction.request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOANetHardDiskGetFolersViewTask extends BaseTask  {
    /**
     * An unset parent stays an empty string in the request.
     */
    public String  ParentFolderGuid="";
    public MOANetHardDiskGetFolersViewTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("ParentFolderGuid",ParentFolderGuid);
        return MOACommonAction.request(p, "NetHardDisk_GetFolersView_V6");
    }
}
