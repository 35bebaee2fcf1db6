/*
 * Lists the method names served by the mobile frame interface instead of the OA interface. Callers
 * check a name against this set with an exact, case-sensitive match.
 */
package com.quaralia.mobileoa.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * 由移动框架接口（/rest/phone/）提供的方法：登录、组织人员和个人信息。
 * 只在 MOABaseInfo.isJAVAInterface() 时起作用，其余方法都走 OA 接口。
 */
public class FrmInterfaceList {

	/**
	 * The field is a public, non-final HashSet, so other code can add names or replace the whole
	 * set at runtime.
	 */
	public static Collection<String> frameIntefaceArray = new HashSet<String>(Arrays.asList(
			"UserLogin_V6",
			"Address_GetAllOUList_V6",
			"Address_GetAllUserList_V6",
			"User_GetInfo_V6",
			"Personal_GetDetail_V6",
			"PersonalPasswod_Edit_V6",
			"PersonalPhoto_Edit_V6"));
}
