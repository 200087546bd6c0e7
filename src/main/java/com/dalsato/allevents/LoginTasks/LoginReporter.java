/*
 * Sends the user's place to route 7 of the API as a JSON POST, once as location fields tied to a
 * login id and once as login details with the token, timezone and saved city. Both go out without
 * listeners, so the reply and any error are not looked at.
 */
package com.dalsato.allevents.LoginTasks;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports where the user is, after a login or a change of city.
 */
public class LoginReporter {
    private final Context context;

    public LoginReporter(Context context) {
        this.context = context;
    }

    public void reportLocation(String loginId, String latitude, String longitude, String city,
                               String region, String countryCode) throws JSONException {
        // The builder chain puts each field as given; JSONException reaches the caller and then
        // nothing is sent.
        send(new JSONObject().put("login_id", loginId).put("latitude", latitude).put("longitude", longitude)
                .put("city", city).put("region", region).put("country_code", countryCode));
    }

    public void sendLoginDetails(String token, String latitude, String longitude, String timezone,
                                 String savedLocation) throws JSONException {
        send(new JSONObject().put("ae_token", token).put("latitude", latitude).put("longitude", longitude)
                .put("timezone", timezone).put("city", savedLocation));
    }

    private void send(JSONObject body) {
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(7), body, null, null));
    }
}
