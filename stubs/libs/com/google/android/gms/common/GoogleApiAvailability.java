// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base; the AAR's copy is left
// out of the build): Play services is the device's, and on this host it is always there, so the check answers
// SUCCESS. Everything else is GoogleApiAvailabilityLight's, as in the SDK.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
