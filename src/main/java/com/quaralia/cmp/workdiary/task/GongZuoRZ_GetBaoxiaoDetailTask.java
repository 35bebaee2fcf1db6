/*
 * Fetches the expense details of one diary record by sending its RZRowGuid to the remote method in
 * methodName and returning the start() result as is.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--获取报销信息
 *
 */
public class GongZuoRZ_GetBaoxiaoDetailTask extends BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {
        //rzRowGuid RZInfo中的RowGuid
        String RZRowGuid = params.get("RZRowGuid").toString();

        // The only other key read is namespace; both keys must be present in params before execute
        // runs.
        String methodName = "GongZuoRZ_GetBaoxiaoDetail";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
                methodName, namespace);
        webServiceUtilDAL.addProperty("RZRowGuid", RZRowGuid);
        return webServiceUtilDAL.start();
    }

}
