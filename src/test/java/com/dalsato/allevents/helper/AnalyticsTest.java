/*
 * Installs an AppAnalyzer subclass as the test application. Its tracker stores each hit in a list
 * instead of sending it. One event is then tracked through Analytics. Exactly one hit must reach
 * the tracker, with the event name in its action field and the properties as JSON in its label
 * field.
 */
package com.dalsato.allevents.helper;

import static org.junit.Assert.assertEquals;

import com.dalsato.allevents.AppAnalyzer;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsTest.App.class)
public class AnalyticsTest {

    /** The app, with a tracker that keeps the hits it is sent. */
    public static class App extends AppAnalyzer {
        /**
         * Package-visible so the test can read the hits the tracker kept.
         */
        final List<Map<String, String>> hits = new ArrayList<>();
        private final Tracker tracker = new Tracker() {
            @Override
            public void send(Map<String, String> hit) {
                hits.add(hit);
            }
        };

        @Override
        public synchronized Tracker getTracker() {
            return tracker;
        }
    }

    @Test
    public void trackedEventReachesTheAppsTracker() throws Exception {
        // The cast holds because @Config makes App the application for this test class.
        App app = (App) RuntimeEnvironment.getApplication();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("city", "New York");
        Analytics.getInstance(app.getApplicationContext()).track("cityhome viewed", properties);

        assertEquals(1, app.hits.size());
        assertEquals("cityhome viewed", app.hits.get(0).get("&ea"));
        // The label must parse as a JSON object that carries the city property.
        assertEquals("New York", new JSONObject(app.hits.get(0).get("&el")).getString("city"));
    }
}
