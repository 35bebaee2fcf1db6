/*
 * Builds a call to the web-service operation GongZuoRZ_UpdateBaoxiaoDetail from params and returns
 * start()'s result unchanged. The caller fills params, then execute() reads each key, adds it as a
 * property and starts the call.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

public class GongZuoRZ_UpdateBaoxiaoDetailTask extends BaseRequestor{
	
	public Map<String, Object> params;

	@Override
	public Object execute() {

			// Each key must exist in params; a missing one makes toString() throw a
			// NullPointerException.
			String FYRowGuid=params.get("FYRowGuid").toString();
			String FaShengDi=params.get("FaShengDi").toString();
			String BXType=params.get("BXType").toString();
			String BXMoney=params.get("BXMoney").toString();
			// KMnum is the only value parsed to int and added as a number. A value such as "3"
			// works, while "" or "3.5" makes parseInt throw NumberFormatException.
			int KMnum=Integer.parseInt(params.get("KMnum").toString());
			String Remarks=params.get("Remarks").toString();
			String BudgetGuid=params.get("BudgetGuid").toString();
			String BudgetDetailGuid=params.get("BudgetDetailGuid").toString();
			String BudgetName=params.get("BudgetName").toString();
			String BudgetGrantGuid=params.get("BudgetGrantGuid").toString();
			String BudgetProjectGuid=params.get("BudgetProjectGuid").toString();
			String servicesns=params.get("namespace").toString();
			
			String webservice=CMPKaoqinAction.getWebserviceUrl();
			WebServiceUtilDAL iAndroidServiceProxy = new WebServiceUtilDAL(
					webservice,"GongZuoRZ_UpdateBaoxiaoDetail",servicesns);
			iAndroidServiceProxy.addProperty("FYRowGuid", FYRowGuid);
			iAndroidServiceProxy.addProperty("FaShengDi", FaShengDi);
			iAndroidServiceProxy.addProperty("BXType", BXType);
			// BXMoney stays a string, so no number check is done here.
			iAndroidServiceProxy.addProperty("BXMoney", BXMoney);
			iAndroidServiceProxy.addProperty("KMnum", KMnum);
			iAndroidServiceProxy.addProperty("Remarks", Remarks);
			iAndroidServiceProxy.addProperty("BudgetGuid", BudgetGuid);
			iAndroidServiceProxy.addProperty("BudgetDetailGuid", BudgetDetailGuid);
			iAndroidServiceProxy.addProperty("BudgetName", BudgetName);
			iAndroidServiceProxy.addProperty("BudgetGrantGuid", BudgetGrantGuid);
			iAndroidServiceProxy.addProperty("BudgetProjectGuid", BudgetProjectGuid);
			Object response = iAndroidServiceProxy.start();
			
		return response;
	}

}
