/*
 * Provides a login screen with skip, Google+ and Facebook entry points, although onCreate, after
 * wiring all of them, immediately opens EventsCitypage and finishes. For Google+, onStart connects
 * a Plus client. onConnectionFailed keeps a resolvable failure and, once the user has tapped the
 * button, starts its resolution; the result of that resolution reconnects through
 * onActivityResult, and onConnected shows the person's details in a toast. For Facebook, the
 * button picks a login path by whether FacebookLoginManager holds an email. Each successful path
 * reaches completeLogin, which, when online, starts NotificationTask for the stored email and then
 * calls the LoginCallback saved by the login method. The flags resolvingError and signInRequested
 * coordinate the Google callbacks so that only one resolution runs at a time.
 */
package com.dalsato.allevents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalsato.allevents.LoginTasks.FacebookLoginManager;
import com.dalsato.allevents.LoginTasks.FacebookLoginManager.LoginError;
import com.dalsato.allevents.LoginTasks.FacebookLoginManager.LoginListener;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.detailview.UserDataCallback;
import com.dalsato.allevents.detailview.UserDataLoader;
import com.dalsato.allevents.notification.NotificationTask;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.Logger;
import com.facebook.AccessToken;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Acts as the Google API client's connection and failure listener, so the connection results below
 * arrive in this activity's own callbacks.
 */
