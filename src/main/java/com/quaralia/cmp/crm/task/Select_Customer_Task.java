/*
 * Requests one page of the current user's CRM customers from Select_Customer, filtered by customer
 * GUID and name, and returns the raw reply string. The paging values are strings passed through as
 * PageIndex and PageSize.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class Select_Customer_Task extends BaseRequestor {

	public String CusName;

	public String CusGuid;

	/**
	 * Page number as text, sent under the name PageIndex.
	 */
	public String CurrentPageIndex;

	public String PageSize;

	@Override
	public Object execute() {

		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "Select_Customer", crmNS);
		webdal.addProperty("CusGuid", CusGuid);
		// The owner filter is always the logged-in user; no field lets a caller change it.
		webdal.addProperty("BelongUserGuid", MOABaseInfo.getUserGuid());
		webdal.addProperty("CusName", CusName);
		webdal.addProperty("PageIndex", CurrentPageIndex);
		webdal.addProperty("PageSize", PageSize);
		webdal.addProperty("Token",Token);
		return webdal.start();
	}

}
