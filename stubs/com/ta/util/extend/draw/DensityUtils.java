/* Stand-in for the ThinkAndroid library's DensityUtils: converts dip to pixels. */
package com.ta.util.extend.draw;

import android.content.Context;

public class DensityUtils {

	/** Pixels for a dip value on this screen, rounded. */
	public static int dipTopx(Context context, float dipValue) {
		return Math.round(dipValue * context.getResources().getDisplayMetrics().density);
	}
}
