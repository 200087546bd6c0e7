package com.dalsato.allevents.helper;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.callbacks.ResponseCallback;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Looks the city up on the server (route 87) and works out the subscription to it, which the
 * callback then sends: a logged-in user's email subscribes to the city's newsletter (route 53,
 * method 1), a device without a login registers for the city's notifications (route 6, method 3).
 * A city the server does not know is shown as its message, and nothing is subscribed.
 */
public class CityInfoRequest {

    public CityInfoRequest(final Activity activity, String city, final ResponseCallback callback) {
        final LoginSession session = LoginSession.getInstance(activity);
        HashMap<String, String> body = new HashMap<>();
        body.put("city", city);
        body.put("email", session.getEmail());
        body.put("ae_token", session.getToken());
        RequestManager.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(87), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject info = response.optJSONObject("data");
                if (response.optInt("error", 1) != 0 || info == null) {
                    Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    if (session.getEmail() != null) {
                        data.put("type", "City");
                        data.put("value", info.optString("city"));
                        data.put("email", session.getEmail());
                        callback.onRequestReady(1, new BuggyFile().composeString(53), data);
                    } else {
                        data.put("token", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                        data.put("city", info.optString("query"));
                        callback.onRequestReady(3, new BuggyFile().composeString(6), data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, NetworkUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
