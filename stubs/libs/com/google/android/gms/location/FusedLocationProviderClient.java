// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location; the AAR's
// copy is left out of the build). Play services is the device's: the last location is Android's own, read from
// LocationManager as the app's LocationHelper reads it (GPS, else network), in a completed task.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return Tasks.forResult(gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }
}
