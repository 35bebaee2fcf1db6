/* Stand-in for the Baidu location SDK's LocationClient: position fixes from Android's LocationManager (network, and GPS when opened). */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports fixes to its listeners on the main thread. start() reports the newest last known fix
 * right after it returns, then asks the enabled providers for one update, or for updates every
 * scan span when that is 1000 ms or more. stop() ends the updates.
 */
public class LocationClient {

	private final LocationManager manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			providers.add(LocationManager.GPS_PROVIDER);
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			providers.add(LocationManager.NETWORK_PROVIDER);
		Location newest = null;
		for (String provider : providers) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime()))
				newest = last;
		}
		if (newest != null) {
			final Location last = newest;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(last);
				}
			});
		}
		for (String provider : providers) {
			if (option.scanSpan >= 1000)
				manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
			else
				manager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
		}
	}

	public void stop() {
		manager.removeUpdates(updates);
	}

	private void deliver(Location location) {
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(fix);
	}
}
