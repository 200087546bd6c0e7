/*
 * Drives Google Sign-In for a profile screen. onCreate builds a GoogleApiClient that the activity
 * manages itself, asking for an ID token, profile and email. onStart then tries a silent sign-in
 * and either handles a cached result at once or shows a progress dialog until the callback
 * arrives. The sign-in button starts the interactive flow, whose result returns through
 * onActivityResult, while sign-out and revoke reset the UI in their callbacks. All of these paths
 * end in showSignedInState, which swaps the sign-in button for the sign-out/revoke buttons and
 * profile panel; the lazily created progress dialog is shared by showProgress, hideProgress and
 * onDestroy.
 */
package com.dalsato.allevents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleplusSignIN extends android.support.v7.app.AppCompatActivity
        implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the interactive sign-in; onActivityResult parses a sign-in result only when
     * the returned code equals this value.
     */
    private static final int RC_SIGN_IN = 7;

    private static final String logTag = GoogleplusSignIN.class.getSimpleName();

    /**
     * Built once in onCreate and auto-managed, so its connection follows the activity lifecycle;
     * every Auth call here goes through it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Stays null until a silent sign-in has to wait, then is reused for later waits.
     */
    private ProgressDialog progressDialog;
    private SignInButton signInButton;
    private Button signOutButton, revokeAccessButton;
    private LinearLayout profileLayout;
    private TextView nameView, emailView, tokenView;
    private ImageView profilePicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_signin);

        signInButton = (SignInButton) findViewById(R.id.btn_sign_in);
        signOutButton = (Button) findViewById(R.id.btn_sign_out);
        revokeAccessButton = (Button) findViewById(R.id.btn_revoke_access);
        profileLayout = (LinearLayout) findViewById(R.id.llProfile);
        profilePicView = (ImageView) findViewById(R.id.imgProfilePic);
        nameView = (TextView) findViewById(R.id.txtName);
        emailView = (TextView) findViewById(R.id.txtEmail);
        tokenView = (TextView) findViewById(R.id.txttoken);

        signInButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        revokeAccessButton.setOnClickListener(this);

        // requestIdToken makes a successful account carry an ID token for the given server client
        // ID, which handleSignInResult then shows in tokenView.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .requestEmail()
                .build();
        // enableAutoManage(this, this) ties connect and disconnect to this activity and routes
        // failures it cannot resolve to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        signInButton.setSize(0);
    }

    private void startSignIn() {
        // The intent opens the account chooser; its outcome comes back to onActivityResult tagged
        // with RC_SIGN_IN.
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // The UI switches to signed-out in the callback whatever the returned status is, so a
        // failed sign-out still hides the profile panel.
        com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                showSignedInState(false);
            }
        });
    }

    private void revokeAccess() {
        // revokeAccess withdraws the access granted to the app rather than only ending the
        // session; the UI is reset the same way regardless of status.
        com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                showSignedInState(false);
            }
        });
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On failure, including a cancelled chooser, only visibility changes; the text views keep
        // whatever they showed before.
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // An exception while filling the views is only logged, and showSignedInState(true)
            // still runs, so the profile panel can appear partly filled.
            try {
                String personName = account.getDisplayName();
                nameView.setText(personName);
                Log.e(logTag, "google signin Name: " + personName);
                String email = account.getEmail();
                emailView.setText(email);
                Log.e(logTag, "google signin email: " + email);

                tokenView.setText(account.getIdToken());
                Log.e(logTag, "google signin token received");

                // Picasso loads the photo asynchronously, showing the placeholder while loading
                // and also if the load fails.
                Picasso.with(getApplicationContext())
                        .load(account.getPhotoUrl())
                        .error(R.drawable.placeholder)
                        .placeholder(R.drawable.placeholder)
                        .into(profilePicView);
            }
            catch (Exception e) {
                Log.e(logTag, "google signin error  " + e.getLocalizedMessage());
            }
            showSignedInState(true);
        } else {
            showSignedInState(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sign_in:
                startSignIn();
                break;
            case R.id.btn_sign_out:
                signOut();
                break;
            case R.id.btn_revoke_access:
                revokeAccess();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are passed to super and otherwise ignored.
        if (requestCode == RC_SIGN_IN){
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reuse a cached sign-in when available, otherwise wait for the silent sign-in
        OptionalPendingResult<GoogleSignInResult> opr = com.google.android.gms.auth.api.Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        // isDone means a cached sign-in answered synchronously; otherwise the dialog stays up
        // until the callback delivers the silent result.
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            showProgress();
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    // The dialog is hidden before the result is handled, so it is gone whichever
                    // state is shown.
                    hideProgress();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }
    /**
     * Failures reported by the auto-managed client cause no UI change here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onDestroy() {
        // Dismissed here because hideProgress only hides, and the dialog instance lives as long as
        // the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading");
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the instance so that showProgress can show it again without rebuilding
            // it.
            progressDialog.hide();
        }
    }

    /**
     * true shows sign-out, revoke and the profile panel and hides sign-in; false does the reverse.
     */
    private void showSignedInState(boolean signedIn){
        if (signedIn){
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
            revokeAccessButton.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.VISIBLE);
        }
        else{
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
            revokeAccessButton.setVisibility(View.GONE);
            profileLayout.setVisibility(View.GONE);
        }
    }
}
