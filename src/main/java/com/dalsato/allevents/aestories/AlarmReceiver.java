/*
 * Handles a broadcast carrying a serialized story. It dismisses an earlier notification whose id
 * arrives as "noti_id", then starts a StoryUploader for the story and mirrors its progress in an
 * ongoing notification. Context, manager, builder and notification id are kept in fields so the
 * listener callbacks update or cancel that same notification later. On failure the notification
 * shows the returned message and opens StoriesFeed when tapped; on success it is removed.
 */
package com.dalsato.allevents.aestories;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.StoryUploadListener;
import com.dalsato.allevents.model.Story;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
    private NotificationCompat.Builder notificationBuilder;
    private Story story;
    private NotificationManager notificationManager;
    private Context context;
    private int notificationId = 2622;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("shuffTest", "story upload I Arrived!!!!");
        if(null != (Story) intent.getSerializableExtra("story")){
            story = (Story) intent.getSerializableExtra("story");
            Integer id = intent.getIntExtra("noti_id",0);
            // 0 is the default when "noti_id" is absent, so no notification is cancelled in that
            // case.
            if(id!=0)
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }


        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle((CharSequence) "Your story is publishing").setOngoing(true).setSmallIcon(R.drawable.ic_event_photo_upload);
        // Replaces the initial 2622 with a random id from 0 to 1999 before any notify call, so
        // separate uploads usually post separate notifications.
        notificationId = new Random().nextInt(2000);

        uploadStory(story);
    }


    private void uploadStory(Story story) {
        new StoryUploader(story, new StoryUploadListener() {
            @Override
            public void onProgress(final int progress) {
                // The maximum of 100 with a determinate bar treats progress as a percentage, e.g.
                // 40 fills the bar to 40 of 100.
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            @Override
            public void onUploadResult(boolean isSuccessful, String returnMessage, String action, String type) {
                System.out.println("story upload msg " + isSuccessful + " " + returnMessage);
                // A failure updates the notification; after success it is removed.
                if (!isSuccessful) {
                    notificationBuilder.setContentTitle((CharSequence) returnMessage)
                            .setContentText((CharSequence) "Tap for view");
                    Intent storiesIntent = new Intent(context, StoriesFeed.class);
                    storiesIntent.putExtra("isFromNotification",true);
                    // FLAG_ONE_SHOT lets this pending intent be sent only once.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, storiesIntent, PendingIntent.FLAG_ONE_SHOT);
                    // Zero max and progress remove the bar, and dropping the ongoing flag with
                    // auto-cancel lets the user dismiss or tap it away.
                    notificationBuilder.setProgress(0, 0, false).setContentIntent(resultPendingIntent).setAutoCancel(true).setOngoing(false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                } else {
                    notificationManager.cancel(notificationId);
                }
            }
        });

    }
}
