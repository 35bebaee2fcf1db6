/*
 * Requests one page of the current user's CRM actions from Select_Action, filtered by customer
 * GUID and action name, and returns the raw reply string. The paging values are strings passed
 * straight through as PageIndex and PageSize.
 */
package com.quaralia.cmp.crm.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class Select_Action_Task extends BaseRequestor {
	public String CusGuid;
	public String ActionName;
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
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "Select_Action", crmNS);
		// The owner filter is always the logged-in user; no field lets a caller query another
		// user's actions.
		webdal.addProperty("BelongUserGuid", MOABaseInfo.getUserGuid());
		webdal.addProperty("CusGuid", this.CusGuid);
		webdal.addProperty("ActionName", this.ActionName);
		webdal.addProperty("PageIndex",this.CurrentPageIndex);
		webdal.addProperty("PageSize", this.PageSize);
		webdal.addProperty("Token",Token);

		return webdal.start();
	}

}
