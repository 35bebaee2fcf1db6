/*
 * Plain holder for one expense line in a diary, with its budget and project links.
 */
package com.quaralia.cmp.workdiary.model;

/**
 * 日志中的一条费用（当日费用，GongZuoRZ_GetBaoxiaoDetail 的 Items 行、审核详情的 BXItems 行）。
 */
public class DRFYListModel {

	public String FYRowGuid;
	public String BudgetName;
	/** 报销类别名称 */
	public String BXType;
	public String BXTypeCode;
	public String BXMoney;
	/** 发生地名称 */
	public String FaShengDi;
	public String FaShengDiCode;
	public String Remarks;
	/** 公里数 */
	public String KMnum;
	public String BudgetGuid;
	public String BudgetDetailGuid;
	public String BudgetGrantGuid;
	public String BudgetProjectGuid;
}