public class LoginActivityForAll extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    View skipButton;
    View googlePlusButton;
    View facebookButton;
    private Tracker tracker;
    private LoginCallback loginCallback;
    private GoogleApiClient googleApiClient;
    /**
     * True while a resolution activity is open; onConnectionFailed ignores new failures meanwhile,
     * so a second resolution is not launched on top of the first.
     */
    private boolean resolvingError;
    /**
     * Set when the user taps the Google button and cleared on connect or on a non-OK resolution
     * result; it decides whether a stored failure is resolved right away.
     */
    private boolean signInRequested;
    /**
     * Last resolvable failure, kept so that a later button tap can start its resolution.
     */
    private ConnectionResult connectionResult;
    public static Activity activity;
    public ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        skipButton = findViewById(R.id.uif_btn_skip);
        googlePlusButton = findViewById(R.id.btn_gplus_sign_in);
        facebookButton = findViewById(R.id.uif_btn_fb);
        // The tracker comes from the application object, which must be an AppAnalyzer for this
        // cast to succeed.
        tracker=((AppAnalyzer)getApplication()).getTracker();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);



        // The client requests the Plus API with the login scope; it is connected in onStart and
        // disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)(LoginActivityForAll.this))
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) (LoginActivityForAll.this))
                .addApi(com.google.android.gms.plus.Plus.API)
                .addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN)
                .build();
        initFacebook(savedInstanceState);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored feed is marked invalid before the city page opens.
                PrefsHelper.putBoolean(getApplicationContext(), "isStoredFeedValid", false);
                Intent intent=new Intent(LoginActivityForAll.this,EventsCitypage.class);
                Logger.debug("SelectLocationActivity", "Skip Called");
                startActivity(intent);
                finish();
            }
        });
        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a connection attempt are ignored; otherwise the flag is set so that
                // a failure arriving later also triggers resolution.
                if (!googleApiClient.isConnecting()) {
                    signInRequested = true;
                    // If no resolvable failure is stored yet, this does nothing now, and the flag
                    // lets onConnectionFailed start the resolution later.
                    startGoogleResolution();
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isLoggedIn and hasStoredEmail both come down to whether FacebookLoginManager
                // holds an email.
                if (!isLoggedIn()) {
                    Logger.debug("SelectLocationActivity", "Check Login : " + isLoggedIn());
                    loginWithFacebook(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean paramBoolean) {
                            // After login, user data is loaded through UserDataLoader; a
                            // NullPointerException raised while constructing it is only printed.
                            try {
                                new UserDataLoader(LoginActivityForAll.this, new UserDataCallback() {
                                    @Override
                                    public void onDataLoaded(boolean paramBoolean1) {
                                        try {
                                            Logger.debug("SelectLocationActivity", "User Data Get");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        onUserDataLoaded();
                                    }
                                });
                            } catch (NullPointerException npe) {
                                npe.printStackTrace();
                            }
                        }
                    });
                } else if (!hasStoredEmail()) {
                    loginWithToken(AccessToken.getCurrentAccessToken(), new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean paramBoolean) {
                            try {
                                new UserDataLoader(LoginActivityForAll.this, new UserDataCallback() {
                                    @Override
                                    public void onDataLoaded(boolean paramBoolean1) {
                                        onUserDataLoaded();
                                    }
                                });
                            } catch (NullPointerException npe) {
                                npe.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The stored access token is passed straight to completeLogin without running
                    // a Facebook login.
                    completeLogin(AccessToken.getCurrentAccessToken());
                    Logger.info("SelectLocationActivity", "email permission is already granted but server not updated");
                }
            }
        });
        // The login screen is skipped and the city page is opened right away
        startActivity(new Intent(getApplicationContext(), EventsCitypage.class));
        // Finishing right after starting the city page removes this activity from the back stack.
        finish();

    }

    private void startGoogleResolution() {
        // Only a stored failure that has a resolution is acted on; in every other case the call is
        // a no-op.
        if (connectionResult != null && connectionResult.hasResolution()) {
            try {
                resolvingError = true;
                // Request code 0 is the one onActivityResult checks for.
                connectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the flag is cleared and the client
                // reconnects, which may report a fresh failure to onConnectionFailed.
                resolvingError = false;
                googleApiClient.connect();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The same animation pair is applied on resume and on pause.
        overridePendingTransition(R.anim.bottom_to_top, R.anim.top_to_bottom);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.bottom_to_top, R.anim.top_to_bottom);
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client is disconnected only if it is actually connected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also opens the city page before this activity finishes.
        startActivity(new Intent(LoginActivityForAll.this, EventsCitypage.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only request code 0, the Google resolution or error dialog, is handled here.
        if (requestCode == 0) {
            // A non-OK result drops the request, so the next failure does not relaunch the
            // resolution on its own.
            if (responseCode != RESULT_OK) {
                signInRequested = false;
            }
            resolvingError = false;
            // The client reconnects unless a connection is already in progress; success reaches
            // onConnected and failure returns to onConnectionFailed.
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }
    private void initFacebook(Bundle savedInstanceState) {
        Logger.debug("SelectLocationActivity", "INIT FACEBOOK");
        if (AccessToken.getCurrentAccessToken() != null) {
            Logger.debug("SelectLocationActivity", "CHECK LOGIN : " + isLoggedIn());
            AccessToken accessToken =  AccessToken.getCurrentAccessToken();
            boolean hasEmailPermission = accessToken.getPermissions().contains("email");

            if (!hasEmailPermission && isLoggedIn()) {
            }
        }
    }

    public boolean isLoggedIn() {
        return hasStoredEmail();
    }

    public boolean hasStoredEmail() {
        // A null email from the FacebookLoginManager singleton counts as not logged in.
        return FacebookLoginManager.getInstance(this).getEmail() != null;
    }

    public void loginWithFacebook(LoginCallback callback) {
        // The callback is kept in a field that completeLogin invokes; a later login call replaces
        // it.
        this.loginCallback = callback;
        Logger.debug("SelectLocationActivity", "Login With Facebook Method Call");

        FacebookLoginManager.getInstance(getApplicationContext()).login(LoginActivityForAll.this, new LoginListener() {
            @Override
            public void onComplete(boolean response, LoginError error) {
                // On success an analytics event is sent before completeLogin; a
                // NullPointerException on this path is swallowed.
                if (response) {
                    try {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Login").setAction("Facebook").setLabel("click").setValue(Long.valueOf(1)).build());
                        completeLogin(AccessToken.getCurrentAccessToken());
                    } catch (NullPointerException npe) {

                    }
                } else if (error.toString().equals("NOEMAIL")) {
                    Logger.debug("SelectLocationActivity", "AELOGIN eventCityPage Email not provided");
                    FacebookLoginManager.getInstance(getApplicationContext()).requestEmailPermission(LoginActivityForAll.this, new LoginListener() {
                        @Override
                        public void onComplete(boolean response, LoginError error) {
                            if (response) {
                                completeLogin(AccessToken.getCurrentAccessToken());
                            } else {
                                Toast.makeText(LoginActivityForAll.this, R.string.no_email, Toast.LENGTH_SHORT).show();
                            }
                            Logger.debug("AELogin:", "response  " + response);
                            Logger.debug("AELogin:", "error  " + error);
                        }
                    });
                }
            }
        });
    }

    private void completeLogin(AccessToken accessToken) {
        Logger.debug("SelectLocationActivity", "logintask called");

        // When offline the whole body is skipped, including the callback, so the caller gets no
        // result.
        if (isNetworkConnected()) {
            String email = FacebookLoginManager.getInstance(this).getEmail();
            if (email != null) {
                Logger.debug("SelectLocationActivity", "on update completion email not null");
                // NotificationTask is started with an empty argument array and the stored email.
                new NotificationTask(LoginActivityForAll.this, email).execute(new String[0]);
                onLoginTasksDone();
                android.support.v4.app.ActivityCompat.invalidateOptionsMenu(this);
                // Either branch only logs whether interests were chosen before.
                if (!PrefsHelper.getBoolean(this, "isUserInterestSelected", false)) {
                    Logger.debug("SelectLocationActivity", "user has not selected interests before");
                } else {
                    Logger.debug("SelectLocationActivity", "user has already selected interests");
                }
            } else {
                Logger.debug("SelectLocationActivity", "onupdate complete email null ");
            }
            // The callback receives true whenever the device is online, even when no email was
            // found.
            if (loginCallback != null) {
                loginCallback.onLoginResult(true);
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Hook called by completeLogin after the notification task starts; it does nothing here.
     */
    public void onLoginTasksDone() {

    }

    /**
     * Hook called when UserDataLoader reports data; it does nothing here.
     */
    public void onUserDataLoaded() {

    }

    /**
     * Runs a Facebook login and, on success, requests the email permission; completeLogin runs
     * only if both succeed, and failures pass silently.
     */
    public void loginWithToken(AccessToken token, LoginCallback callback) {
        this.loginCallback = callback;

        FacebookLoginManager.getInstance(getApplicationContext()).login(LoginActivityForAll.this, new LoginListener() {
            @Override
            public void onComplete(boolean response, LoginError error) {
                if (response) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Login").setAction("Facebook").setLabel("click").setValue(Long.valueOf(1)).build());
                    Logger.debug("SelectLocationActivity", "");
                    FacebookLoginManager.getInstance(getApplicationContext()).requestEmailPermission(LoginActivityForAll.this, new LoginListener() {
                        @Override
                        public void onComplete(boolean response1, LoginError error1) {
                            if (response1) {
                                completeLogin(AccessToken.getCurrentAccessToken());
                            }
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        // A successful connection clears the request flag, so later failures are not auto-resolved
        // until the next tap.
        signInRequested = false;
        showPersonInfo();

    }

    /**
     * Any exception while reading the person, account name or image URL is swallowed, and no toast
     * is shown.
     */
    private void showPersonInfo() {
        try
        {
        if (com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
            com.google.android.gms.plus.model.people.Person currentPerson = com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(googleApiClient);
            String personName = currentPerson.getDisplayName();
            String email= com.google.android.gms.plus.Plus.AccountApi.getAccountName(googleApiClient);
            String personPic = currentPerson.getImage().getUrl();
            Toast.makeText(getApplicationContext(),
                    "Person Name : " + personName + "Email Is : " + email+"Profile Pic IRL : "+personPic,
                    Toast.LENGTH_LONG).show();
        }}
        catch (Exception e)
        {

        }
    }

    @Override
    public void onConnectionSuspended(int causeCode) {
        // A suspended connection reconnects at once.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure without a resolution shows the Play services error dialog, also under request
        // code 0.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        } else if (!resolvingError) {
            connectionResult = result;

            if (signInRequested) {
                startGoogleResolution();
            }
        }
    }
}
