package com.quaralia.cmp.workdiary.model;

/**
 * 审核首页一周中的一天（GongZuoRZCheck_GetCheckMainPageInfo 的 Items 行）：日期和待审核的日志数。
 */
public class WorkAuditDayModel {

	/** yyyy-MM-dd */
	public String RZDate;
	/** 未审核的日志数 */
	public String UnCheckNum;
}
