/*
 * Four public String fields for one history step, with no logic.
 */
package com.quaralia.mobileoa.model;

/**
 * 流程办理历史的一步（Workflowinfo.FlowInfoLst 的 FlowInfo）。
 */
public class MOAFlowInfoModel {

	public String ActivityName;
	public String HandleUserName;
	public String HandleDateTime;
	public String Opinion;
}
