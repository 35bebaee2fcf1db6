/*
 * Requests details through User_GetInfo_V6: execute sends the config-stored user GUID plus jbid,
 * dpid and dyid under keys of the same names, then returns the MOACommonAction.request response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取人员或部门详细信息
 */
public class MOAUser_GetInfoTask extends BaseTask  {

    /**
     * Any of the three fields left unset is sent as JSON null rather than left out.
     */
    public String jbid;
    public String dpid;
    public String dyid;

    public MOAUser_GetInfoTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("jbid", jbid);
        p.addProperty("dpid", dpid);
        p.addProperty("dyid", dyid);
        return MOACommonAction.request(p, "User_GetInfo_V6");
    }

}
