/*
 * Posts a feedback entry on one zero report through the service's AddFeedBack method. execute
 * passes the feedback text through StringHelp.XMLSwitched, creates a new GUID for the feedback row
 * and sends it with the report GUID and the current user GUID in one ParasXml document. The task
 * returns the string success when CMPZeroReportAction.validateXML accepts the reply, and null
 * otherwise.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.UUID;

/**
 * 添加零汇报反馈
 */
public class Task_ZReport_AddFeedBack extends BaseRequestor
{
    public String feedBackContent; // 反馈内容

    public String rowguid; // 零汇报业务GUID

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        String serviceNameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
        String validateData = CMPZeroReportAction.getToken();
        String str_feedBackContent = StringHelp.XMLSwitched(feedBackContent);
        String userGuid = CMPZeroReportAction.getEpointZeroReportUserGuid();
        // The new random GUID becomes the feedback's own RowGuid, while rowguid is sent as
        // ReportGuid to name the report it belongs to.
        String feedBackRowguid = UUID.randomUUID().toString();
        // 调用webservice，获取返回内容
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(serviceURL, "AddFeedBack", serviceNameSpace);
        webservice.addProperty("ValidateData", validateData);
        // ATTACHList is sent empty, so this request carries text only.
        webservice
                .addProperty("ParasXml",
                        String.format(
                                "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><RowGuid>%s</RowGuid><ReportGuid>%s</ReportGuid>"
                                        + "<UserGuid>%s</UserGuid><FeedBackContent>%s</FeedBackContent><ATTACHList></ATTACHList>"
                                        + "</paras>",
                                feedBackRowguid, rowguid, userGuid, str_feedBackContent));
        String resultXML = webservice.start();
        return CMPZeroReportAction.validateXML(resultXML) ? "success" : null;
    }
}
