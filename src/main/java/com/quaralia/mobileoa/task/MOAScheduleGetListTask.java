/*
 * Fetches calendar entries for a time range and keyword: execute sends the user GUID, kyWord under
 * the key KeyWord, and both date-time strings as Schedule_GetList_V6, then returns the
 * MOACommonAction.request response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取 日程 列表
 */
public class MOAScheduleGetListTask extends BaseTask {

    /**
     * Empty by default, so a search without a keyword still sends an empty string.
     */
    public String kyWord = "";

    public String fromDateTime;

    public String toDateTime;

    public MOAScheduleGetListTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("KeyWord", kyWord);
        p.addProperty("FromDateTime", fromDateTime);
        p.addProperty("ToDateTime", toDateTime);
        return MOACommonAction.request(p, "Schedule_GetList_V6");
    }
    
}
