// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth; the AAR's copy is left out of the build):
// Google's sign-in service can't be had. GOOGLE_SIGN_IN_API is only added to a GoogleApiClient, which builds no
// client from it. GoogleSignInApi: the sign-in intent asks for Google's sign-in screen (Play services' action),
// which a run or a test answers with the provider's side in the SDK's own result form (the signed-in account
// under "googleSignInAccount", or a failed Status under "googleSignInStatus").
// No account stays signed in on this host: silent sign-in answers SIGN_IN_REQUIRED; sign-out and revoking
// access succeed at once.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = GoogleApiClient.apiWithoutClient("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
            Status status = data == null ? null : (Status) data.getParcelableExtra("googleSignInStatus");
            return new GoogleSignInResult(account, account != null ? Status.RESULT_SUCCESS : status != null ? status : Status.RESULT_INTERNAL_ERROR);
        }
    };
}
