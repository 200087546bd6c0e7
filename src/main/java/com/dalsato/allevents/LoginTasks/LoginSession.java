/*
 * Holds the logged-in user in the app's settings and runs the Facebook login that leads to it.
 * facebookLogin stores the callback, mode and permissions, then either takes the SDK's current
 * token or opens the SDK's login screen, whose result comes back through onActivityResult to
 * onSuccess, onCancel or onError. loggedIn then either reports the permissions alone or runs
 * serverLogin, which saves the server's reply as the app's login. Every path ends in finish, which
 * reports to the waiting callback once; one singleton holds that callback, so a new login replaces
 * the earlier one's.
 */
package com.dalsato.allevents.LoginTasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.RequestManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user: the email, ae_token and user id of the server's login reply, kept in the
 * app's settings so the login outlives a restart, and the Facebook login that leads to it.
 */
public class LoginSession implements FacebookCallback<LoginResult> {

    /**
     * NOEMAIL when the token lacks the email permission or the server sends no email, CANCELLED
     * when the user closes the SDK screen, FAILED otherwise.
     */
    public enum LoginError implements FacebookLoginManager.LoginError {
        NOEMAIL, CANCELLED, FAILED
    }

    public interface LoginCallback {
        void onResult(boolean success, LoginError error);
    }

    private static LoginSession instance;
    private final Context context;
    /**
     * The SDK's result reaches this object only when the activity passes its onActivityResult
     * here.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * At most one callback waits at a time; finish and skipLogin both clear it.
     */
    private LoginCallback callback;
    /**
     * The permissions of the latest request, checked again in loggedIn against the token.
     */
    private List<String> permissions;
    // Whether the Facebook login under way ends with the server login or only needs the permissions.
    private boolean serverLogin;

