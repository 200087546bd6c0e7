/*
 * Fetches the trending list from the server started by ApiServer.startForTests, through the shared
 * Volley queue. It builds Event objects from the reply's "item" array. It then checks that
 * EventListAdapter's row for the second event shows that event's name, display start time and
 * location. The expected strings are read from the same JSON, so the test follows whatever data
 * the server holds.
 */
package com.dalsato.allevents.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Event;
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
public class EventListAdapterTest {

    /**
     * Set by the listener on the main thread; it stays null until the looper delivers the reply.
     */
    private JSONObject reply;

    @Test
    public void rowShowsNameDateAndPlace() throws Exception {
        ApiServer.startForTests();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trending list's request, as TrendingEvents sends it.
        RequestManager.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(39), new JSONObject().put("type", "json"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reply = response;
            }
        }, null));
        // Polls for up to 10 s: run main-looper work, sleep 20 ms. If the reply never comes, reply
        // is null and getJSONArray throws.
        long deadline = System.currentTimeMillis() + 10_000;
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONArray items = reply.getJSONArray("item");
        ArrayList<Event> events = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            events.add(new Event(items.getJSONObject(i)));
        }

        ListView list = new ListView(activity);
        // Position 1 is used, so the reply must hold at least two items, or getJSONObject(1) below
        // throws.
        View row = new EventListAdapter(activity, events).getView(1, null, list);
        JSONObject second = items.getJSONObject(1);
        assertEquals(second.getString("eventname"), ((TextView) row.findViewById(R.id.elr_tv_name)).getText().toString());
        assertEquals(second.getString("start_time_display"), ((TextView) row.findViewById(R.id.elr_tv_date)).getText().toString());
        assertEquals(second.getString("location"), ((TextView) row.findViewById(R.id.elr_tv_place)).getText().toString());
    }
}
