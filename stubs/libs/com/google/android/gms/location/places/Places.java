// Stand-in for com.google.android.gms.location.places.Places (play-services-places, not served by any
// registry). Only GEO_DATA_API, which the app adds to its GoogleApiClient; that client builds no client
// from it (its stand-in connects at once). The place search itself goes to Google's web service on the
// maps host, which the app's request queue sends to the API stand-in.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = GoogleApiClient.apiWithoutClient("Places.GEO_DATA_API");
}
