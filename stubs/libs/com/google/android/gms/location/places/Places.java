// Stand-in for com.google.android.gms.location.places.Places (play-services-places, not served by any
// registry). Only GEO_DATA_API, which the app adds to its GoogleApiClient: a real Api whose client
// binds to the Play services places service the usual way (GmsClient); where that service is
// missing the client reports a connection failure.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<GmsClient<IInterface>, Api.ApiOptions.NoOptions>() {
                @Override
                public GmsClient<IInterface> buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GmsClient<IInterface>(context, looper, 65, settings, callbacks, failedListener) {
                        @Override
                        protected String getStartServiceAction() {
                            return "com.google.android.gms.location.places.GeoDataApi";
                        }

                        @Override
                        protected String getServiceDescriptor() {
                            return "com.google.android.gms.location.places.internal.IGooglePlacesService";
                        }

                        @Override
                        protected IInterface createServiceInterface(android.os.IBinder binder) {
                            return () -> binder;
                        }
                    };
                }
            }, new Api.ClientKey<>());
}
