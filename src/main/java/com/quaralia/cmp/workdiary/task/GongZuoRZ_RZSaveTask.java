/*
 * Turns the entries of params into one call to the web-service operation GongZuoRZ_RZSubmit_Save
 * and returns the object that start() produces, unchanged. The caller fills params, then runs
 * execute(); nothing else is kept between calls.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

public class GongZuoRZ_RZSaveTask extends BaseRequestor{
	
	public Map<String, Object> params;

	@Override
	public Object execute() {

			// Every key read here must be present: a missing key gives null, and calling
			// toString() on it throws a NullPointerException before any call is built.
			String RZRowGuid=params.get("RZRowGuid").toString();
			String UserName=params.get("UserName").toString();
			String UserGuid=params.get("UserGuid").toString();
			String RZDate=params.get("RZDate").toString();
			String StartWorkTime=params.get("StartWorkTime").toString();
			String EndWorkTime=params.get("EndWorkTime").toString();
			String IsAddXinDeToBlog=params.get("IsAddXinDeToBlog").toString();
			String Experience=params.get("Experience").toString();
			String BlogTitle=params.get("BlogTitle").toString();
			// The "namespace" entry is only passed to the constructor and is not added as a
			// property.
			String servicesns=params.get("namespace").toString();
			
			String webservice=CMPKaoqinAction.getWebserviceUrl();
			WebServiceUtilDAL iAndroidServiceProxy = new WebServiceUtilDAL(
					webservice,"GongZuoRZ_RZSubmit_Save",servicesns);
			iAndroidServiceProxy.addProperty("RZRowGuid", RZRowGuid);
			iAndroidServiceProxy.addProperty("UserName", UserName);
			iAndroidServiceProxy.addProperty("UserGuid", UserGuid);
			iAndroidServiceProxy.addProperty("RZDate", RZDate);
			iAndroidServiceProxy.addProperty("StartWorkTime", StartWorkTime);
			iAndroidServiceProxy.addProperty("EndWorkTime", EndWorkTime);
			iAndroidServiceProxy.addProperty("IsAddXinDeToBlog", IsAddXinDeToBlog);
			iAndroidServiceProxy.addProperty("Experience", Experience);
			iAndroidServiceProxy.addProperty("BlogTitle", BlogTitle);
			Object response = iAndroidServiceProxy.start();
		
		return response;
	}

}
