/*
 * Fetches the personalized feed from ApiServer through the app's Volley queue, builds FeedGroup
 * lists from the reply's nested data arrays, and sends them through a Bundle written to a Parcel
 * and read back. The checks compare group counts, event counts and each group's first event id
 * with the reply, so a field lost in serialization fails the test.
 */
package com.dalsato.allevents.personalized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedGroupTest {

    /**
     * Set by the Volley listener on the main looper; it stays null until a reply arrives, and the
     * wait loop polls it.
     */
    private JSONObject reply;

    @Test
    public void feedGroupsKeepTheirEventsAcrossSavedState() throws Exception {
        ApiServer.startForTests();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The personalized feed's request, as PersonalizedFragment sends it for a signed-in user.
        JSONObject body = new JSONObject().put("cities", new JSONArray().put("New York")).put("email", "ben@mail.example");
        RequestManager.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                "https://citylistings.example/api/personalized.php", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reply = response;
            }
        }, null));
        long deadline = System.currentTimeMillis() + 10_000;
        while (reply == null && System.currentTimeMillis() < deadline) {
            // Volley delivers replies on the main looper, so the looper must be idled for the
            // listener to run; the sleep gives the network thread time, for up to 10 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONArray blocks = reply.getJSONArray("data");
        ArrayList<FeedGroup> feed = new ArrayList<>();
        for (int b = 0; b < blocks.length(); b++) {
            JSONArray data = blocks.getJSONObject(b).getJSONArray("data");
            ArrayList<FeedEvent> events = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                FeedEvent event = new FeedEvent();
                event.setEventId(data.getJSONObject(i).getString("event_id"));
                event.setStartTime(data.getJSONObject(i).getString("start_time"));
                events.add(event);
            }
            FeedGroup group = new FeedGroup();
            group.setSources(new ArrayList<FeedSource>());
            group.setEvents(events);
            feed.add(group);
        }

        // Saved and restored as PersonalizedFragment keeps its feed over a configuration change.
        Bundle out = new Bundle();
        out.putSerializable("data", feed);
        // Writing to a Parcel and reading back forces FeedGroup and FeedEvent through real
        // serialization; a Bundle kept in memory could return the same objects.
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The test's class loader lets the app's classes resolve while the Bundle is read back.
        Bundle in = parcel.readBundle(getClass().getClassLoader());
        @SuppressWarnings("unchecked")
        ArrayList<FeedGroup> restored = (ArrayList<FeedGroup>) in.getSerializable("data");

        // More than one block, so the loop below compares more than one group.
        assertTrue(blocks.length() > 1);
        assertEquals(blocks.length(), restored.size());
        for (int b = 0; b < blocks.length(); b++) {
            JSONArray data = blocks.getJSONObject(b).getJSONArray("data");
            assertEquals(data.length(), restored.get(b).getEvents().size());
            // Reads index 0, so a block with an empty data array would fail here with a
            // JSONException.
            assertEquals(data.getJSONObject(0).getString("event_id"), restored.get(b).getEvents().get(0).getEventId());
        }
    }
}
