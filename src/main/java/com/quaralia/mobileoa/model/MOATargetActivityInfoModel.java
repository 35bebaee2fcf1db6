/*
 * Serializable holder of one target step; both MOATransactorModel fields are Serializable too, so
 * the step serializes along with the operation that lists it.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 操作的目标步骤（TargetActivityList 的 TargetActivityInfo）。Is_TargetTransactor_Editable "10" 可改处理人，
 * Is_ShowSelectUser "1" 显示选人。
 */
public class MOATargetActivityInfoModel implements Serializable {

	public String ActivityGuid;
	public String ActivityName;
	public String Is_TargetTransactor_Editable;
	public String TransactorAllowMaxCount;
	public String Is_ShowSelectUser;
	public MOATransactorModel DefaultTransactorList;
	public MOATransactorModel TransactorFilterList;
}
