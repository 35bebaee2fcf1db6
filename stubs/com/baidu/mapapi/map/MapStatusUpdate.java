/* Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's zoom level or centre. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A new zoom level (NaN: unchanged) and/or a new centre (null: unchanged).
 */
public class MapStatusUpdate {

	final float zoom;
	final LatLng target;

	MapStatusUpdate(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
