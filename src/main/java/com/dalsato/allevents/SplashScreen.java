/*
 * Runs the app's launch screen: onCreate saves a device-info JSON string, starts background tasks
 * for the account email and push-token registration, checks the Facebook login state, and posts a
 * delayed step that leads into a location-permission and location-settings flow. Every branch of
 * that flow ends in openEventsCitypage, which starts EventsCitypage and finishes this activity.
 * onStart also starts a Branch referral session, and may post an install report once the user is
 * logged in. The preference "is_first_Time_location" makes the settings prompt run once, and
 * googleApiClient must exist before requestLocationSettings, or the flow jumps straight to the
 * events page.
 */
package com.dalsato.allevents;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.dialogs.LoadingDialog;
import com.dalsato.allevents.notification.CityNotificationTask;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.FacebookProfileSync;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.SslUtils;
import com.dalsato.allevents.utill.TokenRegistrationTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.onesignal.OneSignal;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    /**
     * Cleared by the first touch; GcmRegistrationTask polls it to end its wait early.
     */
    protected boolean splashActive = true;
    /**
     * The same 1200 ms serves as the Handler delay in scheduleNextScreen and as the wait limit in
     * GcmRegistrationTask's loop.
     */
    protected int splashDelayMs = 1200;
    /**
     * Request code for the combined location and storage request, kept apart from code 3, which
     * requestLocationPermission uses for location alone.
     */
    private final int permissionRequestCode = 123;
    private final String logTag = AppLog.tagFor(SplashScreen.class);
    private boolean sessionStarted = false;
    private GoogleApiClient googleApiClient;
    private String accountEmail;
    /**
     * Set only when no Facebook SDK token is current, a Facebook token is stored in preferences
     * and the Facebook app is installed. It picks verifyLogin over checkPermissions when the
     * delayed step runs.
     */
    private boolean facebookInstalled = false;
    private AccessTokenTracker accessTokenTracker;
    private LoadingDialog loader;
    private String branchIdentity;
    private JSONObject branchData;

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Passes the launching intent's data URI as the deep link, so onNewIntent's setIntent
            // decides which link a later onStart reads.
            Branch.getInstance(getApplicationContext()).initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject jsonObject, BranchError branchError) {

                    if (branchError == null) {

                        branchData = jsonObject;
                        try {
                            // Only referral data with an "identity" value is stored. The raw JSON
                            // is kept as text so sendInstallTrigger can parse it back into its
                            // request body.
                            if (!branchData.isNull("identity")) {
                                branchIdentity = branchData.opt("identity").toString();
                                PrefsHelper.putString(getApplicationContext(), "branch_identity", branchIdentity);
                                PrefsHelper.putString(getApplicationContext(), "branch_activity_log", branchData.toString());
                                // The install report goes out only when a user token already
                                // exists and the stored new-user flag equals "1". Any exception in
                                // these preference reads is caught below, so it never stops the
                                // splash flow.
                                if (isLoggedIn() && !PrefsHelper.getString(getApplicationContext(), "branch_identity", null).equals(null) && PrefsHelper.getString(getApplicationContext(), PrefKeys.IS_NEW_USER,null).equals("1")) {
                                    sendInstallTrigger();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, getIntent().getData(), this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Turns off Volley's debug logging for the whole process, not just this screen.
        VolleyLog.DEBUG = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final int REQUEST_CHECK_SETTINGS = 1;
        // The login session gets every result first, so login flows started from this activity
        // still get their callbacks before the settings check below.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Code 1 matches the startResolutionForResult call in requestLocationSettings. Both OK
            // and cancel wait 2000 ms and then open the events page, so the user's choice on the
            // location dialog never blocks navigation. Other result codes do nothing here.
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                openEventsCitypage();
                            }
                        }, 2000);
                        break;
                    case Activity.RESULT_CANCELED:

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                openEventsCitypage();

                            }
                        }, 2000);

                        break;
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without this, getIntent() would keep returning the first launch intent, and Branch in
        // onStart would see a stale deep link.
        this.setIntent(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Only API 26 exactly leaves orientation unspecified. Every other level is locked to
        // portrait, whose constant value is 1.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(1);
        }
        PrefsHelper.putBoolean(this, "isChatAlive", false);
        // Replaces the default socket factory for every HttpsURLConnection in the process from
        // here on, not only for this screen.
        HttpsURLConnection.setDefaultSSLSocketFactory(new SslUtils.PinnedSocketFactory());

        loader = new LoadingDialog(this, null, false);

        // Built by plain string concatenation, so a Build value holding a double quote would give
        // text that is not valid JSON.
        String createDeviceInfo = "{\"VERSION_RELEASE\" : "+"\""+Build.VERSION.RELEASE+"\""+","+
                "\"VERSION_INCREMENTAL\" : "+"\""+Build.VERSION.INCREMENTAL+"\""+","+
                                  "\"VERSION_SDK.NUMBER\" : "+"\""+Build.VERSION.SDK_INT+"\""+","+
                                  "\"BOARD\" : "+"\""+Build.BOARD+"\""+","+
                                  "\"BOOTLOADER\" : "+"\""+Build.BOOTLOADER+"\""+","+
                                  "\"BRAND\" : "+"\""+Build.BRAND+"\""+","+
                                  "\"CPU_ABI\" : "+"\""+Build.CPU_ABI+"\""+","+
                                  "\"CPU_ABI2\" : "+"\""+Build.CPU_ABI2+"\""+","+
                                  "\"DISPLAY\" : "+"\""+Build.DISPLAY+"\""+","+
                                  "\"FINGERPRINT\" : "+"\""+Build.FINGERPRINT+"\""+","+
                                  "\"HARDWARE\" : "+"\""+Build.HARDWARE+"\""+","+
                                  "\"HOST\" : "+"\""+Build.HOST+"\""+","+
                                  "\"ID\" : "+"\""+Build.ID+"\""+","+
                                  "\"MANUFACTURER\" : "+"\""+Build.MANUFACTURER+"\""+","+
                                  "\"MODEL\" : "+"\""+Build.MODEL+"\""+","+
                                  "\"PRODUCT\" : "+"\""+Build.PRODUCT+"\""+","+
                                  "\"SERIAL\" : "+"\""+Build.SERIAL+"\""+","+
                                  "\"TAGS\" : "+"\""+Build.TAGS+"\""+","+
                                  "\"TIME\" : "+"\""+Build.TIME+"\""+","+
                                  "\"TYPE\" : "+"\""+Build.TYPE+"\""+","+
                                  "\"UNKNOWN\" : "+"\"unknown\""+","+
                                  "\"USER\" : "+"\""+Build.USER+"\""+"}";

        try{

            // The parse result is discarded; a failure is only printed. The string is saved either
            // way, and sendInstallTrigger parses it again, skipping its request if that parse
            // throws.
            JSONObject checkJson = new JSONObject(createDeviceInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PrefsHelper.putString(getApplicationContext(),"device_info",createDeviceInfo);

        new FetchAccountEmailTask().execute();

        // The delayed runnable runs on the main looper only after onCreate returns. That means
        // checkFacebookSession and connectGoogleApi below, though called later in this method,
        // have already set facebookInstalled and googleApiClient when it fires.
        scheduleNextScreen();

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Started only when a network is available; without one, no token registration is
            // attempted on this launch.
            GcmRegistrationTask regTask = new GcmRegistrationTask();
            regTask.execute();
        }

        checkFacebookSession();

        // The API client is built only while the one-time location prompt is still pending. Later
        // launches keep it null, and requestLocationSettings then goes straight to the events
        // page.
        if (PrefsHelper.getBoolean(this, "is_first_Time_location", true)) {
            connectGoogleApi();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Any press ends the GcmRegistrationTask wait. Returning true consumes every touch event
        // on this screen.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            splashActive = false;
        }
        return true;
    }

    private void scheduleNextScreen() {
        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // With a restored Facebook login the path goes through verifyLogin, which
                    // itself calls checkPermissions after the login check. Otherwise the
                    // permission flow starts at once.
                    if (!facebookInstalled)
                        checkPermissions();
                        else
                        verifyLogin();

                }
            }, splashDelayMs);
        } catch (Exception ignored) {

        }
    }

    private void checkPermissions() {

        // Runtime permissions exist from API 23. Older devices skip the request and go straight to
        // the settings check.
        if (Build.VERSION.SDK_INT > 22) {
            ensureLocationPermission();
        } else {
            checkLocationAccess();
        }

    }

    private void openEventsCitypage() {
        try {
            Intent regIntent = new Intent(getApplicationContext(),
                    EventsCitypage.class);
            // Tells EventsCitypage it was opened from this registration/launch path. finish()
            // removes the splash from the back stack.
            regIntent.putExtra("registerLaunch", true);
            startActivity(regIntent);

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void ensureLocationPermission() {

        // hasLocationPermission has a side effect: when the permission is granted it already calls
        // checkLocationAccess. So only the denied case needs handling here, by requesting location
        // and storage together under code 123.
        if (!hasLocationPermission()) {

            requestStoragePermissions();

        }
    }

    private void connectGoogleApi() {
        // connect() is asynchronous. requestLocationSettings checks only that the client is
        // non-null, not that it has finished connecting.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    private void checkLocationAccess() {
        // Once the preference is false, every call here opens the events page directly.
        if (PrefsHelper.getBoolean(this, "is_first_Time_location", true)) {
            if (Build.VERSION.SDK_INT >= 23) {
                int hasReadLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                if (hasReadLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                } else {
                        requestLocationSettings();
                }
            } else {
                requestLocationSettings();
            }
        } else {
            openEventsCitypage();
        }
    }

    private void requestLocationSettings() {
        // The flag is cleared before the check runs, so even a failed or cancelled settings dialog
        // is not shown again on later launches.
        if (PrefsHelper.getBoolean(SplashScreen.this, "is_first_Time_location", true)) {
            if (googleApiClient != null) {

                PrefsHelper
                        .putBoolean(SplashScreen.this,
                                "is_first_Time_location",
                                false);

                // Asks for high accuracy with updates every 30 000 ms, accepting them as often as
                // every 5000 ms. setAlwaysShow(true) asks the settings dialog to appear even when
                // location was turned off before.
                LocationRequest mLocationRequestHighAccuracy = LocationRequest
                        .create();
                mLocationRequestHighAccuracy
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequestHighAccuracy.setInterval(30 * 1000);
                mLocationRequestHighAccuracy.setFastestInterval(5 * 1000);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(mLocationRequestHighAccuracy);
                builder.setAlwaysShow(true);

                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, builder.build());

                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {

                        final Status status = locationSettingsResult.getStatus();
                        LocationSettingsStates state = locationSettingsResult
                                .getLocationSettingsStates();
                        // SUCCESS waits 2000 ms before leaving, like the onActivityResult path.
                        // RESOLUTION_REQUIRED shows the system dialog whose outcome returns under
                        // code 1. Any other status, or a failure to send the dialog, opens the
                        // events page at once.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openEventsCitypage();
                                    }
                                }, 2000);

                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    status.startResolutionForResult(SplashScreen.this, 1);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                    openEventsCitypage();
                                }
                                break;
                            default:
                                openEventsCitypage();
                                break;
                        }
                    }

                });
            } else {
                openEventsCitypage();
            }
        } else {
            openEventsCitypage();
        }
    }

    private void requestLocationPermission() {
        // Both branches send the same request under code 3, so the rationale check does not change
        // what is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        } else {
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        }
    }

    private boolean hasLocationPermission() {
        // Returns whether fine location is granted, and on true also moves the flow forward
        // through checkLocationAccess before returning.
        int hasReadLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (hasReadLocationPermission == PackageManager.PERMISSION_GRANTED) {
            checkLocationAccess();
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        // Both branches send the same two-permission request under permissionRequestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[]{

                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // On grant the client is created if missing. Because connectGoogleApi assigns it
                // synchronously, requestLocationSettings then sees a non-null client. Denial or an
                // empty result, as when the dialog is interrupted, opens the events page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (googleApiClient == null) {
                        connectGoogleApi();
                        requestLocationSettings();
                    } else {
                        requestLocationSettings();
                    }
                } else {
                    openEventsCitypage();
                }
                break;


            case permissionRequestCode:
                try {
                    // Only index 0, fine location, is examined; the storage result at index 1 has
                    // no effect on the path. A grant re-enters checkLocationAccess, which finds
                    // the permission granted and moves on to the settings check.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        checkLocationAccess();

                    } else if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // Whether or not the system would show a rationale again, the denied path
                        // ends on the events page.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            openEventsCitypage();
                        } else {
                            openEventsCitypage();
                        }

                    }
                } catch (Exception ignored) {
                }
                break;

        }

    }

    private void checkFacebookSession() {

        try {
            // With a live SDK token, the tracker syncs the Facebook profile whenever a new
            // non-null token arrives and a network is up. The stored token is then checked for
            // age, and an inactive token gets an async refresh.
            if (AccessToken.getCurrentAccessToken() != null) {
                try {

                    accessTokenTracker = new AccessTokenTracker() {
                        @Override
                        protected void onCurrentAccessTokenChanged(
                                AccessToken oldAccessToken, AccessToken newAccessToken) {
                            try {
                                if (newAccessToken != null) {
                                    if (NetworkUtils.isNetworkAvailable(SplashScreen.this)) {
                                        new FacebookProfileSync(
                                                SplashScreen.this);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    };

                    if (!accessTokenTracker.isTracking()) {
                        accessTokenTracker.startTracking();
                    }

                    // Check stored token.
                    refreshStoredToken();

                    if (!AccessToken.isCurrentAccessTokenActive()) {
                        AccessToken.refreshCurrentAccessTokenAsync();
                    }

                } catch (Exception ignored) {

                }
            } else {

                // No SDK token, but one saved in preferences: the login is restored only when the
                // Facebook app package is present, and the saved login data is wiped otherwise.
                if (PrefsHelper.getString(this, PrefKeys.FACEBOOK_TOKEN, null) != null) {
                    if (isPackageInstalled("com.facebook.katana")) {

                        facebookInstalled = true;
                        LoginSession.getInstance(this)
                                .restoreLogin(PrefsHelper.getString(this, PrefKeys.FACEBOOK_TOKEN, null),
                                        PrefsHelper.getString(this, PrefKeys.FACEBOOK_ID, null),
                                        PrefsHelper.getString(this, PrefKeys.USER_ID, null));

                    } else {
                        clearLoginData();
                    }
                }

            }

            // Runs after both branches: with no user token, push subscription is turned off.
            if (getStoredToken() == null) {
                OneSignal.setSubscription(false);
            }

        } catch (Exception e) {
            AppLog.d(logTag, "AELOGIN splash " + e.getLocalizedMessage());
        }

    }

    private String getStoredToken() {
        LoginSession session = LoginSession.getInstance(this);
        return session.getUserToken();
    }

    private class FetchAccountEmailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {

                // Takes the first Google account. With no accounts, acc[0] throws and is caught,
                // and nothing is stored.
                Account[] acc = AccountManager.get(getApplicationContext())
                        .getAccountsByType("com.google");
                accountEmail = acc[0].name;

                PrefsHelper.putString(getApplicationContext(),
                        "downloader_email_id", accountEmail);

            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Registers the logged-in user's token and waits out the splash delay
     * unless the screen is touched.
     */
    private class GcmRegistrationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            if (isLoggedIn()) {
                String token = getStoredToken();

                if (token != null) {
                    new TokenRegistrationTask(
                            token, getApplicationContext()).execute();

                    if (!PrefsHelper.getBoolean(getApplicationContext(), "registergcm", false)) {
                        new CityNotificationTask(
                                getApplicationContext(), token).execute();
                        PrefsHelper.putBoolean(getApplicationContext(), "registergcm", true);
                    }
                }

                // Polls in 100 ms steps. With the default 1200 ms delay the loop ends after 12
                // untouched steps, or at the first poll after a touch. The wait runs only for
                // logged-in users and holds this background thread, not navigation.
                int elapsedTime = 0;
                while (splashActive && elapsedTime < splashDelayMs) {
                    SystemClock.sleep(100);
                    if (splashActive) {
                        elapsedTime += 100;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    public void verifyLogin() {

        try {
            // The dialog stays up until the login callback calls releaseLoader.
            if (loader != null) {
                loader.show();
            }

            LoginSession.getInstance(getApplicationContext()).checkLogin(SplashScreen.this, new LoginSession.LoginCallback() {
                @Override
                public void onResult(boolean success, LoginSession.LoginError error) {
                    // A confirmed login refreshes the Facebook permission flags, and a failed one
                    // wipes the saved login. Both then continue to the location flow, so login
                    // failure never keeps the user on the splash.
                    if (success) {
                        savePermissionFlags();
                    } else {
                        clearLoginData();
                    }
                    releaseLoader();

                    checkPermissions();
                }
            });
        } catch (Exception ex) {
            AppLog.d(logTag, "AELOGIN eventcitypage error " + ex.getLocalizedMessage());
        }
    }

    public void clearLoginData() {
        try {
            // Also removes the feature flags that savePermissionFlags writes, so a later login
            // starts without stale permission state. Each removal is committed on its own.
            PrefsHelper.getEditor(this).remove(PrefKeys.FACEBOOK_TOKEN).commit();
            PrefsHelper.getEditor(this).remove(PrefKeys.USER_NAME).commit();
            PrefsHelper.getEditor(this).remove(PrefKeys.USER_EMAIL).commit();

            PrefsHelper.getEditor(this).remove("networking").commit();
            PrefsHelper.getEditor(this).remove("import_facebook").commit();
            PrefsHelper.getEditor(this).remove("find_friends").commit();
            PrefsHelper.getEditor(this).remove("should_post_facebook").commit();
            PrefsHelper.getEditor(this).remove("maybe_attend_event").commit();

            // Clears the app's session and then the Facebook SDK login, so both
            // checkFacebookSession branches see no login on the next launch.
            LoginSession.getInstance(this).clearSession();

            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
            AppLog.d(logTag, "AELOGIN splash token logout " + ex.getLocalizedMessage());
        }
    }

    private void releaseLoader() {
        try {
            if (loader != null) {
                loader.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            // Nulling in finally makes later calls no-ops, since both the login callback and
            // onDestroy call this.
            loader = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseLoader();

        // The tracker exists only when a Facebook token was current in onCreate; stopping it ends
        // profile syncs after the screen is gone.
        if (accessTokenTracker != null && accessTokenTracker.isTracking()) {
            accessTokenTracker.stopTracking();
            accessTokenTracker = null;
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    private void refreshStoredToken() {

        try {
            // Milliseconds since the token's last refresh. 18 000 000 ms is 5 hours, so a token
            // last refreshed 6 hours ago gets an async refresh here. A null token or refresh date
            // throws and is caught below.
            long diff = Calendar.getInstance().getTimeInMillis()
                    - AccessToken.getCurrentAccessToken().getLastRefresh().getTime();

            if (diff > 18000000) {
                AccessToken.getCurrentAccessToken();
                AccessToken.refreshCurrentAccessTokenAsync();
            }
            savePermissionFlags();

            // One-time step: the flag is cleared before restoring, so a failure inside
            // restoreLogin is not retried on later launches.
            if (PrefsHelper.getBoolean(this, "isFBSdknew", true)) {
                PrefsHelper.putBoolean(this, "isFBSdknew", false);

                if (PrefsHelper.getString(this, PrefKeys.FACEBOOK_TOKEN, null) != null) {
                    LoginSession.getInstance(this)
                            .restoreLogin(PrefsHelper.getString(this, PrefKeys.FACEBOOK_TOKEN, null),
                                    PrefsHelper.getString(this, PrefKeys.FACEBOOK_ID, null),
                                    PrefsHelper.getString(this, PrefKeys.USER_ID, null));
                    AppLog.d(logTag, "splash token -> check stored");
                }
            }

        } catch (Exception e) {
            AppLog.d(logTag, "AELOGIN splash store error " + e.getLocalizedMessage());
        }

    }

    private void savePermissionFlags() {

        try {
            List<String> permissionList = new ArrayList<>();
            List<String> accessedPermission;

            // A null current token throws here and is caught, leaving all flags unchanged.
            permissionList.addAll(AccessToken.getCurrentAccessToken()
                    .getPermissions());

            // An empty permission set leaves the earlier flag values in place. Otherwise each flag
            // mirrors one permission; for example, {user_friends, email} sets find_friends true
            // and the other three false.
            if (permissionList.size() > 0) {
                accessedPermission = permissionList;

                if (accessedPermission.contains("publish_actions")) {
                    PrefsHelper.putBoolean(getApplicationContext(), "should_post_facebook", true);
                } else {
                    PrefsHelper.putBoolean(getApplicationContext(), "should_post_facebook", false);
                }

                if (accessedPermission.contains("rsvp_event")) {
                    PrefsHelper.putBoolean(getApplicationContext(), "maybe_attend_event", true);
                } else {
                    PrefsHelper.putBoolean(getApplicationContext(), "maybe_attend_event", false);
                }

                if (accessedPermission.contains("user_friends")) {
                    PrefsHelper.putBoolean(getApplicationContext(), "find_friends", true);
                } else {
                    PrefsHelper.putBoolean(getApplicationContext(), "find_friends", false);
                }

                if (accessedPermission.contains("user_events")) {
                    PrefsHelper.putBoolean(getApplicationContext(), "import_facebook", true);
                } else {
                    PrefsHelper.putBoolean(getApplicationContext(), "import_facebook", false);
                }

            }

        } catch (Exception ignored) {
        }

    }

    public boolean isLoggedIn() {

        // Logged-in status depends only on LoginSession holding a user token, not on the Facebook
        // token.
        return getStoredToken() != null;
    }

    private String getAeToken() {
        LoginSession session = LoginSession.getInstance(this);
        return session.getAeToken();
    }

    public void sendInstallTrigger() {

        BuggyFile buggyFile = new BuggyFile();
        // The request URL is produced by BuggyFile.composeString with the argument 68.
        String BASE_URL = buggyFile.composeString(68);

        JSONObject jsonObject = new JSONObject();
        try {

            // org.json's put drops a key whose value is null, so any missing preference is left
            // out of the body rather than sent as null.
            jsonObject.put("referring_identity", PrefsHelper.getString(getApplicationContext(), "branch_identity", null));
            jsonObject.put("downloader_email", PrefsHelper.getString(getApplicationContext(), "downloader_email_id", null));
            // The stored Branch log and device info are parsed back into objects. If either is
            // missing or unparsable, the JSONException skips the request entirely.
            jsonObject.put("activity_log", new JSONObject(PrefsHelper.getString(getApplicationContext(), "branch_activity_log", null)));
            jsonObject.put("downloader_user_id", PrefsHelper.getString(getApplicationContext(),PrefKeys.USER_ID,null));
            jsonObject.put("device_log", new JSONObject(PrefsHelper.getString(getApplicationContext(), "device_info", null)));

            if (getAeToken() != null) {
                jsonObject.put("ae_token", getAeToken());
            }

            AppLog.d(logTag, "Trigger Install : " + BASE_URL);

            JsonObjectRequest jrObj = new JsonObjectRequest(Request.Method.POST, BASE_URL, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only a successful response sets "is_success_server". Errors are ignored and
                    // leave it unchanged.
                    PrefsHelper.putBoolean(getApplicationContext(), "is_success_server", true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            int MY_SOCKET_TIMEOUT_MS = 50000;
            // Volley's DefaultRetryPolicy adds timeout times multiplier after each failure, so
            // with 3 retries and 1.0 the attempts time out after 50 000, 100 000, 200 000 and 400
            // 000 ms.
            jrObj.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 3, 1.0f));
            NetworkQueue.getInstance(this).addToRequestQueue(jrObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is how
            // absence is detected.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
