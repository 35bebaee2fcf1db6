/*
 * Collects the current user's attendance records over several days. It calls
 * GetWorkAttendanceRecord once for each entry in dates, sending the user GUID from MOABaseInfo and
 * the token. The dtAttendance section of each validated reply is parsed and appended in date
 * order. The result is all-or-nothing: any rejected reply or null parse makes execute return null
 * and discards the records already gathered.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.AttendanceRecordModel;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.ArrayList;
import java.util.List;

public class GetWorkAttendanceRecord_Task extends BaseRequestor{

	/**
	 * Date strings sent one at a time as the dt parameter; set them before execute. An empty array
	 * makes no calls and returns an empty list.
	 */
	public String[] dates;
	
	@Override
	public Object execute() {
		
		List<AttendanceRecordModel> list=null;
		String result="";
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		String userGuid=MOABaseInfo.getUserGuid();
		// Starts empty so that a fully successful run returns the records in the order of dates.
		// For example, dates {d1, d2} returning 3 and 2 records gives 5 records, with d1's first.
		list=new ArrayList<AttendanceRecordModel>();
		
		for (int i = 0; i < dates.length; i++) {
			
			WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "GetWorkAttendanceRecord", crmNS);
			webdal.addProperty("UserGuid", userGuid);
			webdal.addProperty("dt", dates[i]);
			webdal.addProperty("Token",Token);
			result = webdal.start();
			if (CMP_CRM_Action.validateXML(result)) {
				String dtAction=StringHelp.getXMLAttOut(result, "dtAttendance");
				ArrayList<AttendanceRecordModel>  tempList=(ArrayList<AttendanceRecordModel>) XMLUtil.DomAnalysisCommon(dtAction, AttendanceRecordModel.class);
				// A null parse aborts the whole run rather than skipping that day.
				if (tempList==null) {
					return null;
				}
				
				list.addAll(tempList);
			}else {
				// A reply that fails validation also aborts the whole run.
				return null;
			}
		}
		
		return list;
	}

}
