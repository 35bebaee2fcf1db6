/*
 * Deletes one calendar entry: execute sends the config-stored user GUID with activityID as
 * Schedule_Delete_V6 and returns the MOACommonAction.request response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 根据 id 删除某一条 日程
 */
public class MOAScheduleDeleteTask extends BaseTask {

    /**
     * Must be set before execute; a null value is sent as JSON null.
     */
    public String activityID;

    public MOAScheduleDeleteTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("ActivityID", activityID);
        return MOACommonAction.request(p, "Schedule_Delete_V6");
    }
}
