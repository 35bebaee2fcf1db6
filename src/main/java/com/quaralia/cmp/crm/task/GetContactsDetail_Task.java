/*
 * Looks up one contact through the GetContactDetail web service, sending the contact GUID and
 * token. The dtContact section of a validated reply is mapped onto CrmInfoModel objects, and any
 * other reply yields null.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.ArrayList;

public class GetContactsDetail_Task extends BaseRequestor {

	/**
	 * Contact GUID sent as ContactGuid; assign it before execute.
	 */
	public String ContactGuid;

	@Override
	public Object execute() {
		ArrayList<CrmInfoModel> list=null;
		String result="";
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "GetContactDetail", crmNS);
		webdal.addProperty("ContactGuid", ContactGuid);
		webdal.addProperty("Token",Token);
		result=webdal.start();
		if (CMP_CRM_Action.validateXML(result)) {
			// The element name here starts with a lowercase dt, unlike DtAction in the action
			// lookup, and extraction is keyed on this exact name.
			String dtAction=StringHelp.getXMLAttOut(result, "dtContact");
			list=(ArrayList<CrmInfoModel>) XMLUtil.DomAnalysisCommon(dtAction, CrmInfoModel.class);
		}
		return list;
	}

}
