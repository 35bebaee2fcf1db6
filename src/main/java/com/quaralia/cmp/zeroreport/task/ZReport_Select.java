/*
 * Retrieves one zero report by GUID through the service's ZReport_Select method and returns the
 * raw reply XML instead of parsing it into a model. A reply counts only when it contains the
 * nested element path that leads to a report's RowGuid; anything else yields null.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;

/**
 * 查询指定零汇报内容
 */
public class ZReport_Select extends BaseRequestor
{
    public String rowguid; // 零汇报业务GUID

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        String serviceNameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
        String validateData = CMPZeroReportAction.getToken();
        // 调用webservice，获取返回内容
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(serviceURL, "ZReport_Select", serviceNameSpace);
        webservice.addProperty("ValidateData", validateData);
        webservice
                .addProperty("ParasXml",
                        String.format(
                                "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><RowGuid>%s</RowGuid></paras>",
                                rowguid));
        // 得到访问结果
        String resultXML = webservice.start();
        // 验证XML数据
        if (resultXML == null)
        {
            // Turning a null reply into an empty string lets the contains check below run safely
            // and fall through to null.
            resultXML = "";
        }
        String key = "<EpointDataBody><DATA><UserArea><Report><RowGuid>";
        if (resultXML.contains(key))
        {
            return resultXML;
        }
        return null;
    }
}
