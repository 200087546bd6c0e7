/*
 * Sends requests through the app's RequestManager and ApiRequest to ApiServer, which starts once
 * for the class, and checks the replies; it also checks NetworkUtils' message for each kind of
 * Volley error. send() posts a JSON body and idles the main looper, where Volley delivers results,
 * until the future completes or 10 seconds pass.
 */
package com.dalsato.allevents.utill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.dalsato.allevents.BuggyFile;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.startForTests();
    }

    private static JSONObject send(String url, JSONObject body) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The future is both listener and error listener, so a Volley error makes get() throw an
        // ExecutionException.
        RequestFuture<JSONObject> reply = RequestFuture.newFuture();
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, body, reply, reply));
        long deadline = System.currentTimeMillis() + 10000;
        while (!reply.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply.get();
    }

    @Test
    public void organizerSearchAtBuggyFileAddressFollowsTheTerm() throws Exception {
        // The URL comes from BuggyFile.composeString(59); the term "runners" yields exactly one
        // organizer.
        org.json.JSONArray found = send(new BuggyFile().composeString(59), new JSONObject().put("term", "runners")).getJSONArray("data");
        assertEquals(1, found.length());
        assertEquals("Marine Drive Runners", found.getJSONObject(0).getString("name"));
    }

    @Test
    public void literalBackendAddressReachesTheStandIn() throws Exception {
        // A fixed backend address, not one built by BuggyFile, still gets the server's reply:
        // error 0 and a data object with an id.
        JSONObject reply = send("https://api.example/api/index.php/users/notify_slack_push", new JSONObject().put("text", "x"));
        assertEquals(0, reply.getInt("error"));
        assertEquals(true, reply.getJSONObject("data").has("id"));
    }

    @Test
    public void apiRequestHandsTheArrayAndMessageToItsCallback() throws Exception {
        // A one-element array, so the anonymous callback can store a result that the test then
        // reads.
        final String[] message = new String[1];
        java.util.HashMap<String, String> headers = new java.util.HashMap<>();
        new com.dalsato.allevents.helper.ApiRequest(RuntimeEnvironment.getApplication(), new com.dalsato.allevents.helper.ApiRequest.ListWithMessageCallback() {
            public void onSuccess(int status, org.json.JSONArray response, String msg) { message[0] = response.length() + " " + msg; }
            public void onError(int status, String errorMessage, String msg) { message[0] = errorMessage; }
        }).request(new JSONObject().put("city_query", "new-york"), headers, new BuggyFile().composeString(119));
        long deadline = System.currentTimeMillis() + 10000;
        while (message[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On success the message is "<count> <msg>", so endsWith checks only the msg part; on
        // error it holds the error text and fails, and on a timeout it is null and this throws.
        assertEquals(true, message[0].endsWith("Trending in new-york"));
    }

    @Test
    public void errorMessageForEachErrorKind() {
        // 500 gives the generic message, 503 the heavy-load one, and 404 the same connection
        // message as a NoConnectionError.
        assertEquals("Aw, Snap! Something went wrong!", NetworkUtils.getErrorMessage(new ServerError(response(500))));
        assertEquals("We are under heavy load right now. Try again in a few minutes", NetworkUtils.getErrorMessage(new ServerError(response(503))));
        assertEquals("Check your internet connection", NetworkUtils.getErrorMessage(new ServerError(response(404))));
        assertEquals("Check your internet connection", NetworkUtils.getErrorMessage(new NoConnectionError()));
    }

    private static NetworkResponse response(int status) {
        // A response with the given status, an empty body, not-modified false, 0 ms network time
        // and no headers.
        return new NetworkResponse(status, new byte[0], false, 0, new java.util.ArrayList<>());
    }
}
