/*
 * Uploads the newest locally stored error log to the platform web service, together with user,
 * device and app details, then logs the service reply. Each value is first written to the log,
 * then added as a named property of an uploadErrorLog call, and start() sends the call. Nothing is
 * sent when the stored log is empty, and execute returns null in every case.
 */
package com.quaralia.frame.task;

import android.os.Build;
import android.util.Log;

import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class FrmUploadLogRequestor extends BaseRequestor {

	@Override
	public Object execute() {
		String platformWebservice = MOABaseInfo.getPlatformWebservice();
		String topErrorLog = FrmDBService.getTopErrorLog();
		// An empty error log means there is nothing to report, so no request is built.
		if (topErrorLog.length() == 0) {
			return null;
		}
		log(platformWebservice);
		log(MOABaseInfo.getUserGuid());
		log(MOABaseInfo.getUserDisplayName());
		log(Build.MODEL + "");
		log(Build.MANUFACTURER + "");
		log(Build.VERSION.SDK_INT + "");
		log(AppUtil.getApplicationContext().getString(ResManager.getStringInt("app_name")));
		log(PhoneUtil.getVersionName(AppUtil.getApplicationContext()));
		log(PhoneUtil.getDeviceId(AppUtil.getApplicationContext()));
		log(MOABaseInfo.getAppGuid());
		log(topErrorLog);

		WebServiceUtilDAL util = new WebServiceUtilDAL(platformWebservice, "uploadErrorLog",
				"http://server.service.axis2");
		util.addProperty("userguid", MOABaseInfo.getUserGuid());
		util.addProperty("displayName", MOABaseInfo.getUserDisplayName());
		util.addProperty("devicemodel", Build.MODEL + "");
		util.addProperty("manufacturer", Build.MANUFACTURER + "");
		util.addProperty("systemname", "Android");
		util.addProperty("systemversion", "" + Build.VERSION.SDK_INT);
		util.addProperty("appname", AppUtil.getApplicationContext().getString(ResManager.getStringInt("app_name")));
		util.addProperty("appversion", PhoneUtil.getVersionName(AppUtil.getApplicationContext()));
		util.addProperty("errorlog", topErrorLog);
		util.addProperty("deviceid", PhoneUtil.getDeviceId(AppUtil.getApplicationContext()));
		util.addProperty("appguid", MOABaseInfo.getAppGuid());
		log(util.start());

		return null;
	}

	/**
	 * Skips null values, so a missing field or a null reply from start() is simply not logged.
	 */
	void log(String msg) {
		if (msg == null) {
			return;
		}
		Log.i(getClass().getName(), msg);
	}
}
