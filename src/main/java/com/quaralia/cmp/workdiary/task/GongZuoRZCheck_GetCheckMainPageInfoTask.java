/*
 * Fetches the check page's main data for a user and organisation unit over a date range: four
 * values are copied from params into a WebServiceUtilDAL request, and the result of start() is
 * returned as is.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--获取检查页面主要信息
 *
 */
public class GongZuoRZCheck_GetCheckMainPageInfoTask extends BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {
        // Read from the UserGuid key but sent as CheckUserGuid; StartDate and EndDate are passed
        // as the caller's strings with no parsing or range check here.
        String CheckUserGuid = params.get("UserGuid").toString();
        String StartDate = params.get("StartDate").toString();
        String EndDate = params.get("EndDate").toString();
        String OUGuid = params.get("OUGuid").toString();
        String methodName = "GongZuoRZCheck_GetCheckMainPageInfo";
        String namespace = params.get("namespace").toString();
        String url = CMPKaoqinAction.getWebserviceUrl();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(
                url, methodName, namespace);
         webServiceUtilDAL.addProperty("CheckUserGuid", CheckUserGuid);
         webServiceUtilDAL.addProperty("StartDate", StartDate);
         webServiceUtilDAL.addProperty("EndDate", EndDate);
         webServiceUtilDAL.addProperty("OUGuid", OUGuid);
        return  webServiceUtilDAL.start();
    }

}
