/*
 * Builds a string map of token, email, coordinates and timezone in its constructors and posts it
 * as JSON each time execute runs. The two shorter constructors both go through the full one: the
 * email form leaves the coordinates, timezone and listener null, and the login-id form adds
 * login_id after an email of null. Success and failure both reach the optional listener as text.
 */
package com.dalsato.allevents.notification;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registers this device (by its Android id) for the notifications of the user's city or location
 * (route 6), with the user's email or login id and the coordinates where known. A registered
 * device is remembered under "register_devices".
 */
public class CityNotificationTask {
    private final Context context;
    private final RegisterDeviceListener listener;
    /**
     * Filled only in the constructors and read on each execute, so every call sends the same body.
     */
    private final HashMap<String, String> body = new HashMap<>();

    public interface RegisterDeviceListener {
        void onRegistered(String result);
    }

    public CityNotificationTask(Context context, String email) {
        this(context, null, email, null, null, null);
    }

    public CityNotificationTask(Context context, String loginId, String latitude, String longitude, String timezone) {
        this(context, null, null, latitude, longitude, timezone);
        body.put("login_id", loginId);
    }

    public CityNotificationTask(Context context, RegisterDeviceListener listener, String email, String latitude,
                                String longitude, String timezone) {
        this.context = context;
        this.listener = listener;
        // The device's Android id serves as the token, so the same device sends the same token for
        // every user.
        body.put("token", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        body.put("email", email);
        body.put("latitude", latitude);
        body.put("longitude", longitude);
        body.put("timezone", timezone);
    }

    /**
     * The listener, if any, hears the reply or the error once the request is done.
     */
    public void execute(String... params) {
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(6), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only error 0 sets the flag; a missing error counts as 1. Any listener still
                // hears the reply's text either way.
                if (response.optInt("error", 1) == 0) {
                    PrefsHelper.putBoolean(context, "register_devices", true);
                }
                if (listener != null) {
                    listener.onRegistered(response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag stays unset and the listener gets the error's text, so a caller can
                // carry on without a registration.
                AppLog.e("CityNotificationTask", "registration failed: " + error);
                if (listener != null) {
                    listener.onRegistered(String.valueOf(error));
                }
            }
        }));
    }
}
