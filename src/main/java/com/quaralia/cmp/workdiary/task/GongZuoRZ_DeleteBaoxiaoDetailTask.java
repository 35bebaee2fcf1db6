/*
 * Deletes one expense detail by sending the diary record guid and the expense row guid from params
 * to the remote method in methodName, and returns the start() result.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--删除报销信息
 *
 */
public class GongZuoRZ_DeleteBaoxiaoDetailTask extends BaseRequestor
{
    public Map<String, Object> params;

    @Override
    public Object execute() {
        String RZRowGuid = params.get("RZRowGuid").toString();
        // Both guids are required; they are forwarded as given, with no check here that the
        // expense row belongs to the record.
        String FYRowGuid = params.get("FYRowGuid").toString();
        String methodName = "GongZuoRZ_DeleteBaoxiaoDetail";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
                methodName, namespace);
        webServiceUtilDAL.addProperty("RZRowGuid", RZRowGuid);
        webServiceUtilDAL.addProperty("FYRowGuid", FYRowGuid);
        return webServiceUtilDAL.start();
    }

}
