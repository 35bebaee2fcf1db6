/*
 * Turns a common-app icon value into a URL: http and https addresses pass through unchanged, any
 * other value goes to the platform icon lookup.
 */
package com.quaralia.mobileoa.action;

/**
 * 常用应用
 */
public class MOAGetCommonAppAction {

	/**
	 * 常用应用图标的地址：完整地址原样返回，图标名则取平台应用配置同目录 icon/ 下的文件（与应用九宫格图标相同）
	 */
	public static String getCommonAppIconURL(String icon) {
		if (icon.startsWith("http://") || icon.startsWith("https://")) {
			return icon;
		}
		return MOACommonAction.getPlatformAppIconUrl(icon);
	}
}
