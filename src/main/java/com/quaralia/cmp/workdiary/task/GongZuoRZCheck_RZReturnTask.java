/*
 * Sends a return of a checked diary through the remote method in methodName: six values from
 * params and the namespace are packed into a WebServiceUtilDAL request, and the result of start()
 * is returned.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--检查退回
 *
 */
public class GongZuoRZCheck_RZReturnTask extends BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {
        String RZDate = params.get("RZDate").toString();
        String CheckedUserGuid = params.get("CheckedUserGuid").toString();
        // RtnReason is passed as given, so an empty string still goes out, but a missing key
        // throws at toString before any request is built.
        String RtnReason = params.get("RtnReason").toString();
        String CurrentUserName = params.get("CurrentUserName").toString();
        String CurrentUserGuid = params.get("CurrentUserGuid").toString();
        String CurrentOuGuid = params.get("CurrentOuGuid").toString();

        String methodName = "GongZuoRZCheck_RZReturn";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(
                url, methodName, namespace);
        // Each property keeps the same name as the params key it was read from.
        webServiceUtilDAL.addProperty("RZDate", RZDate);
        webServiceUtilDAL.addProperty("CheckedUserGuid", CheckedUserGuid);
        webServiceUtilDAL.addProperty("RtnReason", RtnReason);
        webServiceUtilDAL.addProperty("CurrentUserName", CurrentUserName);
        webServiceUtilDAL.addProperty("CurrentUserGuid", CurrentUserGuid);
        webServiceUtilDAL.addProperty("CurrentOuGuid", CurrentOuGuid);
        return webServiceUtilDAL.start();
    }

}
