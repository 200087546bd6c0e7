/*
 * Builds a JSON POST that carries the session token and the device's ANDROID_ID, and hands it to
 * the shared RequestManager queue. The constructor only stores its two inputs, and execute does
 * all the work.
 */
package com.dalsato.allevents.utill;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device with the server under the logged-in user's token.
 */
public class TokenRegistrationTask {
    private final String token;
    private final Context context;

    public TokenRegistrationTask(String token, Context context) {
        this.token = token;
        this.context = context;
    }

    public void execute() {
        Map<String, String> body = new HashMap<>();
        body.put("ae_token", token);
        // Settings.Secure ANDROID_ID is what the server receives as this device's device_token.
        body.put("device_token", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The request is queued to go out later, so execute returns before any reply arrives;
        // composeString(5) gives the address.
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(5), new JSONObject(body), null, null));
    }
}
