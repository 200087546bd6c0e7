package com.dalsato.allevents.utill;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reports a problem with an event (route 91): the reason the user picked from the "Report Event"
 * list, sent with the user's login when there is one. The server's answer is shown as a toast.
 */
public class ReportSender {

    public void report(final Context context, String eventId, String reason) {
        LoginSession session = LoginSession.getInstance(context);
        HashMap<String, String> body = new HashMap<>();
        body.put("event_id", eventId);
        body.put("reason", reason);
        body.put("email", session.getEmail());
        body.put("ae_token", session.getToken());
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(91), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, NetworkUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
