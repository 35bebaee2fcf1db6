package com.quaralia.cmp.kaoqin.task;

import android.util.Log;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * Runs the attendance check-in request; the result is a Boolean saying only whether a response
 * came back.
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
	 * @return 请求是否有返回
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
		// Success means a non-null response; its content is not inspected, so a rejection returned
		// by the server still yields true.
		if (jLoginRequest != null) {
			return Boolean.valueOf(true);
		}

		return Boolean.valueOf(false);
	}
}
