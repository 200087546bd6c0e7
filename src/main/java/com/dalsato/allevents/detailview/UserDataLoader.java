/*
 * Loads the logged-in user's profile. Building the object sends the request, using the email and
 * token held by LoginSession. It keeps no state of its own. When the reply carries "error" 0 and a
 * "data" object, the user id, full name and avatar URL are written to preferences before the
 * callback runs. Every outcome, including network failure, ends in one call to onDataLoaded with
 * true or false.
 */
package com.dalsato.allevents.detailview;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads the logged-in user's data from the server (route 89) once a login is done, and keeps the
 * user's id, name and avatar with the login. The callback hears whether it was loaded.
 */
public class UserDataLoader {

    public UserDataLoader(final Context context, final UserDataCallback callback) {
        LoginSession session = LoginSession.getInstance(context);
        HashMap<String, String> body = new HashMap<>();
        body.put("email", session.getEmail());
        body.put("ae_token", session.getToken());
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(89), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject user = response.optJSONObject("data");
                // Both conditions must hold. A missing "error" counts as 1, and an error reply
                // without "data" is also a failure.
                boolean loaded = response.optInt("error", 1) == 0 && user != null;
                if (loaded) {
                    // optString gives "" for missing fields, and trim removes the extra space. For
                    // example, first "Ana" with no last name gives "Ana " and then "Ana"; neither
                    // name gives "". commit writes synchronously, so the callback can read the new
                    // values.
                    PrefsHelper.getEditor(context).putString(PrefKeys.USER_ID, user.optString("user_id"))
                            .putString(PrefKeys.USER_NAME, (user.optString("first_name") + " " + user.optString("last_name")).trim())
                            .putString(PrefKeys.AVATAR_URL, user.optString("avatar")).commit();
                }
                callback.onDataLoaded(loaded);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the stored user values are left unchanged.
                callback.onDataLoaded(false);
            }
        }));
    }
}
