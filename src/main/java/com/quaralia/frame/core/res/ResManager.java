/*
 * Resolves resource ids by name for several resource types through one private helper. It uses the
 * application context's own package.
 */
package com.quaralia.frame.core.res;

import android.content.Context;

import com.quaralia.frame.core.app.AppUtil;

/**
 * 按名称取资源id：通过应用Context的Resources.getIdentifier查找，找不到时返回0。
 */
public class ResManager {

	private static int getIdentifier(String name, String type) {
		Context context = AppUtil.getApplicationContext();
		// A name lookup, not a compiled R constant. It returns 0 when nothing matches, and 0 is
		// never a valid resource id, so check for it.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutInt(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getIdInt(String name) {
		return getIdentifier(name, "id");
	}

	public static int getStyleInt(String name) {
		return getIdentifier(name, "style");
	}

	public static int getDrawableInt(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getColorInt(String name) {
		return getIdentifier(name, "color");
	}

	public static int getStringInt(String name) {
		return getIdentifier(name, "string");
	}
}
