/*
 * Stores, reads and deletes the lock pattern as one entry in the framework's configuration table.
 */
package com.quaralia.frame.action;

import com.quaralia.frame.core.db.service.FrmDBService;

/**
 * 手势密码，保存在配置表中。
 */
public class FrmLockPatternAction {

	private static final String KEY = "FrmConfigKeys_LockPattern";

	public static boolean hasSetLockPattern() {
		// A length check on the stored value, which assumes getLockPattern returns "" rather than
		// null when nothing is saved.
		return getLockPattern().length() > 0;
	}

	/**
	 * 已保存的手势密码，未设置时为""。
	 */
	public static String getLockPattern() {
		return FrmDBService.getConfigValue(KEY);
	}

	public static void setLockPattern(char[] pattern) {
		// The pattern characters are joined into one string and saved over any earlier value.
		FrmDBService.setConfigValue(KEY, new String(pattern));
	}

	public static void cleanLockPattern() {
		FrmDBService.deleteConfigValue(KEY);
	}
}
