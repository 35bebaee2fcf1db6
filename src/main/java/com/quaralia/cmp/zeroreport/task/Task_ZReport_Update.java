/*
 * Rewrites the content, zero-report flag and status of one existing report through the service's
 * ZReport_Update method. The task returns Boolean true when CMPZeroReportAction.validateXML
 * accepts the reply and null otherwise, never false.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;

/**
 * 更新零汇报记录内容
 */
public class Task_ZReport_Update extends BaseRequestor
{
    public String content; // 工作内容

    public String isZeroReport; // 是否零汇报

    public String rowguid; // 零汇报业务guid

    public String status; // 汇报状态

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        String serviceNameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
        String validateData = CMPZeroReportAction.getToken();
        // The content field itself is overwritten with the converted text, so running the same
        // instance twice passes the already converted text through XMLSwitched again.
        content = StringHelp.XMLSwitched(content);
        // 调用webservice，获取返回内容
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(serviceURL, "ZReport_Update", serviceNameSpace);
        webservice.addProperty("ValidateData", validateData);
        // isZeroReport travels under the element name IsNullProblem, and rowguid, isZeroReport and
        // status are inserted as given, so a null field appears as the text null.
        webservice
                .addProperty(
                        "ParasXml",
                        String.format(
                                "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><RowGuid>%s</RowGuid><Content>%s</Content>"
                                        + "<IsNullProblem>%s</IsNullProblem><Status>%s</Status></paras>", rowguid,
                                content, isZeroReport, status));
        String resultXML = webservice.start();
        return CMPZeroReportAction.validateXML(resultXML) ? true : null;
    }
}
