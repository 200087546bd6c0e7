package com.dalsato.allevents.helper;

import android.content.Context;
import android.location.Location;

import com.dalsato.allevents.AppAnalyzer;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events ("event viewed", "searched", "cityhome viewed", ...), each sent as a
 * hit on the app's tracker (AppAnalyzer.getTracker()): the event name is the hit's action, and its
 * properties, with the user's last known location once there is one, are its label.
 */
public class Analytics {
    private static final String LOGGED_IN = "logged in";
    private static Analytics instance;
    private final Context context;
    private Location location;

    private Analytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public synchronized void track(String event, Map<String, ?> properties) {
        JSONObject label = new JSONObject(properties);
        try {
            if (location != null) {
                label.put("latitude", location.getLatitude());
                label.put("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((AppAnalyzer) context).getTracker().send(new HitBuilders.EventBuilder().setAction(event)
                .setLabel(label.toString()).build());
    }

    /**
     * The user who has just logged in.
     */
    public void trackLogin() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("user_id", LoginSession.getInstance(context).getUserId());
        track(LOGGED_IN, properties);
    }

    public synchronized void setLocation(Location location) {
        this.location = location;
    }
}
