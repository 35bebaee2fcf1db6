/*
 * Fetches the trip plans for one date from the SelectBusinessTripPlan web service, sending dateStr
 * as the "dt" parameter. It parses the reply's <Items> block into a list of Model_Trip. It returns
 * null when the reply is null or has no <Items> tag, and the list screen treats that as no data.
 */
package com.quaralia.cmp.tripplan.task;

import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.cmp.tripplan.model.Model_Trip;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;

import java.util.List;

/**
 * 
 * 获取出差列表任务类
 * 
 *
 */
public class Task_GetTripPlanList extends BaseRequestor
{
    /**
     * Must be set before the task starts, because execute reads it when building the request.
     */
    public String dateStr;

    @Override
    public Object execute()
    {
        String wsURL = CMPKaoqinAction.getWebserviceUrl();
        String method = "SelectBusinessTripPlan";
        WebServiceUtilDAL util = new WebServiceUtilDAL(wsURL, method, "http://tempuri.org/");
        util.addProperty("dt", dateStr);

        String data = util.start();
        if (data != null && data.contains("<Items>"))
        {
            String inText = StringHelp.getAttOut(data, "Items");
            List<Model_Trip> list = XMLUtil.DomAnalysis(inText, Model_Trip.class);
           
            return list;
        }

        return null;
    }
}
