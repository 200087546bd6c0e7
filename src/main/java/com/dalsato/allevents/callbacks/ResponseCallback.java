package com.dalsato.allevents.callbacks;

import org.json.JSONObject;

/**
 * Hears what CityInfoRequest worked out for a city subscription: the request method (0 runs
 * silently, other values show a dialog), the URL and the body that SubscribeTask then posts.
 */
public interface ResponseCallback {
    void onRequestReady(int method, String url, JSONObject data);
}
