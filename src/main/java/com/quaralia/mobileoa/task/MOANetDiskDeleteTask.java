/*
 * Asks the server to delete one net-disk file: execute builds a JSON request from the
 * config-stored user GUID and FileGuid, then returns the MOACommonAction.request result for method
 * NetHardDisk_Delete_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 删除文件
 */
public class MOANetDiskDeleteTask extends BaseTask {

    /**
     * Must be assigned before execute runs, because it is read only there; a null value goes out
     * as JSON null.
     */
    public String FileGuid;

    public MOANetDiskDeleteTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("FileGuid", FileGuid);
        return MOACommonAction.request(p, "NetHardDisk_Delete_V6");
    }
}
