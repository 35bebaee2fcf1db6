/*
 * Submits a check on one diary record: nine values taken from params, plus the namespace, form a
 * WebServiceUtilDAL request to the method in methodName, and execute returns what start() yields.
 * Every key must be present in params, since each get is followed by toString with no null check.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--检查提交
 *
 */
public class GongZuoRZCheck_RZCheckTask extends BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {
        String RZRowGuid = params.get("RZRowGuid").toString();
        String CheckedUserGuid = params.get("CheckedUserGuid").toString();
        String RZDate = params.get("RZDate").toString();
        String CurrentUserName = params.get("CurrentUserName").toString();
        String CurrentUserGuid = params.get("CurrentUserGuid").toString();
        String CurrentOuGuid = params.get("CurrentOuGuid").toString();
        String PSContent = params.get("PSContent").toString();
        // DetailRowGuids and CheckWorkSJs are each passed through as a single string, without
        // being split or checked here.
        String DetailRowGuids = params.get("DetailRowGuids").toString();
        String CheckWorkSJs = params.get("CheckWorkSJs").toString();

        String namespace = params.get("namespace").toString();

        String methodName = "GongZuoRZCheck_RZCheck";
        String url = CMPKaoqinAction.getWebserviceUrl();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(
                url, methodName, namespace);
         // Unlike the two read tasks for checking, every value goes out under the same name as its
         // params key.
         webServiceUtilDAL.addProperty("RZRowGuid", RZRowGuid);
         webServiceUtilDAL.addProperty("CheckedUserGuid", CheckedUserGuid);
         webServiceUtilDAL.addProperty("RZDate", RZDate);
         webServiceUtilDAL.addProperty("CurrentUserName", CurrentUserName);
         webServiceUtilDAL.addProperty("CurrentUserGuid", CurrentUserGuid);
         webServiceUtilDAL.addProperty("CurrentOuGuid", CurrentOuGuid);
         webServiceUtilDAL.addProperty("PSContent", PSContent);
         webServiceUtilDAL.addProperty("DetailRowGuids", DetailRowGuids);
         webServiceUtilDAL.addProperty("CheckWorkSJs", CheckWorkSJs);
        return  webServiceUtilDAL.start();
    }

}
