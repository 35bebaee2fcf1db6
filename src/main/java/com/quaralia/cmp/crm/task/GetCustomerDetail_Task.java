/*
 * Looks up one customer through the GetCustomerDetail web service, sending the customer GUID and
 * token. The dtCustomer section of a validated reply is mapped onto CrmInfoModel objects, and any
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

public class GetCustomerDetail_Task extends BaseRequestor {

	/**
	 * Customer GUID sent as CusGuid; assign it before execute.
	 */
	public String CusGuid;

	@Override
	public Object execute() {

		ArrayList<CrmInfoModel> list=null;
		String result="";
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "GetCustomerDetail", crmNS);
		webdal.addProperty("CusGuid", CusGuid);
		webdal.addProperty("Token",Token);
		result=webdal.start();

		if (CMP_CRM_Action.validateXML(result)) {
			// Extraction is keyed on the exact lowercase name dtCustomer.
			String dtAction=StringHelp.getXMLAttOut(result, "dtCustomer");
			list=(ArrayList<CrmInfoModel>) XMLUtil.DomAnalysisCommon(dtAction, CrmInfoModel.class);
		}
		return list;
	}

}
