/*
 * Adds an other-kind expense to a diary record: twenty-one values plus the namespace are read from
 * params, one of them converted to an int, and all are added to a WebServiceUtilDAL request whose
 * start() result is returned. The field set overlaps the other add-expense task, sharing
 * RZRowGuid, RZDate, the user fields and the five budget values, and adds amount, place, type,
 * time, project and organisation fields.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--添加其他费用明细
 *
 */
public class GongZuoRZ_AddBaoxiaoDetail_OtherTask extends BaseRequestor {
	public Map<String, Object> params;

	@Override
	public Object execute() {
		String RZRowGuid = params.get("RZRowGuid").toString();
		String RZDate = params.get("RZDate").toString();
		String UserGuid = params.get("UserGuid").toString();
		String UserName = params.get("UserName").toString();
		String BXMoney = params.get("BXMoney").toString();
		String FaShengDi = params.get("FaShengDi").toString();
		String BXType = params.get("BXType").toString();
		String BXTime = params.get("BXTime").toString();
		String Remarks = params.get("Remarks").toString();
		String ZhaoDaiDX = params.get("ZhaoDaiDX").toString();
		String XiangMuMC = params.get("XiangMuMC").toString();
		String ProjectGuid = params.get("ProjectGuid").toString();
		// KMnum is the only value parsed before sending: Integer.parseInt turns "12" into 12,
		// while "12.5", "" or a value beyond the int range throws NumberFormatException, and no
		// request is made.
		int KMnum = Integer.parseInt(params.get("KMnum").toString());
		String KeHuDQ = params.get("KeHuDQ").toString();
		String OuName = params.get("OuName").toString();
		String OuGuid = params.get("OuGuid").toString();
		String BudgetGuid = params.get("BudgetGuid").toString();
		String BudgetDetailGuid = params.get("BudgetDetailGuid").toString();
		String BudgetName = params.get("BudgetName").toString();
		String BudgetGrantGuid = params.get("BudgetGrantGuid").toString();
		String BudgetProjectGuid = params.get("BudgetProjectGuid").toString();

		String methodName = "GongZuoRZ_AddBaoxiaoDetail_Other";
		String url = CMPKaoqinAction.getWebserviceUrl();
		// All reads happen before the request is built, so one missing key stops execute before
		// anything is sent.
		String namespace = params.get("namespace").toString();
		WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
				methodName, namespace);
		webServiceUtilDAL.addProperty("RZRowGuid", RZRowGuid);
		webServiceUtilDAL.addProperty("RZDate", RZDate);
		webServiceUtilDAL.addProperty("UserGuid", UserGuid);
		webServiceUtilDAL.addProperty("UserName", UserName);
		// BXMoney stays a string, so no numeric check is applied to the amount, unlike KMnum.
		webServiceUtilDAL.addProperty("BXMoney", BXMoney);
		webServiceUtilDAL.addProperty("FaShengDi", FaShengDi);
		webServiceUtilDAL.addProperty("BXType", BXType);
		webServiceUtilDAL.addProperty("BXTime", BXTime);
		webServiceUtilDAL.addProperty("Remarks", Remarks);
		webServiceUtilDAL.addProperty("ZhaoDaiDX", ZhaoDaiDX);
		webServiceUtilDAL.addProperty("XiangMuMC", XiangMuMC);
		webServiceUtilDAL.addProperty("ProjectGuid", ProjectGuid);
		// KMnum is added as an int, the only non-string property among all these tasks.
		webServiceUtilDAL.addProperty("KMnum", KMnum);
		webServiceUtilDAL.addProperty("KeHuDQ", KeHuDQ);
		webServiceUtilDAL.addProperty("OuName", OuName);
		webServiceUtilDAL.addProperty("OuGuid", OuGuid);
		webServiceUtilDAL.addProperty("BudgetGuid", BudgetGuid);
		webServiceUtilDAL.addProperty("BudgetDetailGuid", BudgetDetailGuid);
		webServiceUtilDAL.addProperty("BudgetName", BudgetName);
		webServiceUtilDAL.addProperty("BudgetGrantGuid", BudgetGrantGuid);
		webServiceUtilDAL.addProperty("BudgetProjectGuid", BudgetProjectGuid);
		return webServiceUtilDAL.start();
	}

}
