// Stand-in for the AMap location SDK, which no registry serves: hands on to Android's own
// LocationManager. AMap names the network provider "lbs", so "network" is answered as "lbs".
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static final String LBS_PROVIDER = "lbs";

	private final LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public List<String> getProviders(boolean enabledOnly) {
		List<String> providers = new ArrayList<String>();
		for (String provider : manager.getProviders(enabledOnly)) {
			providers.add(LocationManager.NETWORK_PROVIDER.equals(provider) ? LBS_PROVIDER : provider);
		}
		return providers;
	}

	public Location getLastKnownLocation(String provider) {
		return manager.getLastKnownLocation(platform(provider));
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(platform(provider), minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}

	private static String platform(String provider) {
		return LBS_PROVIDER.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}
}
