/*
 * Plain holder for one budget the user can link to.
 */
package com.quaralia.cmp.workdiary.model;

/**
 * 可关联的预算（GongZuoRZ_GetBudgetInfo 的 Items 行）。
 */
public class BudgetInfoModel {

	public String BudgetGuid;
	public String BudgetDetailGuid;
	public String BudgetName;
	public String GrantGuid;
	public String ProjectGuid;
	public String ProjectName;
}
