/*
 * Asks the IM web service for the login status of the user in useridorname, which must be set
 * before the task runs. execute returns the status as a string.
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 获取用户在线状态
 */
public class GetUserLoginStatusTask extends BaseTask {

    public GetUserLoginStatusTask(int taskType, BaseTaskCallBack callBack) {
        super(taskType, callBack);
    }

    public String useridorname;

    @Override
    public Object execute() {
        String endPoint = MOABaseInfo.getIMWebserviceUrl();
        String methodName = "GetUserLoginStatus";
        String nameSpace = "urn:OpenApi";
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(endPoint, methodName, nameSpace);
        webServiceUtilDAL.addProperty("key", MOABaseInfo.getIMWebserviceKey());
        webServiceUtilDAL.addProperty("useridorname", useridorname);
        String response = webServiceUtilDAL.start();
        // The loginstatus value is read only when errorcode is 0 and the element exists.
        if (response != null && response.contains("errorcode")
                && "0".equals(StringHelp.getXMLAtt(response, "errorcode"))
                && response.contains("loginstatus")) {
            return StringHelp.getXMLAtt(response, "loginstatus");
        }
        // A null response, a nonzero errorcode or a missing loginstatus all return "0", the same
        // value returned when the service itself reports status 0.
        return "0";
    }
}
