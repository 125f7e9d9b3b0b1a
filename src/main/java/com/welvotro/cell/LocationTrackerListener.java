package com.welvotro.cell;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationTrackerListener implements LocationListener {

    final LocationTracker tracker;

    LocationTrackerListener(LocationTracker locationTracker) {
        this.tracker = locationTracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.tracker.updateLocation(location);
    }

    @Override
    public final void onProviderDisabled(String provider) {
        this.tracker.updateLocation(null);
        this.tracker.stopUpdates();
    }

    @Override
    public final void onProviderEnabled(String provider) {
        this.tracker.startUpdates();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
