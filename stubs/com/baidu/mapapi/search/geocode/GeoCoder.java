/* Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding handed to android.location.Geocoder, answered on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up what lies at a point with the platform Geocoder (needs SDKInitializer.initialize). Each
 * address found becomes a PoiInfo (name: its feature name; address: city, district and street);
 * the first one also gives the address parts. When the lookup finds nothing or fails (no
 * geocoding service), the answer has no address parts and one place named by the coordinates.
 */
public class GeoCoder {

	private static final int MAX_RESULTS = 5;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Starts the lookup; the listener gets the answer later on the main thread. */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = lookUp(option.location.latitude, option.location.longitude);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}.start();
		return true;
	}

	/** No more answers are delivered. */
	public void destroy() {
		listener = null;
	}

	private static ReverseGeoCodeResult lookUp(double latitude, double longitude) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		List<Address> addresses;
		try {
			addresses = new Geocoder(SDKInitializer.getContext(), Locale.getDefault()).getFromLocation(latitude,
					longitude, MAX_RESULTS);
		} catch (IOException e) {
			addresses = null;
		}
		if (addresses == null || addresses.isEmpty()) {
			// Without a geocoding service the point itself is the one place offered.
			PoiInfo poi = new PoiInfo();
			poi.name = String.format(Locale.US, "纬度%.5f，经度%.5f", latitude, longitude);
			poi.address = "";
			pois.add(poi);
			return new ReverseGeoCodeResult(null, pois);
		}
		for (Address a : addresses) {
			PoiInfo poi = new PoiInfo();
			poi.name = a.getFeatureName();
			poi.address = notNull(a.getLocality()) + notNull(a.getSubLocality()) + notNull(a.getThoroughfare());
			pois.add(poi);
		}
		Address first = addresses.get(0);
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = first.getAdminArea();
		detail.city = first.getLocality();
		detail.district = first.getSubLocality();
		detail.street = first.getThoroughfare();
		return new ReverseGeoCodeResult(detail, pois);
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
