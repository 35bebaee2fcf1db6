package com.quaralia.cmp.kaoqin.task;

import android.util.Log;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * Runs the attendance check-in request; the result is a Boolean saying whether the server accepted
 * it.
 */
public class Task_Kaoqin extends BaseRequestor {

	@Override
	public Object execute() {

		return KaoQing();
	}

	public String AttendLocation;
	/**
	 * 考勤操作
	 * 
	 * @return 签到是否成功
	 */
	public Object KaoQing() {
		Log.i("taskdebug", "KaoQing url=" + MOABaseInfo.getZXJGInterfaceURL());
		JsonObject jobInParam = new JsonObject();
		jobInParam.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		jobInParam.addProperty("CurrentArea", AttendLocation);
		jobInParam.addProperty("PhoneType", "安卓");
		jobInParam.addProperty("PhoneModel", MOABaseInfo.getAppVersionInfo());
		JsonObject jLoginRequest = MOACommonAction.request(jobInParam, "WorkAttendance", MOABaseInfo.getZXJGInterfaceURL());
		Log.i("taskdebug", "KaoQing bs=" + jLoginRequest);
		// Success means both the ReturnInfo and BusinessInfo codes are "1".
		if (jLoginRequest != null && "1".equals(jLoginRequest.getAsJsonObject("ReturnInfo").get("Code").getAsString())
				&& "1".equals(jLoginRequest.getAsJsonObject("BusinessInfo").get("Code").getAsString())) {
			return Boolean.valueOf(true);
		}

		return Boolean.valueOf(false);
	}
}
