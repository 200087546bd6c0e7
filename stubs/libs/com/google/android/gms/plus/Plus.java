// Stand-in for com.google.android.gms.plus.Plus (play-services-plus, not served by any registry).
// Only the members the app calls. API is a real Api whose client binds to the Play services Plus
// service the usual way (GmsClient); where that service is missing the client reports a
// connection failure. The people service is gone, so no current person is ever loaded.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    private static final Api.ClientKey<GmsClient<IInterface>> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<GmsClient<IInterface>, Api.ApiOptions.NoOptions>() {
                @Override
                public GmsClient<IInterface> buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GmsClient<IInterface>(context, looper, 2, settings, callbacks, failedListener) {
                        @Override
                        protected String getStartServiceAction() {
                            return "com.google.android.gms.plus.service.START";
                        }

                        @Override
                        protected String getServiceDescriptor() {
                            return "com.google.android.gms.plus.internal.IPlusService";
                        }

                        @Override
                        protected IInterface createServiceInterface(android.os.IBinder binder) {
                            return () -> binder;
                        }
                    };
                }
            }, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getClient(CLIENT_KEY).getAccount().name;
        }
    }
}
