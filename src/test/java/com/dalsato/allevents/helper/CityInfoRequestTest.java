/*
 * Runs CityInfoRequest with no login against ApiServer, once for a known city and once for an
 * unknown one. For the known city the callback must receive method code 3 and data naming the
 * city. For the unknown one no callback comes and a toast reports the failure. waitFor pumps the
 * main looper every 20 ms for up to 10 s until its condition holds; LeaveRoomTaskTest reuses it.
 */
package com.dalsato.allevents.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.callbacks.ResponseCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CityInfoRequestTest {

    private int method;
    private JSONObject data;

    @Test
    public void knownCityGivesItsSubscriptionAndAnUnknownOneAnError() throws Exception {
        ApiServer.startForTests();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any saved session so the request runs as a logged-out device.
        LoginSession.getInstance(activity).clearSession();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onRequestReady(int m, String url, JSONObject d) {
                method = m;
                data = d;
            }
        };

        // Constructing the request is enough to start it; the answer arrives through the callback.
        new CityInfoRequest(activity, "new york", callback);
        waitFor(() -> data != null);
        // No login: the device registers for the city the stand-in holds.
        assertEquals(3, method);
        assertEquals("New York", data.getString("city"));

        // Reset so the unknown-city case can prove that no callback arrived.
        data = null;
        new CityInfoRequest(activity, "Atlantis", callback);
        // The latest toast is null until one is shown, so this waits for the failure message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("City not found", ShadowToast.getTextOfLatestToast());
        assertNull(data);
    }

    /**
     * Returns quietly on timeout; the caller's assertion reports the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
