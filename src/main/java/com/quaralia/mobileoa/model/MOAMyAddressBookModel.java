/*
 * Two public String fields, no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 我的通讯录中的一个对象（UserList 的 UserInfo）。
 */
public class MOAMyAddressBookModel {

	public String ObjectGuid;
	public String ObjectName;
}
