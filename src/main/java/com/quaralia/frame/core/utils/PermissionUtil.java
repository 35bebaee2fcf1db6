/*
 * Checks and requests runtime permissions through the support-library compat classes.
 */
package com.quaralia.frame.core.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限（Android 6.0以下安装时已授予）
 */
public class PermissionUtil {

	/**
	 * 所有权限是否都已授予。
	 */
	public static boolean checkPermissionAllGranted(Activity activity, String[] permissions) {
		// Stops at the first denied permission; an empty array yields true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请权限，结果回到activity的onRequestPermissionsResult。
	 */
	public static void startRequestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Returns immediately; the outcome arrives later with the same requestCode.
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
