/*
 * Reads RZRowGuid, UserGuid and RZDate from params, adds them as properties of a call to the
 * web-service operation GetInfoDetailByUserGuid_RZRowGuid and returns start()'s result unchanged.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

public class RZCheck_GetRZDetailTask extends BaseRequestor{
	
	public Map<String, Object> params;

	@Override
	public Object execute() {

			// All four keys, including "namespace", must be in params, or toString() on a null
			// value throws a NullPointerException.
			String RZRowGuid=params.get("RZRowGuid").toString();
			String UserGuid=params.get("UserGuid").toString();
			String RZDate=params.get("RZDate").toString();
			String servicesns=params.get("namespace").toString();
			
			String webservice=CMPKaoqinAction.getWebserviceUrl();
			WebServiceUtilDAL iAndroidServiceProxy = new WebServiceUtilDAL(
					webservice,"GetInfoDetailByUserGuid_RZRowGuid",servicesns);
			iAndroidServiceProxy.addProperty("RZRowGuid", RZRowGuid);
			iAndroidServiceProxy.addProperty("UserGuid", UserGuid);
			iAndroidServiceProxy.addProperty("RZDate", RZDate);
			Object r = iAndroidServiceProxy.start();
			
			return r;
	}
}
