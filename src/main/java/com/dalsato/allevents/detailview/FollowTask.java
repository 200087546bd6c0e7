/*
 * Sends one follow request and reports the outcome through FollowCallback. The constructor builds
 * the request fields once, and execute queues a POST on the shared request queue. The reply's
 * error flag and data.is_following decide the result.
 */
package com.dalsato.allevents.detailview;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Follows (action 1), unfollows (2) or checks (0) an organizer, user, list or city for the user
 * (route 3). The result is true when the server then has the user following after 0 and 1, or
 * not following after 2.
 */
public class FollowTask {
    private final Context context;
    private final int action;
    private final HashMap<String, Object> body = new HashMap<>();
    private final FollowCallback callback;

    public FollowTask(Context context, int action, String email, String type, String id, FollowCallback callback) {
        // notify defaults to true, which is sent as 1.
        this(context, action, email, type, id, true, callback);
    }

    public FollowTask(Context context, int action, String email, String type, String id, boolean notify,
                      FollowCallback callback) {
        this.context = context;
        this.action = action;
        this.callback = callback;
        body.put("email", email);
        body.put("type", type);
        body.put("id", id);
        body.put("action", action);
        body.put("notify", notify ? 1 : 0);
    }

    public void execute() {
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(3), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // is_following is compared with whether the action expects following. For action 2
                // with is_following "0", false == false gives true. A check (action 0) is true
                // only when the user already follows.
                boolean done = response.optInt("error", 1) == 0 && data != null
                        && "1".equals(data.optString("is_following")) == (action != 2);
                callback.onResult(done);
                if (done) {
                    callback.onComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request reports false and never reaches onComplete.
                callback.onResult(false);
            }
        }));
    }
}
