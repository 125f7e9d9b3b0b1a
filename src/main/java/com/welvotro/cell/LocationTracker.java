package com.welvotro.cell;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public final class LocationTracker {

    private static final String[] strings;

    public double latitude;

    public double longitude;

    GeocodeTask geocodeTask = new GeocodeTask(this);

    private long lastFixTime;

    private Location lastLocation;

    private final LocationListener locationListener = new LocationTrackerListener(this);

    private String locationText;

    Context context;

    private LocationManager locationManager;

    static {
        String[] decoded = new String[3];
        int _index = 0;
        int _state = -1;
        String[] _strings = decoded;
        String _part = "";
    decoding:
        for(;;) {
            char[] buffer = _part.toCharArray();
            int length = buffer.length;
            int _index_cache = 0;
            boolean decodeFlag = true;
            // XOR each character with a five-value key chosen by its index
            for(;;) {
                if (!decodeFlag) {
                    char ch = buffer[_index_cache];
                    int key;
                    switch (_index_cache % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 98;
                        break;
                    }
                    buffer[_index_cache] = (char) (key ^ ch);
                    _index_cache++;
                    decodeFlag = true;
                    continue;
                }
                if (length > _index_cache) {
                    decodeFlag = false;
                } else {
                    break;
                }
            }
            String _token = new String(buffer).intern();
            switch (_state) {
            case 0:
                _strings[_index] = _token;
                _index = 2;
                _part = "";
                _state = 1;
                break;
            case 1:
                _strings[_index] = _token;
                break decoding;
            default:
                _strings[_index] = _token;
                _index = 1;
                _part = "";
                _state = 0;
                break;
            }
        }
        strings = _strings;
    }

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(strings[0]);
    }

    final void updateLocation(Location location) {
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.lastFixTime = System.currentTimeMillis();
            this.locationText = String.format(strings[1], new Object[]{Double.valueOf(this.latitude), Double.valueOf(this.longitude), Double.valueOf(location.getAltitude()), Float.valueOf(location.getBearing()), Float.valueOf(location.getAccuracy())});
            return;
        }
        this.locationText = "";
    }

    public final boolean isEnabled() {
        return this.locationManager.isProviderEnabled(strings[2]);
    }

    public final void startUpdates() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String best = this.locationManager.getBestProvider(criteria, true);
        this.lastLocation = this.locationManager.getLastKnownLocation(best);
        if (this.lastLocation != null) {
            updateLocation(this.lastLocation);
        }
        this.locationManager.requestLocationUpdates(best, 2000, 10.0f, this.locationListener);
    }

    public final void stopUpdates() {
        this.locationManager.removeUpdates(this.locationListener);
    }

    public final String getLocationText() {
        return this.locationText;
    }

    public final long getLastFixTime() {
        return this.lastFixTime;
    }
}
