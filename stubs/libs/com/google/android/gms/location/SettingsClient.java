// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location; the AAR's copy is left out
// of the build). Play services is the device's: the location settings are satisfied when Android's GPS or
// network location provider is on (LocationManager); else the answer is RESOLUTION_REQUIRED, resolved by
// Android's location settings screen. The task is completed when it is returned.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResult result = check(context);
        if (!result.getStatus().isSuccess()) {
            return Tasks.forException(new ResolvableApiException(result.getStatus()));
        }
        LocationSettingsResponse response = new LocationSettingsResponse();
        response.setResult(result);
        return Tasks.forResult(response);
    }

    static LocationSettingsResult check(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Status status = gps || network ? Status.RESULT_SUCCESS : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null,
                PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
        return new LocationSettingsResult(status, new LocationSettingsStates(gps, network, false,
                manager.getAllProviders().contains(LocationManager.GPS_PROVIDER), manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), false));
    }
}
