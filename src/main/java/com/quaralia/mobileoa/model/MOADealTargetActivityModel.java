/*
 * Two public String fields, no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 办理时提交的目标步骤：步骤 guid 和处理人（"g1;g2;"）。
 */
public class MOADealTargetActivityModel {

	public String ActivityGuid;
	public String HandlePerson;
}
