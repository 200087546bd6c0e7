/*
 * Wraps the shared LoginSession for the login screen: each call hands LoginSession a callback made
 * by forward, which passes the result to this screen's listener unchanged. Since all instances
 * share one session, a new login replaces a listener still waiting.
 */
package com.dalsato.allevents.LoginTasks;

import android.app.Activity;
import android.content.Context;

/**
 * The Facebook login as LoginActivityForAll calls it: LoginSession's, reported to that screen's
 * listener.
 */
public class FacebookLoginManager {

    /**
     * Implemented by LoginSession.LoginError, whose toString() names the error ("NOEMAIL", ...).
     */
    public interface LoginError {
    }

    public interface LoginListener {
        void onComplete(boolean success, LoginError error);
    }

    private final LoginSession session;

    private FacebookLoginManager(LoginSession session) {
        this.session = session;
    }

    public static FacebookLoginManager getInstance(Context context) {
        return new FacebookLoginManager(LoginSession.getInstance(context));
    }

    public String getEmail() {
        return session.getEmail();
    }

    public void login(Activity activity, LoginListener listener) {
        session.loginWithFacebook(activity, forward(listener));
    }

    public void requestEmailPermission(Activity activity, LoginListener listener) {
        session.requestEmailPermission(activity, forward(listener));
    }

    /**
     * LoginSession.LoginError implements LoginError, so the enum value passes straight through;
     * the error is null on success.
     */
    private static LoginSession.LoginCallback forward(final LoginListener listener) {
        return new LoginSession.LoginCallback() {
            @Override
            public void onResult(boolean success, LoginSession.LoginError error) {
                listener.onComplete(success, error);
            }
        };
    }
}
