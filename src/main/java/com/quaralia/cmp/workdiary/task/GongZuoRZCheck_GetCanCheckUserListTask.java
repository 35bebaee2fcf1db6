/*
 * Sends three values from params to the remote method named in methodName and returns the result
 * of start() unchanged; params must be set before execute is called.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--获取我可以检查的人员列表
 *
 */
public class GongZuoRZCheck_GetCanCheckUserListTask extends BaseRequestor
{
    public Map<String, Object> params;

    @Override
    public Object execute() {
        // The UserGuid key is sent as CheckUserGuid and OUGuid as OuGuid; a missing key makes get
        // return null, so toString throws a NullPointerException.
        String CheckUserGuid = params.get("UserGuid").toString();
        String OuGuid = params.get("OUGuid").toString();
        String RZDate = params.get("RZDate").toString();

        String methodName = "GongZuoRZCheck_GetCanCheckUserList";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(
                url, methodName, namespace);
         webServiceUtilDAL.addProperty("CheckUserGuid", CheckUserGuid);
         webServiceUtilDAL.addProperty("OuGuid", OuGuid);
         webServiceUtilDAL.addProperty("RZDate", RZDate);
        return  webServiceUtilDAL.start();
    }

}
