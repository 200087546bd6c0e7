/*
 * Handles intents on a background worker thread. For the "close" action it cancels notification id
 * 83, and any other action is ignored.
 */
package com.dalsato.allevents.helpers;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/*
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotificationIntentService extends  IntentService {

    private static final String CLOSE_NOTIFICATION = "close";

    public NotificationIntentService() {
        super("notificationIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case CLOSE_NOTIFICATION:
                // The cancel is posted to the main looper, so it runs on the UI thread rather than
                // on the service's worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(83);
                    }
                });
                break;
            default:
                break;
        }
    }
}
