/*
 * Creates the fixed set of working subdirectories under the app's storage root.
 */
package com.quaralia.frame.action;

import java.io.File;

import com.quaralia.frame.core.app.AppUtil;

/**
 * 存储目录配置
 */
public class FileConfig {

	/**
	 * 存储根目录下用到的子目录。
	 */
	private static final String[] FOLDERS = { "/update", "/attach/todo", "/attach/netdisk", "/attach/classitfy",
			"/attach/mail", "/im", "/apps", "/upload", "/zeroreport" };

	/**
	 * 创建程序用到的文件夹（已有的不变）。
	 */
	public static void initFolders() {
		String root = AppUtil.getStoragePath();
		for (String folder : FOLDERS) {
			// mkdirs also creates missing parents such as /attach, and its result is ignored, so
			// folders that already exist are left alone.
			new File(root + folder).mkdirs();
		}
	}
}
