/*
 * Fetches one diary record by sending its RZRowGuid from params to the remote method in methodName
 * and returning the start() result unchanged.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--获取一条工作日志（包含工作和加班）
 *
 */
public class GongZuoRZ_GetRZDetailTask extends BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {
        // Takes the same key as the expense-detail lookup, so one record guid can drive both
        // requests.
        String RZRowGuid = params.get("RZRowGuid").toString();

        String methodName = "GongZuoRZ_GetRZDetail";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
                methodName, namespace);
        webServiceUtilDAL.addProperty("RZRowGuid", RZRowGuid);
        return webServiceUtilDAL.start();
    }

}
