/*
 * Each instance holds at most one dialog. show replaces any dialog already open and registers a
 * lifecycle watcher, so the dialog closes when the activity that showed it is destroyed. dismiss
 * removes both and can be called whether or not anything is showing.
 */
package com.dalsato.allevents.helpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

/**
 * One progress overlay, shown over whichever screen is busy.
 */
public class LoadingDialog {
    private static LoadingDialog instance;
    private Dialog dialog;
    private Application app;
    private Application.ActivityLifecycleCallbacks watcher;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void show(Activity activity) {
        // Closing the previous dialog first also unregisters its watcher, so no more than one
        // watcher per instance is ever registered.
        dismiss();
        dialog = new com.dalsato.allevents.dialog.LoadingDialog(activity, null, false);
        dialog.show();
        final Activity owner = activity;
        app = activity.getApplication();
        watcher = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                // Only the activity that showed the dialog counts; when any other activity is
                // destroyed, the dialog stays up.
                if (a == owner) {
                    dismiss();
                }
            }
        };
        app.registerActivityLifecycleCallbacks(watcher);
    }

    public void dismiss() {
        if (watcher != null) {
            app.unregisterActivityLifecycleCallbacks(watcher);
            watcher = null;
            app = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
