/*
 * Creates a CRM customer by calling InsertCRMCustomer with the type, name, contact name, mobile
 * phone, LocusID and address from a CrmInfoModel, plus the current user GUID and the token. The
 * reply string is returned as received, without the validateXML check that the detail lookups
 * apply.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class InsertCRMCustomer_Task extends BaseRequestor {

	/**
	 * Dereferenced at the first property, so it must be non-null before execute.
	 */
	public CrmInfoModel model;

	@Override
	public Object execute() {

		String result="";
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "InsertCRMCustomer", crmNS);
		webdal.addProperty("CusType", model.CusType);
		webdal.addProperty("CusName", model.CusName);
		webdal.addProperty("ContactName",model.ContactName);
		webdal.addProperty("MobilePhone", model.MobilePhone);
		webdal.addProperty("LocusID", model.LocusID);
		// The creator GUID is taken from the current session, not from the model.
		webdal.addProperty("CreateUserGuid",MOABaseInfo.getUserGuid());
		webdal.addProperty("Address", model.Address);
		webdal.addProperty("Token",Token);
		result=webdal.start();
		return result;
	}

}
