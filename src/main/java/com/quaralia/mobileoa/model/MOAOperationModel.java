/*
 * Serializable holder of one operation and its target steps; TargetActivityList holds
 * MOATargetActivityInfoModel, which is Serializable too, so the whole operation serializes when
 * the list does.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 待办可执行的操作（Workflowinfo.OperationList 的 OperationInfo）。Is_RequireOpinion "10" 必须填意见，
 * Is_ShowOperationPage "20" 直接提交。
 */
public class MOAOperationModel implements Serializable {

	public String OperationGuid;
	public String OperationName;
	public String OperationType;
	public String Is_RequireOpinion;
	public String Is_ShowOperationPage;
	public String DefaultOpinion;
	public String IsSongPY;
	public String PYNeedUsers;
	public List<MOATargetActivityInfoModel> TargetActivityList;
}
