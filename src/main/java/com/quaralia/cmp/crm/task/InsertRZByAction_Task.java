/*
 * Sends one action GUID and the current user GUID to the InsertRZByAction web service. The reply
 * is reduced to a Boolean: true when CMP_CRM_Action.validateXML accepts it, false otherwise.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class InsertRZByAction_Task extends BaseRequestor {
	/**
	 * Action GUID sent as ActionGuid; set it before execute.
	 */
	public String ActionGuid;

	@Override
	public Object execute() {
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "InsertRZByAction", crmNS);
		webdal.addProperty("ActionGuid", ActionGuid);
		webdal.addProperty("UserGuid",MOABaseInfo.getUserGuid());
		webdal.addProperty("Token",Token);
		String result="";
		result=webdal.start();
		if (CMP_CRM_Action.validateXML(result)) {
			// The Object return autoboxes to Boolean, so callers cast the result to Boolean, not
			// String.
			return true;
		}
		return false;
	}

}
