/*
 * Stores the SDK's current Facebook token and user id in the app's settings, then posts them to
 * the server together with the logged-in user's email and session token so the profile gets
 * linked. All the work runs in the constructor. The request goes on the shared RequestManager
 * queue, and its reply, success or error, is not read.
 */
package com.dalsato.allevents.utill;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.facebook.AccessToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * After the SDK's Facebook token changes: keeps the new token with the login and links it to the
 * user's profile on the server.
 */
public class FacebookProfileSync {

    /**
     * Needs a current access token: with none, token.getToken() throws a NullPointerException
     * before anything is stored or sent.
     */
    public FacebookProfileSync(Context context) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        PrefsHelper.getEditor(context).putString(PrefKeys.FACEBOOK_TOKEN, token.getToken())
                .putString(PrefKeys.FACEBOOK_ID, token.getUserId()).commit();
        LoginSession session = LoginSession.getInstance(context);
        Map<String, String> body = new HashMap<>();
        body.put("email", session.getEmail());
        body.put("ae_token", session.getToken());
        body.put("facebook_id", token.getUserId());
        body.put("access_token", token.getToken());
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(15), new JSONObject(body), null, null));
    }
}
