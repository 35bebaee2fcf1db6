/*
 * Asks the service's ZReport_UpdateStatus method to change the status of one report for the
 * current user. Only the report GUID and the user GUID from CMPZeroReportAction are sent; the
 * request carries no status value. The task returns true when CMPZeroReportAction.validateXML
 * accepts the reply, and null otherwise.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;

/**
 * 更新零汇报状态
 */
public class Task_ZReport_UpdateStatus extends BaseRequestor
{
    public String rowguid; // 零汇报业务GUID

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        String serviceNameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
        String validateData = CMPZeroReportAction.getToken();
        String userGuid = CMPZeroReportAction.getEpointZeroReportUserGuid();
        // 调用webservice，获取返回内容
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(serviceURL, "ZReport_UpdateStatus", serviceNameSpace);
        webservice.addProperty("ValidateData", validateData);
        webservice.addProperty(
                "ParasXml",
                String.format(
                        "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><RowGuid>%s</RowGuid><UserGuid>%s</UserGuid></paras>",
                        rowguid, userGuid));
        String resultXML = webservice.start();
        // Failure is reported as null, not false, in the same way as Task_ZReport_Update.
        return CMPZeroReportAction.validateXML(resultXML) ? true : null;
    }
}
