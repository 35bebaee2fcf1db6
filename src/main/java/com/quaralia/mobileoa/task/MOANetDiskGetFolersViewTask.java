/*
 * Requests the folder listing under one parent folder: execute sends the config-stored user GUID
 * and ParentFolderGuid as method NetHardDisk_GetFolersView_V6 and returns what
 * MOACommonAction.request gives back.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

 /**
 * 个人空间配置刷新文件站列表
 */
public class MOANetDiskGetFolersViewTask extends BaseTask  {
    /**
     * Defaults to an empty string, so a task whose parent is never set still sends a string value
     * rather than JSON null.
     */
    public String  ParentFolderGuid="";
    public MOANetDiskGetFolersViewTask(int taskCode, BaseTaskCallBack callBack) {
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
