// Stand-in for com.google.android.gms.plus.Plus (play-services-plus, not served by any registry).
// Only the members the app calls. API is only added to a GoogleApiClient, which builds no client
// from it (its stand-in connects at once). The people service is gone, so no current person is
// ever loaded and no account name is known.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = GoogleApiClient.apiWithoutClient("Plus.API");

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
            return null;
        }
    }
}
