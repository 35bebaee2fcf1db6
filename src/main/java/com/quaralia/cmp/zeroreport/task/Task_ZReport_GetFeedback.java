/*
 * Fetches the feedback recorded against one zero report through the service's GetFeedback method
 * and parses the FeedBackList element of the reply into ZReport_FeedBack_Model objects. Only
 * rowguid needs setting; it is sent as ReportGuid, the same element Task_ZReport_AddFeedBack uses
 * to attach feedback to a report.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.cmp.zeroreport.model.ZReport_FeedBack_Model;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;

/**
 * 查询指定汇报的反馈情况
 */
public class Task_ZReport_GetFeedback extends BaseRequestor
{
    public String rowguid; // 零汇报业务GUID

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        String serviceNameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
        String validateData = CMPZeroReportAction.getToken();
        // 调用webservice，获取返回内容
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(serviceURL, "GetFeedback", serviceNameSpace);
        webservice.addProperty("ValidateData", validateData);
        webservice
                .addProperty("ParasXml",
                        String.format(
                                "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><ReportGuid>%s</ReportGuid></paras>",
                                rowguid));
        // 得到访问结果
        String resultXML = webservice.start();
        // A null reply returns null without parsing; any non-null reply is handed to StringHelp
        // and XMLUtil even if it lacks FeedBackList.
        if (resultXML == null)
        {
            return null;
        }
        // XML解析
        String body = StringHelp.getXMLAttOut(resultXML, "FeedBackList");
        return XMLUtil.DomAnalysis(body, ZReport_FeedBack_Model.class);
    }
}
