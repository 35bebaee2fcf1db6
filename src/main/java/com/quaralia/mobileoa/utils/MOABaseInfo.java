/*
 * Answers the app's questions about the current user, service addresses and feature switches. User
 * fields and server-provided addresses are read from the FrmDBService config store on every call,
 * so no value is cached. The platform address is the root that the other addresses are built from
 * when the config holds nothing more specific: the SOAP service, the app config URL, the OA
 * interface and the MQTT server. The IM http and OpenApi addresses are in turn derived from the
 * MQTT address. The remaining switches are fixed constants.
 */
package com.quaralia.mobileoa.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.action.MOAConfigKeys;

/**
 * 移动OA的基本信息：当前用户、各服务地址和功能开关。
 * 地址都不写死：中间平台地址由用户在 MOASetPlatform 中设置；业务接口地址和 MQTT 地址由平台登录
 * （MOACheckLoginTask）写入配置，未写入时由平台地址推出。
 */
public class MOABaseInfo {

	/**
	 * 本应用在中间平台上的标识（应用配置、更新包都按它存放）
	 */
	private static final String APP_GUID = "226bcba7-d5ba-43f7-8dcb-ba2232013634";

	/**
	 * 即时通讯 OpenApi 的接口密钥
	 */
	private static final String IM_WEBSERVICE_KEY = "YOUR_IM_API_KEY";

	/**
	 * 聊天选项卡在 FrmMainTabbarFragment.tabModels 中的位置（提醒、应用、通讯录、聊天），小于0表示不启用即时通讯
	 */
	private static final int IM_TAB_INDEX = 3;

	// 用户

	public static String getUserGuid() {
		// Each user getter reads the config store on every call, so the values always follow
		// whatever the last login wrote.
		return FrmDBService.getConfigValue(MOAConfigKeys.UserGuid);
	}

	public static String getUserDisplayName() {
		return FrmDBService.getConfigValue(MOAConfigKeys.DisplayName);
	}

	public static String getUserLoginId() {
		return FrmDBService.getConfigValue(MOAConfigKeys.LoginId);
	}

	/**
	 * 登录时保存的密码摘要（MDUtil.authPassword 的结果）
	 */
	public static String getUserPassword() {
		return FrmDBService.getConfigValue(MOAConfigKeys.Psw);
	}

	public static String getUserSequenceId() {
		return FrmDBService.getConfigValue(MOAConfigKeys.SequenceId);
	}

	public static String getOUGuid() {
		return FrmDBService.getConfigValue(MOAConfigKeys.OuGuid);
	}

	// 中间平台

	/**
	 * 中间平台地址：MOASetPlatform 中保存的地址，未设置时为空
	 */
	public static String getPlatformURL() {
		return FrmDBService.getConfigValue(MOAConfigKeys.SAVED_PLATFORM_ADDRESS);
	}

	/**
	 * 登录前先经中间平台校验，并取得业务接口和 MQTT 地址
	 */
	public static boolean needPlatform() {
		// Fixed to true, so the platform check always runs before login.
		return true;
	}

	/**
	 * 中间平台的 SOAP 服务（checkLoginInfo、uploadErrorLog）
	 */
	public static String getPlatformWebservice() {
		// Appends the path to the stored platform address; a platform root P gives P +
		// "/services/MobilePlatformService".
		return getPlatformURL() + "/services/MobilePlatformService";
	}

	/**
	 * 平台上本应用的模块配置，图标在同目录的 icon/ 下
	 */
	public static String getAppConfigUrl() {
		// With platform root P, the result is P/mobileconfig/appconfig/<app
		// guid>/androidphone.xml.
		return String.format("%s/mobileconfig/appconfig/%s/androidphone.xml", getPlatformURL(), getAppGuid());
	}

	public static String getAppGuid() {
		return APP_GUID;
	}

	public static String getAppDeviceId() {
		return PhoneUtil.getDeviceId(AppUtil.getApplicationContext());
	}

	/**
	 * 客户端类型
	 */
	public static String getUserType() {
		return "androidphone";
	}

	/**
	 * 业务接口类型
	 */
	public static String getInterfaceFlag() {
		// isJAVAInterface is fixed to false, so this always returns "dotnet".
		return isJAVAInterface() ? "java" : "dotnet";
	}

	public static String getMobileVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getAppVersionInfo() {
		return PhoneUtil.getVersionName(AppUtil.getApplicationContext());
	}

	// 业务接口

	/**
	 * OA 接口根地址：平台登录返回的 BusinessWebServiceUrl，未返回时用平台地址
	 */
	public static String getOAInterfaceURL() {
		String address = FrmDBService.getConfigValue(MOAConfigKeys.Interface_Address);
		// TextUtils.isEmpty treats both null and "" as missing, and in either case the platform
		// address is used.
		return TextUtils.isEmpty(address) ? getPlatformURL() : address;
	}

	/**
	 * 接口是 .NET 的 OAWebService（false）还是 Java 的 rest 接口（true）
	 */
	public static boolean isJAVAInterface() {
		return false;
	}

	/**
	 * Java 框架接口根地址，与 OA 接口同一服务
	 */
	public static String getDefaultFrameInterfaceURL() {
		return getOAInterfaceURL();
	}

	/**
	 * 考勤接口（WorkAttendance、GetKaoQinRecords）所在地址，与其他 OA 接口同一服务
	 */
	public static String getZXJGInterfaceURL() {
		// With interface root A, the result is A + "/OAWebService".
		return getOAInterfaceURL() + "/OAWebService";
	}

	/**
	 * 是否需要手写签批：平台登录返回的 needHandwrite
	 */
	public static boolean isUserNeedWriteSign() {
		// Only the exact string "1" counts as true; null or any other value gives false.
		return "1".equals(FrmDBService.getConfigValue(MOAConfigKeys.WriteSign));
	}

	/**
	 * 签批方式：0 在 PDF 文件上签批，1 AIP 节点方式
	 */
	public static int getSignWriteType() {
		return 0;
	}

	/**
	 * 点聚签批在线授权用户，空表示不做在线授权
	 */
	public static String getDJUserId() {
		return "";
	}

	// 即时通讯

	public static int needWXX() {
		return IM_TAB_INDEX;
	}

	/**
	 * MQTT 服务地址（tcp://host:1883）：平台登录返回的 mqttServer，未返回时为平台主机的 1883 端口
	 */
	public static String getMQTTserverIP() {
		String uri = FrmDBService.getConfigValue(MOAConfigKeys.MQTT_URI);
		if (TextUtils.isEmpty(uri)) {
			uri = "tcp://" + Uri.parse(getPlatformURL()).getHost() + ":1883";
		}
		return uri;
	}

	/**
	 * 即时通讯的 http 服务（与 MQTT 同一主机，端口 5880，同 IMChatAction 的文件地址）
	 */
	public static String getIMServerIP() {
		return getMQTTserverIP().replace("tcp", "http").replace("1883", "5880");
	}

	/**
	 * 即时通讯 OpenApi（SOAP，urn:OpenApi）
	 */
	public static String getIMWebserviceUrl() {
		return getIMServerIP() + "/openapi/openapi.php";
	}

	public static String getIMWebserviceKey() {
		return IM_WEBSERVICE_KEY;
	}

	/**
	 * 登录页是否显示平台设置入口
	 */
	public static boolean isDisplaySetConfigIcon() {
		return true;
	}
}
