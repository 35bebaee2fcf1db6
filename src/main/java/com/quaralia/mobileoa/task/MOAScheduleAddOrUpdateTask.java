/*
 * Saves a calendar entry taken from scheduleModel: execute copies the model's fields into a JSON
 * request, picks the add or the update method from ActivityID, and returns the
 * MOACommonAction.request response. scheduleModel must be set before execute, because its fields
 * are read without a null check.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonObject;

/**
 * 添加或修改日程
 */
public class MOAScheduleAddOrUpdateTask extends BaseTask {

    public MOAScheduleModel scheduleModel;

    public MOAScheduleAddOrUpdateTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("Subject", scheduleModel.Subject);
        p.addProperty("Location", scheduleModel.Location);
        p.addProperty("Importance", scheduleModel.Importance);
        p.addProperty("ActivityDescription", scheduleModel.ActivityDescription);
        p.addProperty("FromDateTime", scheduleModel.FromDateTime);
        p.addProperty("ToDateTime", scheduleModel.ToDateTime);
        // The model's TXMobile value goes out under the key ReceivePhone.
        p.addProperty("ReceivePhone", scheduleModel.TXMobile);
        p.addProperty("SendTime", scheduleModel.SendTime);
        p.addProperty("IFNotice", scheduleModel.IFNotice);
        // 如果 ActivityID 为空，则是新增日程，否则为更新日程
        String method = "Schedule_Add_V6";
        // Null and empty both count as add, and then no ActivityID key is sent; a value such as
        // "42" adds the key and switches the method to Schedule_Update_V6.
        if (!TextUtils.isEmpty(scheduleModel.ActivityID)) {
            p.addProperty("ActivityID", scheduleModel.ActivityID);
            method = "Schedule_Update_V6";
        }
        return MOACommonAction.request(p, method);
    }
}
