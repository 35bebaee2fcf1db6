/*
 * Deletes one diary detail row by sending its guid from params to the remote method in methodName
 * and returning the start() result.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--删除日志和加班信息
 *
 */
public class GongZuoRZ_DeleteRZDetailTask extends
        BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {

        // Only RZDetailRowGuid and namespace are read, so other keys in params are ignored; if
        // either is missing, toString throws.
        String RZDetailRowGuid = params.get("RZDetailRowGuid").toString();
        String namespace = params.get("namespace").toString();

        String methodName = "GongZuoRZ_DeleteRZDetail";
        String url = CMPKaoqinAction.getWebserviceUrl();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(
                url, methodName, namespace);
        webServiceUtilDAL
                .addProperty("RZDetailRowGuid", RZDetailRowGuid);
        return webServiceUtilDAL.start();
    }

}
