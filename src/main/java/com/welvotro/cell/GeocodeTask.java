package com.welvotro.cell;

import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

final class GeocodeTask extends AsyncTask {

    final LocationTracker tracker;

    GeocodeTask(LocationTracker tracker) {
        this.tracker = tracker;
    }

    private Integer geocode() {
        Geocoder geocoder = new Geocoder(this.tracker.context, Locale.CHINA);
        try {
            geocoder.getFromLocation(this.tracker.latitude, this.tracker.longitude, 1).get(0).toString();
            return null;
        } catch (IOException ioEx) {
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return geocode();
    }
}
