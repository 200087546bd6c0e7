/*
 * Checks LoginActivity's two provider logins against ApiServer. For login type fb a current
 * Facebook access token is set, and the screen logs in by itself. For google, the sign-in intent
 * the screen starts is answered with an account. Each test clears the LoginSession singleton first
 * and polls the main looper until the screen finishes, then checks RESULT_OK and the email the
 * session saved.
 */
package com.dalsato.allevents.LoginTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalsato.allevents.preferences.PrefsHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void facebookLoginAsCallersAskItReturnsOk() throws Exception {
        ApiServer.startForTests();
        // Clearing the static instance makes the screen build a new session instead of reusing one
        // from another test; the field name must match.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("screen", "citypage").putExtra("login_type", "fb")).setup().get();
        FacebookSdk.setApplicationId("1");
        // The SDK is ready before the looper runs, so the delayed login finds it initialized.
        FacebookSdk.sdkInitialize(login.getApplicationContext());
        // The provider's side: Facebook has signed in the seed user ben (facebook_id 7002).
        AccessToken.setCurrentAccessToken(new AccessToken("fb-7002", "1", "7002",
                Arrays.asList("public_profile", "email"), null, null, null, null, null));

        // The "fb" login type starts the Facebook login by itself, after a short delay.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            // Up to 200 rounds, each moving the clock 50 ms and sleeping 20 ms, give about ten
            // simulated seconds and stop once the screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The email shows the session now holds the user whose Facebook id was in the token.
        assertEquals("ben@mail.example", LoginSession.getInstance(login).getEmail());
    }

    @Test
    public void googleSignInLogsTheAccountInAtTheServer() throws Exception {
        ApiServer.startForTests();
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        // The login dialog's Google option opens this screen with login_type "google"; it signs in once connected.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("screen", "citypage").putExtra("login_type", "google")).setup().get();
        // Idling lets the screen connect and start the sign-in intent read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // The provider's side: Google has signed in the seed user eli, in the SDK's result form.
        GoogleSignInAccount eli = GoogleSignInAccount.zaa("{\"id\":\"1005\",\"email\":\"eli@mail.example\",\"serverAuthCode\":"
                + "\"eli@mail.example\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"1005\",\"grantedScopes\":[]}");
        // The sign-in result comes back through the intent that started it, with the account under
        // the googleSignInAccount extra.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", eli));

        // The same bounded poll as the Facebook test, waiting for the server login to finish the
        // screen.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("eli@mail.example", LoginSession.getInstance(login).getEmail());
        // The login reply's referral link is kept in prefs under referral_url.
        assertEquals("https://outingsapp.example/app?ref=eli-park-5", PrefsHelper.getString(login, "referral_url", null)); // the wallet's link
    }
}
