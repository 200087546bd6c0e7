/*
 * Builds ChatAdapter2 rows from room data served by ApiServer.startForTests. The test posts the
 * room-load request straight to the shared Volley queue and polls the main looper until the
 * listener stores the reply. It turns each "data" entry into a Room, marked as Ava's when its
 * account id is "1". It then checks that her row is laid out differently from Ben's. A bare
 * Activity serves only as context, so just the adapter is under test.
 */
package com.dalsato.allevents.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.dalsato.allevents.model.Room;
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
public class ChatAdapter2Test {

    /**
     * Set by the listener when the main looper delivers the reply; it stays null until then.
     */
    private JSONObject reply;

    @Test
    public void ownMessageStandsApartFromOthers() throws Exception {
        ApiServer.startForTests();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ava (user 1) opens the event room, as ChatviewNewActivity loads it.
        JSONObject body = new JSONObject().put("ae_token", "tok-ava").put("room_id", "401").put("sort_dir", "asc");
        // The body carries Ava's token, room "401" and sort_dir "asc"; the assertions below expect
        // Ben's message at index 0 and Ava's at index 1.
        RequestManager.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(105), body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reply = response;
            }
        }, null));
        // Polls for up to 10 s of wall time: each pass runs pending main-looper work, then sleeps
        // 20 ms so the network thread can answer. If time runs out, reply is still null and the
        // next line throws.
        long deadline = System.currentTimeMillis() + 10_000;
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONArray data = reply.getJSONArray("data");
        ArrayList<Room> rooms = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            Room room = new Room(data.getJSONObject(i));
            // This flag decides which row layout the adapter uses; "1" is Ava's id, the one logged
            // in for this request.
            room.setMine("1".equals(room.getAccountId()));
            rooms.add(room);
        }

        ChatAdapter2 adapter = new ChatAdapter2(rooms, activity, null);
        ListView list = new ListView(activity);
        // Seed: Ben wrote first, then Ava.
        View bens = adapter.getView(0, null, list);
        View avas = adapter.getView(1, null, list);
        assertEquals("See you at the pier", ((TextView) bens.findViewById(R.id.chat_tv_message)).getText().toString());
        assertEquals(rooms.get(0).getAccountName(), ((TextView) bens.findViewById(R.id.chat_tv_name)).getText().toString());
        assertNotNull(bens.findViewById(R.id.chat_iv_avatar));
        assertEquals("I'll be there at 7", ((TextView) avas.findViewById(R.id.chat_tv_message)).getText().toString());
        // Ava's own row has no avatar view at all, so findViewById returns null rather than a
        // hidden view.
        assertNull(avas.findViewById(R.id.chat_iv_avatar));
        // The two types are own rows and rows from other people.
        assertEquals(2, adapter.getViewTypeCount());
    }
}
