/*
 * Reads app and device details and starts a phone call.
 */
package com.quaralia.frame.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 手机及应用信息
 */
public class PhoneUtil {

	/**
	 * 当前应用的版本名称，取不到时为""。
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设备标识（ANDROID_ID），系统没有时为null。
	 */
	public static String getDeviceId(Context context) {
		// Reads the per-device ANDROID_ID setting through the content resolver.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 是否安装了指定包名的应用。
	 */
	public static boolean ExistAppInSystem(Context context, String packageName) {
		try {
			// Only used as a probe: NameNotFoundException is how an absent package is detected.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 拨打电话。
	 */
	public static void Call(Context context, String number) {
		// ACTION_CALL dials without confirmation and needs the CALL_PHONE permission. Without it,
		// startActivity throws SecurityException.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}
}
