/*
 * Creates a CRM action through the InsertAction web service. It copies the planned and actual
 * times, locations, call data, contacts, description and state from an ActionDetailModel, and adds
 * the token. The reply string is returned without validation. The parameter list matches
 * Update_Action_Task, except that the update also sends RowGuid.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.ActionDetailModel;
import com.quaralia.frame.core.task.BaseRequestor;

public class Insert_Action_Task extends BaseRequestor {

	/**
	 * Fully populated action to insert; it must be non-null. Null fields are handed to addProperty
	 * unchanged.
	 */
	public ActionDetailModel model;

	@Override
	public Object execute() {

		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "InsertAction", crmNS);
		webdal.addProperty("ActionType", model.ActionType);
		webdal.addProperty("ActionName", model.ActionName);
		webdal.addProperty("PlanStartTime",model.PlanStartTime);
		webdal.addProperty("PlanFinishTime", model.PlanFinishTime);
		webdal.addProperty("RealStartTime", model.RealStartTime);
		webdal.addProperty("RealFinishTime", model.RealFinishTime);
		webdal.addProperty("RealStartLocation", model.RealStartLocation);
		webdal.addProperty("RealFinishLocation", model.RealFinishLocation);
		webdal.addProperty("CallStartTime", model.CallStartTime);
		webdal.addProperty("CallDuration", model.CallDuration);
		// From here on, some request names differ from the model field names: CallPhoneNumber goes
		// out as Phone, ContactNames as ContactName, and BelongUserGuid as CreateUserGuid.
		// Renaming either side changes the request.
		webdal.addProperty("Phone", model.CallPhoneNumber);
		webdal.addProperty("CallType", model.CallType);
		webdal.addProperty("ContactName", model.ContactNames);
		webdal.addProperty("Decription", model.Decription);
		// Unlike the contact and customer inserts, this task takes the creator from the model, not
		// from the logged-in user.
		webdal.addProperty("CreateUserGuid",model.BelongUserGuid);
		webdal.addProperty("Action", model.Action);
		webdal.addProperty("ActionSate", model.ActionSate);
		webdal.addProperty("CusGuid", model.CusGuid);
		webdal.addProperty("ContactGuids", model.ContactGuids);
		webdal.addProperty("Token",Token);

		return webdal.start();
	}

}
