/*
 * Sends one new report to the ZReport_Insert web service. The caller sets the four public fields
 * and then starts the task; execute reads the service URL, namespace, token and user guid from
 * CMPZeroReportAction, packs everything into one ParasXml string, and returns true or null.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;

/**
 * 新增零汇报记录
 */
public class Task_ZReport_Insert extends BaseRequestor
{
    /**
     * The only field passed through StringHelp.XMLSwitched before going into the Content element.
     */
    public String content; // 工作内容

    public String date; // 汇报日期 yyyy-MM-dd

    /**
     * Sent as the IsNullProblem element.
     */
    public String isZeroReport; // 是否零汇报

    public String rowguid; // 零汇报业务guid（客户端生成，附件已按它上传）

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        String serviceNameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
        String validateData = CMPZeroReportAction.getToken();
        String userGuid = CMPZeroReportAction.getEpointZeroReportUserGuid();
        // 调用webservice，获取返回内容
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(serviceURL, "ZReport_Insert", serviceNameSpace);
        // The token from CMPZeroReportAction travels in its own ValidateData property, separate
        // from ParasXml.
        webservice.addProperty("ValidateData", validateData);
        // The date goes under RecordData, the name the list service uses for a report's date.
        webservice
                .addProperty(
                        "ParasXml",
                        String.format(
                                "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><RowGuid>%s</RowGuid><UserGuid>%s</UserGuid>"
                                        + "<RecordData>%s</RecordData><Content>%s</Content><IsNullProblem>%s</IsNullProblem></paras>",
                                rowguid, userGuid, date, StringHelp.XMLSwitched(content), isZeroReport));
        String resultXML = webservice.start();
        // true when validateXML accepts the reply, null otherwise.
        return CMPZeroReportAction.validateXML(resultXML) ? true : null;
    }
}
