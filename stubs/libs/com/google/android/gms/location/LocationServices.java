// Stand-in for com.google.android.gms.location.LocationServices (play-services-location; the AAR's copy is left
// out of the build). Play services is the device's: the settings check and the fused location come from
// Android's own LocationManager (SettingsClient, FusedLocationProviderClient). API is only added to a
// GoogleApiClient, which builds no client from it.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = GoogleApiClient.apiWithoutClient("LocationServices.API");

    /** The client's checks answer at once, as SettingsClient's do. */
    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            return PendingResults.immediatePendingResult(SettingsClient.check(client.getContext()));
        }
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
