// Stand-in for the AMap SDK, which no registry serves: the "my location" layer. Its fix comes
// from Android's own LocationManager; no marker or compass is drawn.
package com.amap.mapapi.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private final LocationManager manager;
	private final LocationListener listener = this::onFix;
	private Location fix;
	private Runnable firstFixTask;

	public MyLocationOverlay(Context context, MapView mapView) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public GeoPoint getMyLocation() {
		if (fix == null) {
			return null;
		}
		return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}

	public void enableMyLocation() {
		for (String provider : manager.getProviders(true)) {
			manager.requestLocationUpdates(provider, 0, 0, listener);
		}
		onFix(lastKnown());
	}

	public void disableMyLocation() {
		manager.removeUpdates(listener);
	}

	public void enableCompass() {
		// no compass is drawn
	}

	public void disableCompass() {
	}

	/** Runs the task once there is a fix: now if one is already known, else on the first update. */
	public void runOnFirstFix(Runnable task) {
		firstFixTask = task;
		onFix(fix != null ? fix : lastKnown());
	}

	private Location lastKnown() {
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	private void onFix(Location location) {
		if (location == null) {
			return;
		}
		fix = location;
		Runnable task = firstFixTask;
		firstFixTask = null;
		if (task != null) {
			task.run();
		}
	}
}
