/*
 * Plain holder for one task the user can link to, with its project and progress.
 */
package com.quaralia.cmp.workdiary.model;

/**
 * 可关联的任务（GongZuoRZ_GetMissionInfo 的 Items 行）。
 */
public class MissionInfoModel {

	public String RowGuid;
	public String MissionName;
	public String BeginDate;
	public String FinishDate;
	/** 完成比例 0..100 */
	public String CompletePercent;
	public String ProjectGuid;
	public String ProjectName;
}
