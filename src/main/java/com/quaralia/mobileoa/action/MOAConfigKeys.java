/*
 * String keys for entries in the local config store, read and written through FrmDBService.
 * MOACommonAction.quitLogin blanks the user group, ISLogin holds "1" while the user is logged in,
 * and the stored UserGuid value prefixes the per-module app flags.
 */
package com.quaralia.mobileoa.action;

public class MOAConfigKeys {

	// 用户
	public final static String UserGuid = "MOAConfigKeys_UserGuid";
	public final static String SequenceId = "MOAConfigKeys_SequenceId";
	public final static String DisplayName = "MOAConfigKeys_DisplayName";
	public final static String OuGuid = "MOAConfigKeys_OuGuid";
	public final static String OuName = "MOAConfigKeys_OUName";
	public final static String OAVersion = "MOAConfigKeys_OAVersion";
	public final static String PhotoUrl = "MOAConfigKeys_PhotoUrl";
	public final static String WriteSign = "MOAConfigKeys_WriteSign";
	public final static String LoginId = "MOAConfigKeys_LoginId";
	public final static String Psw = "MOAConfigKeys_Psw";
	public final static String ISLogin = "MOAConfigKeys_ISLogin";
	public static final String Interface_Address = "MOAConfigKeys_Interface_Address";
	/**
	 * This value has no prefix, so any other entry with the same name in the store would share it.
	 */
	public static final String IsOwner = "isowner";

	/**
	 * Carries the IM prefix although it sits in this class.
	 */
	public static final String ChatTo = "IMConfigKeys_IsChatTo";

	// 请求过的平台地址
	public static final String SAVED_PLATFORM_ADDRESS = "MOAConfigKeys_SAVED_PLATFORM_ADDRESS";

	public static final String LoginPageUserGuid = "MOAConfigKeys_LoginPageUserGuid";

	// //未读消息
	public static final String SYS_ALERT_MESSAGE = "SYS_ALERT_MESSAGE";

	// /未读邮件
	public static final String UNREAD_MAIL = "com.quaralia.mobileoa.actys.MOAMailListActivity";
	// 未读待办
	public static final String UNREAD_TODO = "com.quaralia.mobileoa.actys.MOATodoListActivity";

	// mqttService地址
	public static final String MQTT_URI = "MOAConfigKeys_MQTT_URI";

	public static final String MESSAGEPUSH_SET_SOUND = "MOAConfigKeys_MESSAGEPUSH_SET_SOUND";
	/**
	 * Saved settings are found by the stored string, not by the constant name, so changing this
	 * string would lose existing values.
	 */
	public static final String MESSAGEPUSH_SET_VIBA = "MOAConfigKeys_MESSAGEPUSH_MESSAGEPUSH_SET_VIBA";
	public static final String MESSAGEPUSH_SET_NOTIFY = "MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY";

	public static final String MESSAGEPUSH_SET_MICRONEWRECEIVE = "MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE";
}
