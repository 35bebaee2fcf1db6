/*
 * Serializable so a whole action can be put into an Intent as the "ActionDetail" extra. All fields
 * are strings, kept as the service returns them.
 */
package com.quaralia.cmp.crm.model;

import java.io.Serializable;

/**
 * 相关行动的详细信息（GetActionDetail 的 DtAction 行），也是新增/修改相关行动提交的内容。
 * 通过 Intent 的 "ActionDetail" 传给编辑页面。
 */
public class ActionDetailModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable while the field list stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** 为空表示新增 */
	public String RowGuid;
	public String ActionType;
	public String ActionName;
	/** yyyy-MM-dd HH:mm */
	public String PlanStartTime;
	public String PlanFinishTime;
	public String RealStartTime;
	public String RealFinishTime;
	public String RealStartLocation;
	public String RealFinishLocation;
	/** yyyy-MM-dd HH:mm:ss */
	public String CallStartTime;
	/** 通话分钟数 */
	public String CallDuration;
	public String CallPhoneNumber;
	/** 通话记录类型（CallLog.Calls.TYPE） */
	public String CallType;
	/** 联系人姓名，“;”分隔 */
	public String ContactNames;
	/** 联系人guid，“;”分隔，与ContactNames同序 */
	public String ContactGuids;
	public String Decription;
	public String BelongUserGuid;
	public String Action;
	public String ActionSate;
	public String CusGuid;
	public String CusName;
}
