package com.dalsato.allevents.utill;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The app's one source of location updates, with one callback at a time. Status 1: location is
 * off; status 2: no fix yet, still searching.
 */
public class LocationHelper implements LocationListener {
    private static LocationHelper instance;
    private final LocationManager locationManager;
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocationReceived(Location location);

        void onStatus(int status);

        void onRequestStarted();
    }

    private LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Updates come from GPS when it is on, else from the network provider. The last known fix,
     * if any, is passed on at once.
     */
    public void start() {
        callback.onRequestStarted();
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            callback.onStatus(1);
            return;
        }
        locationManager.requestLocationUpdates(provider, 0, 0, this);
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            onLocationChanged(last);
        } else {
            callback.onStatus(2);
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationReceived(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        callback.onStatus(1);
    }
}
