/*
 * Two users join the chat room of one event through raw POSTs to ApiServer. LeaveRoomTask is then
 * run for one of them, and the room's participants are listed as the other user. The task's result
 * arrives through TaskResultListener and must be 0. The participant list must still hold user 5
 * and no longer hold user 4. post sends a JSON body to the route BuggyFile.composeString builds
 * from a number, then waits for Volley's reply.
 */
package com.dalsato.allevents.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.callback.TaskResultListener;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LeaveRoomTaskTest {

    /**
     * -1 means no result yet; the wait below ends when the listener changes it.
     */
    private int status = -1;

    @Test
    public void leftUserIsNoLongerAParticipant() throws Exception {
        ApiServer.startForTests();
        // Dev and Eli join the chat room of event 1014.
        String roomId = post(126, new JSONObject().put("ae_token", "tok-dev").put("event_id", "1014")).getString("room_id");
        // Joining the same event is expected to put this user in the same room, whose id came from
        // the first join.
        post(126, new JSONObject().put("ae_token", "tok-eli").put("event_id", "1014"));

        JSONObject request = new JSONObject().put("email", "dev@mail.example").put("ae_token", "tok-dev").put("room_id", roomId)
                .put("to_account", new JSONObject().put("id", "4").put("type", "user"));
        new LeaveRoomTask(request, new TaskResultListener() {
            @Override
            public void onResult(int s, String message) {
                status = s;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Reuses CityInfoRequestTest's polling wait, which idles the main looper so the listener
        // is called.
        CityInfoRequestTest.waitFor(() -> status != -1);
        assertEquals(0, status);

        String participants = post(123, new JSONObject().put("ae_token", "tok-eli").put("room_id", roomId)).getJSONArray("data").toString();
        assertTrue(participants.contains("\"user_id\":\"5\""));
        assertTrue(!participants.contains("\"user_id\":\"4\""));
    }

    /**
     * The future is both success and error listener, so get throws if the request failed. After a
     * timeout, get blocks because the future has not completed.
     */
    private static JSONObject post(int route, JSONObject body) throws Exception {
        RequestFuture<JSONObject> reply = RequestFuture.newFuture();
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(
                new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(route), body, reply, reply));
        CityInfoRequestTest.waitFor(reply::isDone);
        return reply.get();
    }
}
