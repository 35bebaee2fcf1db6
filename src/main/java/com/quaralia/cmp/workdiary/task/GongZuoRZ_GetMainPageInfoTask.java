/*
 * Loads the main page records for a user over a date range by sending UserGuid, StartDate and
 * EndDate from params to the remote method in methodName and returning the start() result.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--主界面--获取本周、本天的记录情况
 *
 */
public class GongZuoRZ_GetMainPageInfoTask extends BaseRequestor
{
    public Map<String, Object> params;

    @Override
    public Object execute() {
        String UserGuid = params.get("UserGuid").toString();
        // Dates are passed as the caller's strings; no parsing or ordering check is done here, so
        // a start after the end is sent as is.
        String StartDate = params.get("StartDate").toString();
        String EndDate = params.get("EndDate").toString();
        String methodName = "GongZuoRZ_GetMainPageInfo";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
                methodName, namespace);
        webServiceUtilDAL.addProperty("UserGuid", UserGuid);
        webServiceUtilDAL.addProperty("StartDate", StartDate);
        webServiceUtilDAL.addProperty("EndDate", EndDate);
        return webServiceUtilDAL.start();
    }

}
