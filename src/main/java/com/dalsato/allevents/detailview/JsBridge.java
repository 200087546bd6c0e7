package com.dalsato.allevents.detailview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The "Android" object of the registration page's JavaScript: the page sets its flag through it
 * (1 once the page may be closed without asking), and the listener hears it on the main thread.
 */
public class JsBridge {
    private final Activity activity;
    private final FlagListener listener;

    public JsBridge(Activity activity, FlagListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @JavascriptInterface
    public void setFlag(final int flag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFlagChanged(flag);
            }
        });
    }
}
