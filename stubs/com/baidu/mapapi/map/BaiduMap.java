/* Stand-in for the Baidu map SDK's BaiduMap: the state of a MapView (zoom, centre, the user's position), shown by the plain map view as text. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The map of one MapView. With the location layer enabled, the last position given is shown; in
 * FOLLOWING mode the centre moves with it.
 */
public class BaiduMap {

	private final MapView view;
	private boolean myLocationEnabled;
	private MyLocationConfiguration configuration;
	private MyLocationData locationData;
	private float zoom = 12;
	private LatLng center;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.showLocation(enabled ? locationData : null);
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		if (configuration != null && configuration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING)
			center = new LatLng(data.latitude, data.longitude);
		if (myLocationEnabled)
			view.showLocation(data);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
		if (update.target != null)
			center = update.target;
	}

	/** The plain map has nothing to animate; the change applies at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}
}
