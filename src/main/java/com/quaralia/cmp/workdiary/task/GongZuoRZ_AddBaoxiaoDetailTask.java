/*
 * Adds an expense detail to a diary record by copying twenty-five values from params into a
 * WebServiceUtilDAL request for the remote method in methodName, then returning the result of
 * start(). Nothing is parsed or validated here: every value, including flags and money amounts, is
 * sent as the string form of whatever object the caller stored. Because every read ends in
 * toString, params must hold all twenty-five keys plus namespace, even for parts of the form left
 * unused.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--添加报销明细
 *
 */
public class GongZuoRZ_AddBaoxiaoDetailTask extends BaseRequestor{
	public Map<String, Object> params;

	@Override
	public Object execute() {
		String RZRowGuid = params.get("RZRowGuid").toString();
		String RZDate = params.get("RZDate").toString();
		String UserGuid = params.get("UserGuid").toString();
		String UserName = params.get("UserName").toString();
		String ChuChaiSJ = params.get("ChuChaiSJ").toString();
		// The IsNeed* and IsLuTuMoney flags go out as toString text, so a Boolean stored in params
		// arrives as true or false, while a String is sent exactly as stored.
		String IsNeedWCMoney = params.get("IsNeedWCMoney").toString();
		String WCBeiZhu = params.get("WCBeiZhu").toString();
		String IsNeedZSMoney = params.get("IsNeedZSMoney").toString();
		String ZSBeiZhu = params.get("ZSBeiZhu").toString();
		String ZSFaShengDi = params.get("ZSFaShengDi").toString();
		String IsLuTuMoney = params.get("IsLuTuMoney").toString();
		String IsNeedBCAM = params.get("IsNeedBCAM").toString();
		// The four AM fields and the four PM fields are sent separately, with no check here that
		// they agree with each other.
		String AMUserNames = params.get("AMUserNames").toString();
		String AMUserGuids = params.get("AMUserGuids").toString();
		String AMCustomers = params.get("AMCustomers").toString();
		String AMMoney = params.get("AMMoney").toString();
		String PMUserNames = params.get("PMUserNames").toString();
		String PMUserGuids = params.get("PMUserGuids").toString();
		String PMCustomers = params.get("PMCustomers").toString();
		String PMMoney = params.get("PMMoney").toString();
		// The five Budget* values are read last and sent last; the other add-expense task sends
		// the same set.
		String BudgetGuid = params.get("BudgetGuid").toString();
		String BudgetDetailGuid = params.get("BudgetDetailGuid").toString();
		String BudgetName = params.get("BudgetName").toString();
		String BudgetGrantGuid = params.get("BudgetGrantGuid").toString();
		String BudgetProjectGuid = params.get("BudgetProjectGuid").toString();

		// The remote method name differs from the class name, so renaming one does not change the
		// other.
		String methodName = "GongZuoRZ_AddBaoxiaoDetail_V2";
		String url = CMPKaoqinAction.getWebserviceUrl();
		String namespace = params.get("namespace").toString();
		WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
				methodName, namespace);
		webServiceUtilDAL.addProperty("RZRowGuid", RZRowGuid);
		webServiceUtilDAL.addProperty("RZDate", RZDate);
	    webServiceUtilDAL.addProperty("UserGuid", UserGuid);
	    webServiceUtilDAL.addProperty("UserName", UserName);
	    webServiceUtilDAL.addProperty("ChuChaiSJ", ChuChaiSJ);
	    webServiceUtilDAL.addProperty("IsNeedWCMoney", IsNeedWCMoney);
	    webServiceUtilDAL.addProperty("WCBeiZhu", WCBeiZhu);
	    webServiceUtilDAL.addProperty("IsNeedZSMoney", IsNeedZSMoney);
	    webServiceUtilDAL.addProperty("ZSBeiZhu", ZSBeiZhu);
	    webServiceUtilDAL.addProperty("ZSFaShengDi", ZSFaShengDi);
	    webServiceUtilDAL.addProperty("IsLuTuMoney", IsLuTuMoney);
	    webServiceUtilDAL.addProperty("IsNeedBCAM", IsNeedBCAM);
	    webServiceUtilDAL.addProperty("AMUserNames", AMUserNames);
	    webServiceUtilDAL.addProperty("AMUserGuids", AMUserGuids);
	    webServiceUtilDAL.addProperty("AMCustomers", AMCustomers);
	    webServiceUtilDAL.addProperty("AMMoney", AMMoney);
	    webServiceUtilDAL.addProperty("PMUserNames", PMUserNames);
	    webServiceUtilDAL.addProperty("PMUserGuids", PMUserGuids);
	    webServiceUtilDAL.addProperty("PMCustomers", PMCustomers);
	    webServiceUtilDAL.addProperty("PMMoney", PMMoney);
	    webServiceUtilDAL.addProperty("BudgetGuid", BudgetGuid);
	    webServiceUtilDAL.addProperty("BudgetDetailGuid", BudgetDetailGuid);
	    webServiceUtilDAL.addProperty("BudgetName", BudgetName);
	    webServiceUtilDAL.addProperty("BudgetGrantGuid", BudgetGrantGuid);
	    webServiceUtilDAL.addProperty("BudgetProjectGuid", BudgetProjectGuid);
		return webServiceUtilDAL.start();
	}

}
