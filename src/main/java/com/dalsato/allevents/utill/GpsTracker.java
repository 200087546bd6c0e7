/*
 * Tracks the device location through one provider picked at construction: GPS when it is on, else
 * the network provider, else none, in which case no updates are requested and canGetLocation is
 * false. The system calls onLocationChanged, which replaces the stored fix that the latitude and
 * longitude getters read. stopUsingGps ends those calls, but the last fix stays readable.
 * showSettingsAlert lets the user open the location settings, though the provider is not chosen
 * again afterwards.
 */
package com.dalsato.allevents.utill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's last location fix, kept current from the moment the tracker is made until
 * stopUsingGps. 0,0 until a fix is known.
 */
public class GpsTracker implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    private final String provider;
    /**
     * Written by the location callback and read by the getters, possibly on other threads, hence
     * volatile; null until the first fix.
     */
    private volatile Location location;

    public GpsTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider != null) {
            // Zero minimum time and distance ask for every update the provider gives.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            location = locationManager.getLastKnownLocation(provider);
        }
    }

    public boolean canGetLocation() {
        return provider != null;
    }

    public double getLatitude() {
        // Copying to a local keeps the null check and the read on the same fix, even if a callback
        // replaces it in between.
        Location fix = location;
        return fix == null ? 0 : fix.getLatitude();
    }

    public double getLongitude() {
        Location fix = location;
        return fix == null ? 0 : fix.getLongitude();
    }

    public void stopUsingGps() {
        locationManager.removeUpdates(this);
    }

    /**
     * Offers the system's location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS is disabled")
                .setMessage("Turn on location in settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
