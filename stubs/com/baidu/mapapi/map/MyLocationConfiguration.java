/* Stand-in for the Baidu map SDK's MyLocationConfiguration: how the map shows the user's position. */
package com.baidu.mapapi.map;

/**
 * The location layer's mode, whether it shows the heading, and its marker (null: the default).
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		/** The map keeps the user's position in its centre. */
		FOLLOWING
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
