/*
 * Submits a new trip plan to the AddBusinessTripPlan web service. The caller fills the public
 * fields and starts the task; execute sends them along with the current user's display name, user
 * guid and OU guid, plus empty IsLate and RowGuid values, and turns the reply into a
 * BSResultModel. It reports success only when the reply's Result attribute is "true"; otherwise it
 * carries the Alert text, and a null reply gives a fixed failure message.
 */
package com.quaralia.cmp.tripplan.task;

import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.cmp.tripplan.model.BSResultModel;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class Task_AddTripPlan extends BaseRequestor
{
    public String StartTime;
    /**
     * The field name is also used as the service parameter name, so both must stay in step with
     * the service.
     */
    public String EndTimte;
    public String WorkContent;
    public String Area;
    public String Address;
    public String AddPlanTime;
    public String StartTimeHour;
    public String EndTimeHour;
    public String TripPartners;
    public String IsSelfBTraveling;
    public String IsUseCar;
    public String TripPartnersGuid;

    @Override
    public Object execute()
    {
        String wsURL = CMPKaoqinAction.getWebserviceUrl();
        String method = "AddBusinessTripPlan";
        WebServiceUtilDAL util = new WebServiceUtilDAL(wsURL, method, "http://tempuri.org/");
        util.addProperty("StartTime", StartTime);
        util.addProperty("EndTimte", EndTimte);
        // The work content and display name are passed through StringHelp.XMLSwitched before being
        // placed in the request.
        util.addProperty("WorkContent", StringHelp.XMLSwitched(WorkContent));
        util.addProperty("AddPlanTime", AddPlanTime);
        util.addProperty("dispName", StringHelp.XMLSwitched(MOABaseInfo.getUserDisplayName()));
        util.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        util.addProperty("Address", Address);
        util.addProperty("StartTimeHour", StartTimeHour);
        util.addProperty("EndTimeHour", EndTimeHour);
        util.addProperty("IsLate", "");
        util.addProperty("IsSelfBTraveling", IsSelfBTraveling);
        util.addProperty("IsUseCar", IsUseCar);
        util.addProperty("OuGuid", MOABaseInfo.getOUGuid());
        util.addProperty("Area", Area);
        util.addProperty("TripPartners", TripPartners);
        util.addProperty("TripPartnersGuid", TripPartnersGuid);
        util.addProperty("RowGuid", "");
        
        // Returns the raw reply string, or null, which maps to the 添加失败 result below.
        String data = util.start();
        if (data != null)
        {
            String result = StringHelp.getXMLAtt(data, "Result");
            // Only the exact string "true" counts as success; a Result of "false" or "True" takes
            // the failure branch with the server's Alert text.
            if (result.equals("true"))
            {
                return new BSResultModel(true, "");
            }
            else
            {
                String message = StringHelp.getXMLAtt(data, "Alert");
                return new BSResultModel(false,message);
            }
        }
        else
        {
            return new BSResultModel(false, "添加失败");
        }
    }

}
