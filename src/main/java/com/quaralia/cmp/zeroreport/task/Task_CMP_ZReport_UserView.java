/*
 * Asks the zero-report web service, through its ZReport_UserView method, for the current user's
 * reports between StartDate and EndDate, and parses the ReportList element of the reply into
 * ZReport_UserView_Model objects. Callers set both dates before execute runs, while the service
 * URL, namespace, token and user GUID come from CMPZeroReportAction.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.cmp.zeroreport.model.ZReport_UserView_Model;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;

/**
 * 获取用户在指定时间段内的汇报记录
 */
public class Task_CMP_ZReport_UserView extends BaseRequestor
{
    public String EndDate; // 结束日期

    public String StartDate; // 开始日期

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        String serviceNameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
        String validateData = CMPZeroReportAction.getToken();
        String userGuid = CMPZeroReportAction.getEpointZeroReportUserGuid();
        // 调用webservice，获取返回内容
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(serviceURL, "ZReport_UserView", serviceNameSpace);
        webservice.addProperty("ValidateData", validateData);
        // IsShowContent is fixed at 1, and the dates are placed unchanged, so a null field becomes
        // the text null inside the XML.
        webservice.addProperty("ParasXml", String
                .format("<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><StartDate>%s</StartDate>"
                        + "<EndDate>%s</EndDate><IsShowContent>1</IsShowContent></paras>", userGuid, StartDate,
                        EndDate));
        // 得到访问结果
        String resultXML = webservice.start();
        // A null reply is returned as null before any parsing is tried.
        if (resultXML == null) {
            return null;
        }
        // XML解析
        String body = StringHelp.getXMLAttOut(resultXML, "ReportList");
        return XMLUtil.DomAnalysis(body, ZReport_UserView_Model.class);
    }
}
