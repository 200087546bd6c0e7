/*
 * Opens MapViewActivityX the way an event page does, passing the venue's "lat,long" text and name
 * as extras, and reads the private googleMap field to check the camera is centred on the venue.
 * With location permissions granted and a last known GPS fix set, a tap on the directions button
 * must start a maps intent from the device's position to the venue. A second test opens the same
 * screen without permissions and checks the camera is still centred.
 */
package com.dalsato.allevents.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityXTest {

    @Test
    public void showsTheVenueAndAsksForDirectionsToIt() throws Exception {
        // Granted before the activity is built, so any permission check made at creation already
        // sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MapViewActivityX activity = openAtPier17();
        GoogleMap map = ReflectionHelpers.getField(activity, "googleMap");
        // The extra "40.7410,-74.0080" splits into latitude 40.741 and longitude -74.008; the 1e-6
        // tolerance allows only floating-point rounding.
        assertEquals(40.741, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-74.008, map.getCameraPosition().target.longitude, 1e-6);

        // The device is at Union Square: directions go from there to the venue.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7359);
        here.setLongitude(-73.9911);
        // Enabling the provider and setting its last known fix on the shadow manager gives the
        // activity a location as soon as it asks, with no live update needed.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity.findViewById(com.dalsato.allevents.R.id.bt_GetDirection).performClick();
        Intent directions = null;
        // The directions intent may start only after posted or delayed work. The loop advances the
        // main looper in 100 ms steps and polls for a started activity, stopping after ten seconds
        // of wall time. If nothing starts, directions stays null and the assertion below throws.
        for (long end = System.currentTimeMillis() + 10_000; directions == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            directions = shadowOf(activity).getNextStartedActivity();
        }
        // saddr carries the fix's coordinates as set, and daddr keeps the venue extra's
        // four-decimal text.
        assertEquals("http://maps.google.com/maps?saddr=40.7359,-73.9911&daddr=40.7410,-74.0080", directions.getDataString());
    }

    @Test
    public void showsTheVenueWithoutLocationPermission() {
        // No permissions are granted in this test, so the map must centre on the venue without any
        // device location.
        GoogleMap map = ReflectionHelpers.getField(openAtPier17(), "googleMap");
        assertEquals(40.741, map.getCameraPosition().target.latitude, 1e-6);
    }

    /** As the event page opens it: the venue's "lat,long" and its name. */
    private static MapViewActivityX openAtPier17() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivityX.class)
                .putExtra("str", "40.7410,-74.0080").putExtra("venue", "Pier 17");
        MapViewActivityX activity = Robolectric.buildActivity(MapViewActivityX.class, intent).setup().get();
        // Runs work posted during setup before callers read the map's camera.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