    private LoginSession(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginSession getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSession(context);
        }
        return instance;
    }

    /**
     * Null when no login has been saved.
     */
    public String getEmail() {
        return PrefsHelper.getString(context, PrefKeys.USER_EMAIL, null);
    }

    public String getUserEmail() {
        return getEmail();
    }

    public String getLoginId() {
        return getEmail();
    }

    public String getToken() {
        return PrefsHelper.getString(context, PrefKeys.AE_TOKEN, null);
    }

    public String getAeToken() {
        return getToken();
    }

    public String getAuthToken() {
        return getToken();
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getUserToken() {
        return getToken();
    }

    public String getLoginToken() {
        return getToken();
    }

    public String getSessionToken() {
        return getToken();
    }

    public String getUserId() {
        return PrefsHelper.getString(context, PrefKeys.USER_ID, null);
    }

    public String getUserName() {
        return PrefsHelper.getString(context, PrefKeys.USER_NAME, null);
    }

    /**
     * One commit, so the three values are written together.
     */
    public void saveUser(String email, String aeToken, String userId) {
        PrefsHelper.getEditor(context).putString(PrefKeys.USER_EMAIL, email)
                .putString(PrefKeys.AE_TOKEN, aeToken).putString(PrefKeys.USER_ID, userId).commit();
    }

    public void clearSession() {
        // Removes the user and Facebook keys; the new-user flag and referral_url stay.
        PrefsHelper.getEditor(context).remove(PrefKeys.USER_EMAIL).remove(PrefKeys.AE_TOKEN)
                .remove(PrefKeys.USER_ID).remove(PrefKeys.USER_NAME).remove(PrefKeys.FACEBOOK_TOKEN)
                .remove(PrefKeys.FACEBOOK_ID).remove(PrefKeys.IS_FACEBOOK_LOGIN).commit();
    }

    /**
     * The user goes on without logging in: a Facebook login still under way no longer reports.
     */
    public void skipLogin() {
        callback = null;
    }

    /**
     * Makes the stored Facebook login the SDK's current one again.
     */
    public void restoreLogin(String facebookToken, String facebookId, String userId) {
        AccessToken.setCurrentAccessToken(new AccessToken(facebookToken, FacebookSdk.getApplicationId(),
                facebookId, null, null, null, null, null, null));
        PrefsHelper.putString(context, PrefKeys.USER_ID, userId);
    }

    /**
     * Must be called from the activity that started the login, or the SDK result never reaches
     * onSuccess, onCancel or onError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void loginWithFacebook(Activity activity, LoginCallback callback) {
        // Read permissions with the server login; requestEmailPermission asks email alone the same
        // way, requestFriendsPermission only checks read permissions, and the last two ask publish
        // permissions without the server login.
        facebookLogin(activity, callback, true, false, "public_profile", "email");
    }

    public void requestEmailPermission(Activity activity, LoginCallback callback) {
        facebookLogin(activity, callback, true, false, "email");
    }

    public void requestFriendsPermission(Activity activity, LoginCallback callback) {
        facebookLogin(activity, callback, false, false, "user_friends");
    }

    public void requestAdditionalPermissions(Activity activity, LoginCallback callback) {
        facebookLogin(activity, callback, false, true, "manage_pages");
    }

    public void login(Activity activity, LoginCallback callback) {
        facebookLogin(activity, callback, false, true, "publish_actions");
    }

    /**
     * Asks the server whether the saved login is still its session.
     */
    public void checkLogin(Activity activity, LoginCallback callback) {
        checkSession(this, callback);
    }

    // The reply refreshes the saved user's name; the callback, if any, learns whether the session holds.
    void checkSession(Object tag, final LoginCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("email", getEmail());
        body.put("ae_token", getToken());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(14), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Valid only when "error" is exactly "0"; a missing key gives "" and counts as
                // invalid.
                boolean valid = "0".equals(response.optString("error"));
                if (valid) {
                    PrefsHelper.putString(context, PrefKeys.USER_NAME, nameOf(response.optJSONObject("data")));
                }
                if (callback != null) {
                    callback.onResult(valid, valid ? null : LoginError.FAILED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false, LoginError.FAILED);
                }
            }
        });
        // The tag lets a caller drop the request with cancelAll, as SessionManager does with its
        // own tag.
        request.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    // A current SDK token that holds the permissions is used as it is; otherwise the SDK's login
    // screen asks for them and its result comes back through onActivityResult.
    private void facebookLogin(Activity activity, LoginCallback callback, boolean serverLogin,
                               boolean publish, String... permissions) {
        // Set before either path, since loggedIn and finish read them whether the token is reused
        // now or the SDK answers later.
        this.callback = callback;
        this.serverLogin = serverLogin;
        this.permissions = Arrays.asList(permissions);
        AccessToken token = AccessToken.getCurrentAccessToken();
        // E.g. a current token holding public_profile and email meets requestEmailPermission's
        // list, so no screen opens.
        if (token != null && !token.isExpired() && token.getPermissions().containsAll(this.permissions)) {
            loggedIn(token);
            return;
        }
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, this);
        if (publish) {
            manager.logInWithPublishPermissions(activity, this.permissions);
        } else {
            manager.logInWithReadPermissions(activity, this.permissions);
        }
    }

    @Override
    public void onSuccess(LoginResult result) {
        loggedIn(result.getAccessToken());
    }

    @Override
    public void onCancel() {
        finish(false, LoginError.CANCELLED);
    }

    @Override
    public void onError(FacebookException error) {
        finish(false, LoginError.FAILED);
    }

    private void loggedIn(AccessToken token) {
        // Without the server login the result is whether the token now holds every asked
        // permission, since the user may decline some.
        if (!serverLogin) {
            finish(token.getPermissions().containsAll(permissions), LoginError.FAILED);
        } else if (!token.getPermissions().contains("email")) {
            finish(false, LoginError.NOEMAIL);
        } else {
            serverLogin(token);
        }
    }

    // The server's login for the Facebook user; its reply is saved as the app's login.
    private void serverLogin(final AccessToken token) {
        Map<String, String> body = new HashMap<>();
        body.put("facebook_id", token.getUserId());
        body.put("access_token", token.getToken());
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(1), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A reply with no data object or an error other than "0" ends as FAILED, and
                // nothing is saved.
                if (data == null || !"0".equals(response.optString("error"))) {
                    finish(false, LoginError.FAILED);
                    return;
                }
                // An account the server knows without an email is refused, and nothing is saved.
                if (data.optString("email").isEmpty()) {
                    finish(false, LoginError.NOEMAIL);
                    return;
                }
                saveUser(data.optString("email"), data.optString("ae_token"), data.optString("user_id"));
                // Saved before finish, so the callback already sees the stored login and Facebook
                // token.
                PrefsHelper.getEditor(context).putString(PrefKeys.USER_NAME, nameOf(data))
                        .putString(PrefKeys.IS_NEW_USER, data.optString("is_new_user"))
                        .putString("referral_url", data.optString("referral_url"))
                        .putString(PrefKeys.FACEBOOK_TOKEN, token.getToken())
                        .putString(PrefKeys.FACEBOOK_ID, token.getUserId())
                        .putBoolean(PrefKeys.IS_FACEBOOK_LOGIN, true).commit();
                finish(true, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finish(false, LoginError.FAILED);
            }
        }));
    }

    private static String nameOf(JSONObject user) {
        // First and last name joined and trimmed: "Ana" and "" give "Ana", both missing give "".
        return (user.optString("first_name") + " " + user.optString("last_name")).trim();
    }

    private void finish(boolean success, LoginError error) {
        // The callback is cleared before it runs, so each login reports once and a callback that
        // starts a new login keeps its new callback.
        LoginCallback pending = callback;
        callback = null;
        if (pending != null) {
            pending.onResult(success, error);
        }
    }
}
