/*
 * Fetches mission data for a user by sending the UserGuid from params to the remote method in
 * methodName and returning the start() result unchanged.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--主界面--获取任务
 *
 */
public class GongZuoRZ_GetMissionInfoTask extends BaseRequestor
{
    public Map<String, Object> params;

    @Override
    public Object execute() {
        // This request has the same single-key shape as the budget lookup; only the remote method
        // name differs.
        String UserGuid = params.get("UserGuid").toString();
        String methodName = "GongZuoRZ_GetMissionInfo";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
                methodName, namespace);
        webServiceUtilDAL.addProperty("UserGuid", UserGuid);
        return webServiceUtilDAL.start();
    }

}
