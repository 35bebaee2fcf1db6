/*
 * Two public String fields, no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 我的通讯录分组（GroupList 的 GroupInfo）。
 */
public class MOAMyAddressGroupModel {

	public String GroupGuid;
	public String GroupName;
}
