package com.quaralia.frame.core.app;

import android.content.Context;
import android.os.Environment;

/**
 * 应用级工具：全局Context和本地存储根目录。
 */
public class AppUtil {

	/** Set by EpointBaseApplication.onCreate; null before the application has been created. */
	static Context applicationContext;

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * 本地存储根目录（外部存储下的epointapp），末尾不带"/"，子目录如 "/attach"、"/update" 由调用方拼接。
	 */
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/epointapp";
	}
}
