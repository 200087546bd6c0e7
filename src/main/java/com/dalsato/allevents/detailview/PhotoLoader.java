/*
 * Fetches an event's photo list for a listener. loadPhotos posts the event id, user id and token
 * as a JSON body through the shared request queue, then returns at once. The reply arrives later
 * in one of two handlers. The response handler turns the "data" array into EventPhoto objects and
 * passes the list to onPhotosLoaded. A reply marked as an error, or a failed request, goes to
 * onPhotosLoadFailed instead. Nothing is stored on the loader, so each call is independent.
 */
package com.dalsato.allevents.detailview;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches an event's photos (route 12, as the event page does). Each photo needs all six fields;
 * parsing stops at the first incomplete one and keeps those before it. A failed request or an
 * error reply is a failed load.
 */
public class PhotoLoader {

    public void loadPhotos(Activity activity, String accessToken, String userId, String eventId,
                           final PhotoLoadListener listener) {
        HashMap<String, String> body = new HashMap<>();
        body.put("event_id", eventId);
        body.put("user_id", userId);
        body.put("ae_token", accessToken);
        RequestManager.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(12), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt falls back to 1, so a reply with no "error" field, or a non-numeric one,
                // counts as a failure. Only an explicit {"error":0} goes on to parsing.
                if (response.optInt("error", 1) != 0) {
                    listener.onPhotosLoadFailed();
                    return;
                }
                ArrayList<EventPhoto> photos = new ArrayList<>();
                try {
                    // If "data" is missing or is not an array, this throws at once. The catch
                    // below then leaves the list empty, and it is still delivered as a success.
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        EventPhoto photo = new EventPhoto();
                        photo.setLargeImageUrl(item.getString("large_image_url"));
                        photo.setThumbImageUrl(item.getString("thumb_image_url"));
                        photo.setAvatar(item.getString("avatar"));
                        photo.setName(item.getString("name"));
                        photo.setMessage(item.getString("message"));
                        photo.setFacebookPhotoId(item.getString("facebook_photo_id"));
                        photos.add(photo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after a JSONException too, so a partly parsed or empty list is
                // reported as loaded, not as failed.
                listener.onPhotosLoaded(photos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures, timeouts and non-2xx replies. None of
                // them reach onResponse.
                listener.onPhotosLoadFailed();
            }
        }));
    }
}
