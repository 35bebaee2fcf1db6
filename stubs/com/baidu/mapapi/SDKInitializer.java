/* Stand-in for the Baidu map SDK's SDKInitializer: remembers the application context the map stand-ins need (reverse geocoding goes to android.location.Geocoder). */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	/** Call once before using the map classes. */
	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context given to initialize. */
	public static Context getContext() {
		return context;
	}
}
