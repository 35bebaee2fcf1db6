/*
 * Fetches the details of one CRM action. It calls the GetActionDetail web service with the action
 * GUID and session token, then parses the DtAction section of the reply into ActionDetailModel
 * objects. The result is null when CMP_CRM_Action.validateXML rejects the reply.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.ActionDetailModel;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.ArrayList;

public class GetActionDetail_Task extends BaseRequestor{

	/**
	 * GUID of the action to look up. It must be set before execute runs, because it is sent as the
	 * ActionGuid parameter.
	 */
	public String actionGuid;

	@Override
	public Object execute() {

		// Stays null unless the reply validates, so a rejected reply gives callers null rather
		// than an empty list.
		ArrayList<ActionDetailModel> list=null;
		String result="";
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "GetActionDetail", crmNS);
		webdal.addProperty("ActionGuid", actionGuid);
		webdal.addProperty("Token",Token);
		result=webdal.start();

		if (CMP_CRM_Action.validateXML(result)) {
			// Only the text pulled from the DtAction element is parsed.
			String dtAction=StringHelp.getXMLAttOut(result, "DtAction");
			list=(ArrayList<ActionDetailModel>) XMLUtil.DomAnalysisCommon(dtAction, ActionDetailModel.class);
		}
		return list;
	}

}
