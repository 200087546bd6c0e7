package com.dalsato.allevents.LoginTasks;

import android.content.Context;

import com.dalsato.allevents.utill.RequestManager;

/**
 * Keeps the saved login in step with the server's session.
 */
public class SessionManager {
    private static SessionManager instance;
    private final Context context;

    private SessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public void syncSession() {
        LoginSession.getInstance(context).checkSession(this, null);
    }

    /**
     * Drops a sync still under way, so its reply cannot touch a login just cleared.
     */
    public void clear() {
        RequestManager.getInstance(context).getRequestQueue().cancelAll(this);
    }
}
