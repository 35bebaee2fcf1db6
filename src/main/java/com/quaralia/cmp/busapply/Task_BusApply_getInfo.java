/*
 * Background task that fetches a vehicle request's details. execute calls the Vehicle_GetInfo web
 * service operation with a validation token and a gb2312-declared parameter XML holding the user
 * guid and messageItemguid, and returns the raw result.
 */
package com.quaralia.cmp.busapply;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseTask;

public class Task_BusApply_getInfo extends BaseTask {

	/**
	 * Has to be set before the task starts, because execute copies it into the MessageItemGuid
	 * element.
	 */
	public String messageItemguid;

	public Task_BusApply_getInfo(int Action_id, BaseTask.BaseTaskCallBack BaseTaskCallBack) {
		super(Action_id, BaseTaskCallBack);
	}

	@Override
	public Object execute() {

		String mValidateData = CMPZeroReportAction.getToken();
			
			String wsUrl = "http://oa.vendor.example/OAWebservice_GXH/OAWebService.asmx";

			String nameSpace = CMPZeroReportAction.getEpointZeroReportWebserviceNameSpace();
			String useGuid = CMPZeroReportAction.getEpointZeroReportUserGuid();

			String itemguid=this.messageItemguid;
			
			WebServiceUtilDAL w = new WebServiceUtilDAL(wsUrl,"Vehicle_GetInfo",nameSpace);
			// The user guid and item guid fill the two placeholders in order.
			String paraXml = String.format("<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><MessageItemGuid>%s</MessageItemGuid></paras>", useGuid,itemguid);

			w.addProperty("ValidateData", mValidateData);
			w.addProperty("ParasXml", paraXml);
			Object result = w.start();
			
			
			return result;

			
	}

}
