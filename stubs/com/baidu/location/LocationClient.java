// Stand-in for the Baidu location SDK, which no registry serves: hands on to Android's own
// LocationManager. Each request delivers, on the main thread, the newest last-known fix of the
// network (and, if the option opens it, GPS) provider, or a failure when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Runnable deliver = this::deliver;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(deliver);
	}

	/**
	 * A request made while one is pending, or from inside its delivery, joins it, so a listener
	 * that asks again on failure does not loop.
	 */
	public void requestLocation() {
		if (started && !pending) {
			pending = true;
			handler.post(deliver);
		}
	}

	private void deliver() {
		BDLocation location = new BDLocation(newestFix());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
		pending = false;
	}

	private Location newestFix() {
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			if (provider.equals(LocationManager.NETWORK_PROVIDER)
					|| (option.openGps && provider.equals(LocationManager.GPS_PROVIDER))) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		}
		return newest;
	}
}
