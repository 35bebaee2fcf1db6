/* Stand-in for the Baidu location SDK's BDLocation: one position fix (taken from Android's LocationManager). */
package com.baidu.location;

import android.location.Location;

/**
 * A fix: latitude and longitude in degrees (WGS84, as the platform gives them) and the accuracy
 * radius in metres.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
