/*
 * Four public String fields with no logic; the list adapter shows only Title.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办/已办列表的一项（HandleList 的 Handle）。CanHanle "1" 可在手机办理。
 */
public class MOATodoHandleModel {

	public String MessageItemGuid;
	public String ClientIdentifier;
	public String Title;
	public String CanHanle;
}
