/*
 * Runs a login screen that offers Facebook login through LoginSession, Google sign-in through Play
 * Services, or skipping, and hands the caller a result: RESULT_OK after a login, result code 0
 * otherwise. For Google, signOutGoogle clears any previous account, startGoogleSignIn launches the
 * picker with request code 7, onActivityResult reads the server auth code, exchangeAuthCode trades
 * it for tokens, and loginWithServer sends those tokens to the app server and stores the returned
 * user data. Both paths meet in onLoginSuccess, which reports the login with location and timezone
 * offset when a token is stored, then finishes. A login_type extra in the starting intent can
 * start either path without a tap.
 */
package com.dalsato.allevents.LoginTasks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.Analytics;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.LocationHelper;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.PrefKeys;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the Google API client's connection and failure callback,
 * so the Google flow is driven from onConnected, onConnectionFailed and onActivityResult rather
 * than from one call chain.
 */
public class LoginActivity extends android.support.v7.app.AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Exactly one of these two layouts is meant to be visible: the login buttons, or the loading
     * view shown while a login is in progress.
     */
    private LinearLayout selectLoginOptionLayout,loadingLayout;
    private final String logTag = AppLog.tagFor(EventsCitypage.class);
    private GoogleApiClient googleApiClient;
    private TextView facebookButton;
    private SignInButton googleSignInButton;
    private AEProgressbar progressBar;
    /**
     * Kept as strings because they are passed straight to LoginReporter; they stay "0" until a
     * location fix arrives and return to "0" if the location helper reports a status error.
     */
    private String latitude = "0",longitude = "0";

    /**
     * Holds the device's UTC offset as "+HH:MM", recomputed on every onResume.
     */
    private String timezoneOffset;
    /**
     * googleLoginPending is set only from the "google" login_type extra and read in onConnected;
     * playServicesAvailable is computed once in initViews and gates every Google step.
     */
    private boolean googleLoginPending = false,playServicesAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before anything else because later callbacks toggle them without
        // null checks.
        initViews();
        // Location is requested at once so a fix may be ready by the time a login succeeds; the
        // helper is stopped after the first fix or in onDestroy.
        requestLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Result code 0 equals RESULT_CANCELED, so the caller sees a back press the same way as a
        // failed login.
        setResult(0, i);
        finish();
    }

    private void showLoadingView(){
        // Each visibility change is made only when needed, so calling this twice in a row is
        // harmless; showLoginOptions is its exact reverse.
        if(loadingLayout.getVisibility() == View.GONE)
            loadingLayout.setVisibility(View.VISIBLE);
        if(selectLoginOptionLayout.getVisibility() == View.VISIBLE)
            selectLoginOptionLayout.setVisibility(View.GONE);
    }

    private void showLoginOptions(){
        if(loadingLayout.getVisibility() == View.VISIBLE)
            loadingLayout.setVisibility(View.GONE);

        if(selectLoginOptionLayout.getVisibility() == View.GONE)
            selectLoginOptionLayout.setVisibility(View.VISIBLE);


    }
    private void initViews() {
        // Computed before the Google client is built because the builder below and several
        // callbacks branch on it.
        playServicesAvailable = isPlayServicesAvailable(this);
        selectLoginOptionLayout = (LinearLayout)findViewById(R.id.linear_selectlogin_option);
        loadingLayout = (LinearLayout)findViewById(R.id.linear_loading_view);
        facebookButton = (TextView) findViewById(R.id.uif_btn_fb);
        TextView skipButton = (TextView) findViewById(R.id.uif_btn_skip);
        googleSignInButton = (SignInButton) findViewById(R.id.btn_gplus_sign_in);
        googleSignInButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        progressBar = (AEProgressbar) findViewById(R.id.ui_login_prog);

        try {

            // A user already logged in with Facebook is not offered the Facebook button again.
            if (PrefsHelper.getBoolean(LoginActivity.this,
                    PrefKeys.FACEBOOK_LOGGED_IN, false))
                facebookButton.setVisibility(View.GONE);

            // The Google client is built only when no Google login is stored and Play Services is
            // available; in every other case the Google button is hidden, so signOutGoogle is not
            // reachable from it without a client.
            if (!PrefsHelper.getBoolean(
                    LoginActivity.this, PrefKeys.HAS_GOOGLE,
                    false)) {
                if(playServicesAvailable) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                            GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(
                            new Scope("profile")).requestScopes(
                            new Scope("email")).requestServerAuthCode(
                            "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();
                    // enableAutoManage ties the client to this activity's lifecycle, connecting it
                    // automatically and routing failures to onConnectionFailed and a successful
                    // connection to onConnected.
                    googleApiClient = new GoogleApiClient.Builder(
                            this).enableAutoManage(this,
                            this).addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                            .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                            .build();
                    googleSignInButton.setSize(SignInButton.SIZE_WIDE);
                }
                else
                    googleSignInButton.setVisibility(View.GONE);
            } else
                googleSignInButton.setVisibility(View.GONE);

            // A "google" extra defers sign-in until onConnected(Bundle) runs. Any other non-null
            // value starts the Facebook login after a delay and hides the Google button.
            if (getIntent().getSerializableExtra("login_type") != null) {
                if (getIntent().getSerializableExtra("login_type")
                        .equals("google"))
                    googleLoginPending = true;
                else {
                    // Any login_type other than "google" starts the Facebook login via step 1, one
                    // second later, showing the Facebook button and hiding the Google one.
                    runLoginStep(1);
                    facebookButton.setVisibility(View.VISIBLE);
                    if (playServicesAvailable)
                        googleSignInButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    // Step 0 starts the Google sign-in, step 1 the Facebook login after a short delay
    private void runLoginStep(int step){
        switch (step){
            case 0:
                // Only reached from onConnected, so the Google client exists here; the loading
                // view is shown before sign-out so the user cannot tap another option while the
                // picker is opening.
                facebookButton.setVisibility(View.GONE);
                googleSignInButton.setVisibility(View.VISIBLE);
                showLoadingView();
                if(NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                    signOutGoogle();
                }
                else
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // The one-second delay runs the network check only when it fires, so the login
                // starts only if the network is available at that moment; otherwise a toast is
                // shown and the login options stay hidden or visible as they were.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                            showLoadingView();
                            startLoginFlow();
                        }
                        else
                            Toast.makeText(LoginActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates when no fix arrived before the activity closed;
        // onLocationReceived already stops it after a fix.
        LocationHelper.getInstance(this).stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputing here picks up a timezone change made while the activity was in the
        // background.
        updateTimezoneOffset();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is handed to LoginSession first, whatever its request code; only request
        // code 7 is then read as a Google sign-in result.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, intent);

        // Result of the Google sign-in intent started in startGoogleSignIn()
        if (requestCode == 7) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if(result != null) {
                // A successful sign-in continues with the server auth code; a null or failed
                // result returns the user to the login buttons instead of finishing.
                if(result.isSuccess()) {
                    exchangeAuthCode(result.getSignInAccount().getServerAuthCode());
                }
                else{
                    showLoginOptions();
                }
            }
            else{
                showLoginOptions();
            }
        }

    }

    // Signs out of any previous Google account before showing the sign-in screen
    private void signOutGoogle(){
        // Signing out first means the picker is shown even if an account was signed in earlier;
        // the sign-in starts in the callback whatever the sign-out status is.
        com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new com.google.android.gms.common.api.ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                startGoogleSignIn();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uif_btn_fb:
                if(NetworkUtils.isNetworkAvailable(this))
                    startLoginFlow();
                else
                    showToast(getString(R.string.no_internet));
                break;
            case R.id.btn_gplus_sign_in:
                // The Google button signs out and starts sign-in without the network check the
                // Facebook button makes.
                signOutGoogle();
                break;

            case R.id.uif_btn_skip:
                // Skipping clears both stored login flags before LoginSession.skipLogin, then
                // finishes without setResult, so the caller receives the default RESULT_CANCELED.
                PrefsHelper.putBoolean(getApplicationContext(), PrefKeys.HAS_GOOGLE, false);
                PrefsHelper.putBoolean(getApplicationContext(), PrefKeys.FACEBOOK_LOGGED_IN, false);
                LoginSession.getInstance(this).skipLogin();
                finish();
                break;
        }
    }

    private void startLoginFlow() {
        showLoadingView();
        try {
            // Success goes to onLoginSuccess; a failure whose error text is "NOEMAIL" asks for
            // email permission instead of ending, and any other failure or a thrown exception
            // cancels.
            LoginSession.getInstance(this).loginWithFacebook(this,
                    new LoginSession.LoginCallback() {
                        @Override
                        public void onResult(boolean status,
                                               LoginSession.LoginError error) {
                            if (status) {
                                try {
                                    showToast("Login Succesfull");
                                    onLoginSuccess();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (error.toString().equals("NOEMAIL")) {
                                    requestEmailPermission();
                                } else
                                    finishLogin(0);
                            }
                        }
                    });
        } catch (Exception e) {
            finishLogin(0);
        }
    }

    // status 1 finishes with RESULT_OK, status 0 cancels after a short delay
    private void finishLogin(final int status) {
        // Only status 1 and 0 finish the activity; any other value just hides the progress bar.
        if(progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
        if(status == 1) {
            Intent i = new Intent();
            setResult(RESULT_OK, i);
            finish();
        }
        else if(status == 0){
            // The 400 ms delay lets a toast shown just before, such as the no-email message,
            // appear before the activity closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent();
                    setResult(0, i);
                    finish();
                }
            },400);

        }
    }

    public void updateTimezoneOffset() {

        // The calendar's GMT zone does not affect the output: SimpleDateFormat formats with the
        // device's default timezone, so "Z" yields the device offset, for example "-0800".
        Calendar mCally = Calendar.getInstance(
                TimeZone.getTimeZone("GMT"), Locale
                        .getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("Z");
        timezoneOffset = sdf.format(mCally.getTime());

        // Splits the "Z" text into hours and minutes: "-0800" gives "-08" plus ":" plus "00", so
        // "-08:00"; "+0530" gives "+05:30".
        timezoneOffset = timezoneOffset.substring(0, 3)
                + ":" + timezoneOffset.substring(3, 5);
    }

    private void requestEmailPermission() {
        // The loading view stays up behind the dialog so the login buttons are not usable while it
        // is open.
        showLoadingView();
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog
                .show(this,
                        "Additional Permission Required",
                        "Kindly allow us to access your email address to continue setting up your account.",
                        "Allow", "Cancel", new DialogResultListener() {

                            @Override
                            public void onResult(int result) {
                                // A result of 1 asks LoginSession for the email permission again;
                                // any other result cancels the activity.
                                if (result == 1) {
                                    try {
                                        LoginSession
                                                .getInstance(getApplicationContext())
                                                .requestEmailPermission(LoginActivity.this,
                                                        new LoginSession.LoginCallback() {
                                                            @Override
                                                            public void onResult(boolean status,
                                                                                   LoginSession.LoginError error) {
                                                                // Success continues as a normal login; failure shows
                                                                // the no-email message and cancels after the delay
                                                                // in finishLogin.
                                                                if (status)
                                                                    onLoginSuccess();
                                                                else {
                                                                    showToast(getString(R.string.no_email));
                                                                    finishLogin(0);
                                                                }
                                                                AppLog
                                                                        .d("AELogin:", "response  "
                                                                                + status);
                                                                AppLog
                                                                        .d("AELogin:", "error  "
                                                                                + error);
                                                            }
                                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    finishLogin(0);
                            }

                        });
    }

    private void requestLocation() {
        try {
            LocationHelper.getInstance(this).setCallback(
                    new LocationHelper.LocationCallback() {

                        @Override
                        public void onLocationReceived(Location loc) {

                            // A null location leaves the previous values, still "0" if no fix has
                            // arrived, but the helper is stopped either way, so only the first
                            // callback updates the fields.
                            if (loc != null) {

                                latitude = loc.getLatitude()
                                        + "";
                                longitude = loc.getLongitude()
                                        + "";

                                // The fix is also saved as last_lat and last_lon so it outlives
                                // this activity.
                                PrefsHelper.putString(
                                        LoginActivity.this, "last_lat",
                                        loc.getLatitude()
                                                + "");
                                PrefsHelper.putString(
                                        LoginActivity.this, "last_lon",
                                        loc.getLongitude()
                                                + "");

                            }

                            LocationHelper
                                    .getInstance(
                                            LoginActivity.this)
                                    .stop();
                        }

                        @Override
                        public void onRequestStarted() {
                        }

                        @Override
                        public void onStatus(int errorCode) {
                            // A status error resets both values so a stale fix is not reported
                            // with the login.
                            latitude = "0";
                            longitude = "0";
                        }
                    });
            LocationHelper.getInstance(this).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exchangeAuthCode(String code) {
        // Builds an OAuth authorization_code grant from the server auth code and the app's client
        // id and secret resources.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("client_id", getString(R.string.client_id));
        params.put("client_secret", getString(R.string.client_secret));
        params.put("code", code);

        new ApiRequest(LoginActivity.this,
                new ApiRequest.GoogleTokenCallback() {
                    @Override
                    public void onResponse(int status,
                                           JSONObject response) {

                        // Status 1 only shows an error toast; other statuses read the token fields
                        // from the response.
                        if (status != 1) {
                            try {
                                JSONObject token = new JSONObject();

                                // Each token field is copied as a trimmed string and only when
                                // present and non-null, so numbers become text: an expires_in of
                                // 3599 is stored as "3599".
                                if (!response.isNull("access_token")) {
                                    token.put("access_token", response.opt("access_token").toString().trim());
                                }
                                if (!response.isNull("token_type")) {

                                    token.put("token_type", response.opt("token_type").toString().trim());
                                }
                                if (!response.isNull("expires_in")) {

                                    token.put("expires_in", response.opt("expires_in").toString().trim());
                                }
                                if (!response.isNull("refresh_token")) {

                                    token.put("refresh_token", response.opt("refresh_token").toString().trim());
                                }

                                // created is the local time in milliseconds, as a string, when the
                                // tokens arrived.
                                token.put("created", System.currentTimeMillis() + "");

                                JSONObject request = new JSONObject();
                                // The server receives the fields wrapped as {"token": {...}}.
                                request.put("token", token);

                                loginWithServer(request);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(getString(R.string.try_catch_error));
                        }
                    }

                    @Override
                    public void onError(int errorCode,
                                           String error) {
                        // A failed token request returns to the login buttons so the user can try
                        // again.
                        showToast(getString(R.string.try_catch_error));
                        showLoginOptions();
                    }
                }).requestGoogleToken(params);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void loginWithServer(final JSONObject params) {
        new ApiRequest(LoginActivity.this,
                new ApiRequest.JsonApiCallback() {

                    @Override
                    public void onResponse(int status,
                                           JSONObject response) {

                        // A null response does nothing here, so the loading view stays shown.
                        if (response != null) {
                            try {

                                // Everything from here is stored only when the response has a data
                                // object, but onLoginSuccess below runs for any non-null response.
                                if (response.optJSONObject("data") != null) {
                                    JSONObject data = response.getJSONObject("data");
                                    // The user is saved only when user_id, email and ae_token are
                                    // all present; a response missing any one of them saves none.
                                    if (!data.isNull("user_id")
                                            && !data.isNull("email")
                                            && !data.isNull("ae_token")) {
                                        LoginSession.getInstance(
                                                LoginActivity.this).saveUser(
                                                data.optString("email"),
                                                data.optString("ae_token"),
                                                data.optString("user_id"));
                                    }

                                    if (!data.isNull("is_new_user")) {
                                        PrefsHelper.putString(
                                                getApplicationContext(),
                                                PrefKeys.IS_NEW_USER, data.optString("is_new_user"));
                                    }
                                    // The wallet's link, stored as the Facebook login stores it.
                                    PrefsHelper.putString(getApplicationContext(), "referral_url", data.optString("referral_url"));
                                    if (!data.isNull("has_facebook")) {
                                        // Only a "true" value is written, so a later false from
                                        // the server never clears a stored HAS_FACEBOOK.
                                        if (data.opt("has_facebook").toString().equals("true")) {
                                            PrefsHelper.putBoolean(
                                                    getApplicationContext(),
                                                    PrefKeys.HAS_FACEBOOK,
                                                    true);
                                        }
                                    }
                                    if (!data.isNull("has_google")) {
                                        // Unlike has_facebook, has_google is stored as given, true
                                        // or false; once true, initViews no longer builds the
                                        // Google client.
                                        PrefsHelper
                                                .putBoolean(getApplicationContext(),
                                                        PrefKeys.HAS_GOOGLE, data.optBoolean("has_google"));
                                    }


                                    PrefsHelper.putString(
                                            getApplicationContext(),
                                            PrefKeys.BANNER_URL,
                                            "https://cdn.example/banners/09e12e2361d7f5de57746cf332b3a921");


                                    showToast("Login Succesfull");

                                }
                                // Also reached when data is absent, which still finishes with
                                // RESULT_OK.
                                onLoginSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode,
                                           String message) {
                        showToast(message);
                        showLoginOptions();
                        // The Facebook button is shown again so the user can fall back to it after
                        // a Google failure.
                        facebookButton.setVisibility(View.VISIBLE);
                    }

                }).sendGoogleLogin(params);
    }

    private void onLoginSuccess() {

        try {
            // An install is reported only for a new user, IS_NEW_USER exactly "1", who also has a
            // stored branch_identity; any exception while reporting is caught so the login still
            // completes.
            if (PrefsHelper.getString(getApplicationContext(),
                    PrefKeys.IS_NEW_USER, null) != null && PrefsHelper.getString(getApplicationContext(),
                    PrefKeys.IS_NEW_USER, null).equals("1") &&
                    PrefsHelper.getString(getApplicationContext(),
                            "branch_identity", null) != null)
                trackInstall();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String tokens = LoginSession.getInstance(
                this).getToken();

        // Without a token the login report, push subscription, session sync and analytics are all
        // skipped, yet the activity still finishes with RESULT_OK.
        if (tokens != null) {
            PrefsHelper.putBoolean(getApplicationContext(),
                    "iseventlogin", true);

            try {
                // The report is skipped on API level 13; the location fields may still be "0" if
                // no fix arrived, and a null city is sent as the text "null".
                if (Build.VERSION.SDK_INT != 13) {
                    new LoginReporter(this).sendLoginDetails(tokens,
                            latitude, longitude, timezoneOffset,
                            new LocationPrefs(this).getCity()
                                    + "");
                }

                // These share one try block, so an exception from LoginReporter skips the
                // OneSignal subscription and session sync; analytics has its own block and still
                // runs.
                OneSignal.setSubscription(true);
                SessionManager.getInstance(getApplicationContext()).syncSession();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Analytics.getInstance(getApplicationContext()).trackLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finishLogin(1);
    }

    public void trackInstall() {

        BuggyFile buggyFile = new BuggyFile();
        // The endpoint URL comes from BuggyFile.composeString(68).
        String trigger_install = buggyFile
                .composeString(68);
        JSONObject triggerParams = new JSONObject();
        try {
            triggerParams.put("referring_identity",
                    PrefsHelper.getString(getApplicationContext(),
                            "branch_identity", null));
            triggerParams.put("downloader_email",
                    PrefsHelper.getString(getApplicationContext(),
                            "downloader_email_id", null));
            // The stored activity log and device info must hold JSON object text; malformed text
            // throws JSONException, which is caught below, and no request is sent.
            triggerParams
                    .put("activity_log", new JSONObject(
                            PrefsHelper.getString(
                                    getApplicationContext(),
                                    "branch_activity_log", null)));
            triggerParams.put("downloader_user_id",
                    LoginSession.getInstance(
                            LoginActivity.this)
                            .getUserId());
            triggerParams
                    .put("device_log", new JSONObject(
                            PrefsHelper.getString(
                                    getApplicationContext(), "device_info",
                                    null)));

            AppLog.d(logTag, "Trigger Install : "
                    + triggerParams);
            // The payload is the JSON body of a POST; only a successful response sets
            // is_success_server, and errors are ignored.
            JsonObjectRequest putRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    trigger_install,
                    triggerParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(
                                JSONObject response) {
                            PrefsHelper.putBoolean(LoginActivity.this.getApplicationContext(),
                                    "is_success_server",
                                    true);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(
                                VolleyError error) {
                        }
                    });
            // A 50000 ms timeout with 3 retries and a backoff multiplier of 1.0, so each retry
            // waits the same 50 seconds.
            putRequest
                    .setRetryPolicy(new DefaultRetryPolicy(
                            50000, 3, 1.0f));
            NetworkQueue.getInstance(LoginActivity.this)
                    .addToRequestQueue(putRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    // A connection failure cancels the login only when Play Services was available at start;
    // otherwise nothing happens.
    if(playServicesAvailable)
        finishLogin(0);
    }

    private void startGoogleSignIn(){
        showLoadingView();
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 7 is the value onActivityResult checks to recognise this result.
        startActivityForResult(signInIntent, 7);
    }
    @Override
    public void onConnected(Bundle arg0) {
        // The client connects on its own through enableAutoManage; a Google login requested by the
        // intent waits here until that connection succeeds.
        if(playServicesAvailable){
            if(googleLoginPending)
                runLoginStep(0);
        }
    }

    public boolean isPlayServicesAvailable(Context context) {
        // True only for ConnectionResult.SUCCESS; any other status, such as an outdated or missing
        // Play Services, counts as unavailable.
        return (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS);
    }
    @Override
    public void onConnectionSuspended(int arg0) {
        // A suspended connection is restarted so a pending Google login can still reach
        // onConnected.
        if(playServicesAvailable)
            googleApiClient.connect();
    }
}
