/*
 * Creates a CRM contact under a customer by calling InsertCRMContact. It sends the name, sex and
 * phone fields of a CrmInfoModel, the customer GUID, the logged-in user as creator and the token.
 * The raw reply string is returned without validation, for the caller to interpret.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class InsertCRMContact_Task extends BaseRequestor{

	/**
	 * Source of the contact fields. It is dereferenced directly in execute, so it must be
	 * non-null.
	 */
	public CrmInfoModel model;
	
	/**
	 * GUID of the customer the new contact is attached to.
	 */
	public String CustomerGuid;
	
	@Override
	public Object execute() {
		
		String result="";
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "InsertCRMContact", crmNS);
		webdal.addProperty("UserName", model.UserName);
		webdal.addProperty("Sex", model.Sex);
		webdal.addProperty("Tel",model.Tel);
		// The creator always comes from the logged-in user, not from the model.
		webdal.addProperty("CreateByGuid",MOABaseInfo.getUserGuid());
		webdal.addProperty("Mobilephone1", model.Mobilephone1);
		webdal.addProperty("Mobilephone2", model.Mobilephone2);
		webdal.addProperty("CustomerGuid", CustomerGuid);
		webdal.addProperty("Token",Token);
		result=webdal.start();
		return result;
	}

}
