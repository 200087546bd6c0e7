/*
 * Opens the About screen against ApiServer, waits up to 10 seconds for its text view to show the
 * server's text, and checks that the same text was stored in preferences under about_text.
 */
package com.dalsato.allevents.utill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.preferences.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static final String SERVER_TEXT =
            "Events near you, from organizers you follow and friends you know. Local stand-in data.";

    @Test
    public void showsAndCachesTheAboutTextFromTheServer() throws Exception {
        ApiServer.startForTests();
        About about = Robolectric.buildActivity(About.class).setup().get();
        TextView text = (TextView) about.findViewById(R.id.abot_tv_1);
        long deadline = System.currentTimeMillis() + 10_000;
        // Idles the main looper, where the reply's update runs, until the text matches or time
        // runs out.
        while (!SERVER_TEXT.equals(text.getText().toString()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(SERVER_TEXT, text.getText().toString());
        // The null default makes a missing key fail this check.
        assertEquals(SERVER_TEXT, PrefsHelper.getString(about, "about_text", null));
    }
}
