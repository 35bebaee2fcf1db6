/*
 * Plain holder for one work entry in a diary: type, project, task, hours and flags.
 */
package com.quaralia.cmp.workdiary.model;

/**
 * 日志中的一条工作内容（GongZuoRZDetails 的行）。
 */
public class WorkListModel {

	/**
	 * Guid of this entry within the diary.
	 */
	public String RZDetailRowGuid;
	/** 工作类型码值（业务/学习/管理） */
	public String ContentType;
	/** 类别明细码值 */
	public String GZDWorkType;
	public String GZDWorkTypeName;
	public String ProjectGuid;
	public String ProjectName;
	public String MissionGuid;
	public String MissionName;
	/** 工作时间（小时） */
	public String GongZuoSJ;
	/** 完成比例 0..100 */
	public String CompletePercent;
	public String GongZuoNR;
	/** "1"表示勾选了“是否保密”（cb_sfbm） */
	public String IsPrivateWork;
	/** "1"加班 */
	public String IsExtraWork;
	/** 审核认定的工作时间 */
	public String CheckWorkSJ;
}
