package com.dalsato.allevents.LoginTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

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
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("screen", "citypage").putExtra("login_type", "fb")).setup().get();
        FacebookSdk.setApplicationId("1");
        FacebookSdk.sdkInitialize(login.getApplicationContext());
        // The provider's side: Facebook has signed in the seed user ben (facebook_id 7002).
        AccessToken.setCurrentAccessToken(new AccessToken("fb-7002", "1", "7002",
                Arrays.asList("public_profile", "email"), null, null, null, null, null));

        // The "fb" login type starts the Facebook login by itself, after a short delay.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("ben@mail.example", LoginSession.getInstance(login).getEmail());
    }
}
