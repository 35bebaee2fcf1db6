package com.quaralia.cmp.workdiary.model;

/**
 * 工作日志的一天：填写主界面的周记录（GongZuoRZ_GetMainPageInfo 的 Items 行），
 * 以及审核时可审核人员的一行（GongZuoRZCheck_GetCanCheckUserList 的 Items 行）。
 */
public class WorkLogModel {

	// 周记录
	/** 日志状态，如 已填、退回、已审、评审结果 */
	public String RZStatus;
	public String RZRowGuid;
	/** 当天人员状态：出差、旅游、请假、调休 */
	public String RZPerson;

	// 可审核人员
	public String UserGuid;
	public String UserName;
	public String RZGuid;
	/** "1"未审核 "2"已审核 "3"未填写 */
	public String IsCheck;
	/** 人员分组 sq/bm/xm，对应人员审核页的三个分栏 */
	public String Flag;
}
