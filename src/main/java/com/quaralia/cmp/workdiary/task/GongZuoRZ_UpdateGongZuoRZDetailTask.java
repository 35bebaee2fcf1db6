/*
 * Builds a call to the web-service operation GongZuoRZ_UpdateRZDetail from fourteen entries of
 * params and returns the object start() produces. The caller fills params before execute(). The
 * values are read, turned into strings and added as properties in the same order, and the
 * "namespace" entry only picks the service namespace.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

public class GongZuoRZ_UpdateGongZuoRZDetailTask extends BaseRequestor{
	
	public Map<String, Object> params;

	@Override
	public Object execute() {

			// Any key absent from params yields null, and toString() on it throws a
			// NullPointerException, so the call is never started.
			String RZDetailRowGuid=params.get("RZDetailRowGuid").toString();
			String ContentType=params.get("ContentType").toString();
			String GZDWorkType=params.get("GZDWorkType").toString();
			String ProjectGuid=params.get("ProjectGuid").toString();
			String XiangMuMC=params.get("XiangMuMC").toString();
			String MissionGuid=params.get("MissionGuid").toString();
			String MissionName=params.get("MissionName").toString();
			String GongZuoSJ=params.get("GongZuoSJ").toString();
			String ExtraWorkSJ=params.get("ExtraWorkSJ").toString();
			// CompletePercent, GongZuoSJ and ExtraWorkSJ stay strings; no numeric parsing or range
			// check happens in this task.
			String CompletePercent=params.get("CompletePercent").toString();
			String IsPrivateWork=params.get("IsPrivateWork").toString();
			String GongZuoNR=params.get("GongZuoNR").toString();
			String UserGuid=params.get("UserGuid").toString();
			String UserName=params.get("UserName").toString();
			String servicesns=params.get("namespace").toString();
			String webservice=CMPKaoqinAction.getWebserviceUrl();
			WebServiceUtilDAL iAndroidServiceProxy = new WebServiceUtilDAL(
					webservice,"GongZuoRZ_UpdateRZDetail",servicesns);
			iAndroidServiceProxy.addProperty("RZDetailRowGuid", RZDetailRowGuid);
			iAndroidServiceProxy.addProperty("ContentType", ContentType);
			iAndroidServiceProxy.addProperty("GZDWorkType", GZDWorkType);
			iAndroidServiceProxy.addProperty("ProjectGuid", ProjectGuid);
			iAndroidServiceProxy.addProperty("XiangMuMC", XiangMuMC);
			iAndroidServiceProxy.addProperty("MissionGuid", MissionGuid);
			iAndroidServiceProxy.addProperty("MissionName", MissionName);
			iAndroidServiceProxy.addProperty("GongZuoSJ", GongZuoSJ);
			iAndroidServiceProxy.addProperty("ExtraWorkSJ", ExtraWorkSJ);
			iAndroidServiceProxy.addProperty("CompletePercent", CompletePercent);
			iAndroidServiceProxy.addProperty("IsPrivateWork", IsPrivateWork);
			iAndroidServiceProxy.addProperty("GongZuoNR", GongZuoNR);
			iAndroidServiceProxy.addProperty("UserGuid", UserGuid);
			iAndroidServiceProxy.addProperty("UserName", UserName);
			// The result is returned without inspection; interpreting it is left to the caller.
			Object r = iAndroidServiceProxy.start();
			
		return r;
	}
	
}
