/*
 * Logs a user in with the UserLogin_V6 request. When MOABaseInfo.needPlatform() is true, a SOAP
 * checkLoginInfo call to the platform service runs first. If the platform accepts, its business
 * service URL, MQTT server and handwrite-sign flag are saved to config before the same login
 * request runs. Credentials come from the stored user when MOACommonAction.isLogin() is true;
 * otherwise they come from loginId and psw, which the caller must set beforehand.
 */
package com.quaralia.mobileoa.task;

import android.util.Log;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAPlatformLoginModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class MOACheckLoginTask extends BaseRequestor {
	/**
	 * Typed credentials, used only when no user is stored. psw is sent through
	 * MDUtil.authPassword, never as typed.
	 */
	public String loginId;
	public String psw;

	@Override
	public Object execute() {
		if (MOABaseInfo.needPlatform()) {
			return checkPlatform();
		} else
			return checkLogin();
	}

	private Object checkPlatform() {
		String uuid = MOABaseInfo.getAppDeviceId();
		String usertype = MOABaseInfo.getUserType();
		String interfaceflag = MOABaseInfo.getInterfaceFlag();
		String appguid = MOABaseInfo.getAppGuid();
		String platformWebservice = MOABaseInfo.getPlatformWebservice();
		WebServiceUtilDAL dal = new WebServiceUtilDAL(platformWebservice,
				"checkLoginInfo", "http://server.service.axis2");
		dal.addProperty("IMEI", uuid);
		String loginId1;
		if (MOACommonAction.isLogin()) {
			loginId1 = MOABaseInfo.getUserLoginId();
		} else
			loginId1 = loginId.trim();
		dal.addProperty("LoginId", loginId1);
		dal.addProperty("MobileVersion", MOABaseInfo.getMobileVersion());
		dal.addProperty("InterfaceFlag", interfaceflag);
		dal.addProperty("appguid", appguid);
		dal.addProperty("userType", usertype);
		dal.addProperty("VersionName", MOABaseInfo.getAppVersionInfo());
		String result = dal.start();
		String returnAtt;
		// A reply with empty EpointDataBody content counts as a platform failure and returns null,
		// the same result a failed login would give.
		if (!StringHelp.getXMLAtt(result, "EpointDataBody").equals("")) {
			// 平台接受成功
			MOAPlatformLoginModel model = new MOAPlatformLoginModel();
			returnAtt = StringHelp.getAttOut(result, "ReturnInfo");
			model.Status = StringHelp.getXMLAtt(returnAtt, "Status");
			model.Description = StringHelp.getXMLAtt(returnAtt, "Description");
			// The status comparison ignores case, so "True" and "TRUE" both pass.
			if (model.Status.toLowerCase().equals("true")) {
				returnAtt = StringHelp.getXMLAtt(result, "UserArea");
				model.BusinessWebServiceUrl = StringHelp.getXMLAtt(returnAtt,
						"BusinessWebServiceUrl");
				model.needHandwrite = StringHelp.getXMLAtt(returnAtt,
						"needHandwrite");
				model.mqttServer = StringHelp.getXMLAtt(returnAtt, "mqttServer");
				// "true" in any case is stored as "1"; any other value, including empty, is stored
				// as "0".
				FrmDBService.setConfigValue("MOAConfigKeys_WriteSign",
						model.needHandwrite.toLowerCase().equals("true") ? "1"
								: "0");
				FrmDBService.setConfigValue("MOAConfigKeys_MQTT_URI", model.mqttServer);
				FrmDBService.setConfigValue("MOAConfigKeys_Interface_Address",
						model.BusinessWebServiceUrl);
				Object checkLogin = checkLogin();
				// A null login result is passed on as null, so callers see the same result for a
				// platform failure and a login failure.
				if (checkLogin == null) {
					return null;// 平台通过登录失败
				} else {
					// 平台通过登录成功
					return checkLogin;
				}
			} else {
				// 平台通过登录失败
				return createPlatformMessageJson(model.Description);
			}
		} else {
			// 平台通过登录失败
			return null;
		}
	}

	/**
	 * Example: description "Device not bound" gives
	 * {"ReturnInfo":{"Code":"1","Description":""},"BusinessInfo":{"Code":"0","Description":"Device
	 * not bound"}}. The transport reads as successful while the business check reads as failed.
	 */
	private JsonObject createPlatformMessageJson(String description) {
		JsonObject o = new JsonObject();
		JsonObject ro = new JsonObject();
		ro.addProperty("Code", "1");
		ro.addProperty("Description", "");
		o.add("ReturnInfo", ro);
		ro = new JsonObject();
		ro.addProperty("Code", "0");
		ro.addProperty("Description", description);
		o.add("BusinessInfo", ro);
		return o;
	}

	private Object checkLogin() {
		JsonObject json = new JsonObject();
		if (MOACommonAction.isLogin()) {
			json.addProperty("LoginID", MOABaseInfo.getUserLoginId());
			// The stored password is sent unchanged, while a typed one first passes through
			// MDUtil.authPassword.
			json.addProperty("Password", MOABaseInfo.getUserPassword());
		} else {
			json.addProperty("LoginID", loginId);
			json.addProperty("Password", MDUtil.authPassword(psw));
		}
		// The soft version is a fixed string, not the app version read elsewhere.
		json.addProperty("SoftVersion", "6.0.0");
		// the password is left out of the log
		Log.i("LoginTask", "LoginID=" + json.get("LoginID"));
		return MOACommonAction.request(json, "UserLogin_V6");
	}

}
