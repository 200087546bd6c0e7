/*
 * Receives push broadcasts, filters them by the signed-in user and the mute preference, and turns
 * them into system notifications. onReceive flattens the intent extras into a map and reads the
 * JSON in its "default" entry. Chat payloads, the ones carrying user_name, go to
 * handleChatMessage; other payloads start NotificationFetchTask with the notification id. That
 * task posts the id to a server endpoint, parses the reply by type into a string map, stores some
 * types in the local database and downloads images in the background, then picks one show method
 * on the main thread. Several types first run syncUnreadNotifications, whose FETCH and ADD steps
 * set the shared title, subtitle, slot-id and count fields that the show methods read, so
 * onReceive must fill context, isAppRunning and notificationId before anything else runs.
 */
package com.dalsato.allevents.notification;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.chat.ChatMessage;
import com.dalsato.allevents.chat.MessagePagerActivity;
import com.dalsato.allevents.chat.PersonalChat;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.AnalyticsEvent;
import com.dalsato.allevents.utill.ApiClient;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.OpenFromUrl;
import com.dalsato.allevents.utill.ThumbBitmapTask;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver for remote/external push notifications.
 * Checks if the notification is intended for current logged in user.
 * Creates notification channels if the Android os version is Oreo or above.
 * Handles different types of notifications and shows them.
 */
public class ExternalReceiver extends BroadcastReceiver {

    /**
     * Channel for notifying
     * Miscellaneous notifications
     */
    public static String commonChannelId = "common-notification";
    /**
     * Title shown in notification manager
     */
    public static String otherChannelName = "Other Notifications";
    /**
     * Channel for notifying
     * Importent reminder notifications
     */
    private static String eventRemindersChannelId = "event-reminders";
    /**
     * Newfollower notification
     * channel id
     */
    private static String newFollowerChannelId = "new-follower";
    /**
     * Friend joined notification
     * channel id
     */
    private static String friendJoinedChannelId = "friend-joined";
    /**
     * Channel Id for notifying any event changes and new event notifications
     */
    public static String eventUpdatesChannelId = "event-updates";

    /**
     * Title shown in notification manager for event changes or new event notifications
     */
    public static String eventUpdatesChannelName = "Event Updates";
    /**
     * Title shown in notification manager
     */
    public static String eventReminderChannelName = "Event Reminders";

    /**
     * Title shown in notification manager
     */
    public static String newFollowerTitle = "New follower";

    /**
     * Title shown in notification manager
     */
    public static String friendJoinsEventTitle = "Friend joins an event";

    /**
     * Id creation counter
     */
    private static int newFollowerNotificationId = 101;

    /**
     * Request code for the turn off and share photo actions
     */
    private static int turnOffRequestCode = 5;

    /**
     * Request code for the join now action
     */
    private static int joinRequestCode = 6;


    /**
     * message intent
     */
    public static int messageRequestCode = 7;

    /**
     * Id for version update notification
     */
    public static int versionUpdateNotificationId = 2;

    /**
     * Id for photo share notification
     */
    public static int photoSharedNotificationId = 4;


    /**
     * Request code for delete intent
     */
    private static int deleteRequestCode = 8;

    /**
     * Id for curated list notification
     */
    private static int curatedListNotificationId = 55;
    /**
     * Id for your curated list notification
     */
    private static int yourEventCuratedNotificationId = 56;


    /**
     * Id for custom alert notification
     */
    private static int customAlertNotificationId = 9;

    /**
     * Id for event reminders
     */
    public static int eventReminderNotificationId = 11;

    /**
     * Notification data fetched by the receiver
     */
    private HashMap<String, String> data;
    /**
     * Notification data of event created notifications
     */
    private HashMap<String, String> eventData;

    /**
     * Use to store last main title of synced unread db notifications
     */
    private String lastMainTitle;

    /**
     * Use to store last sub title of synced unread db notifications
     */
    private String lastSubTitle;
    /**
     * Whether the user attends the event of the notification
     */
    private boolean isAttending = false;
    /**
     * Last notification issued id. Can be 70,71,72
     */
    private int lastNotificationId = 70;
    /**
     * Current notification issued id. Can be 70,71,72
     */
    private int currentNotificationId = 70;

    /**
     * Number of notifications grouped under the last issued id.
     */
    private int notificationCount = 0;


    /**
     * Count of recent unread notifications.
     */
    private int recentCount = 0;
    /**
     * Name stored as bold text with the unread notification.
     */
    private String boldText;

    /**
     * To log messages in log or trace window
     */
    private String logTag = AppLog.tagFor(ExternalReceiver.class);

    /**
     * Holds information whether it can be show
     * subgrouped or not after checking sql database
     */
    private boolean isSubGrouped = false;


    /**
     * Determine whether task started time in milliseconds
     */
    private long startTimeMillis;

    /**
     * Holds subtitle value for any notification. On sync database
     * required by instant notification subtitle, this variable
     * can be set. Through this upcoming notifications finds nature
     * of itself whether it should be subgrouped or any new notification
     * should be created.
     */
    private String subTitle;

    /**
     * As title should be different in sub grouped notifications,
     * this variable is only for require for storing title temporarily
     */
    private String title;

    /**
     * As maintitle has its unique existence there must be a temporary variable for storing
     * maintitle other then unread database fetched main title.
     */
    private String mainTitle;

    /**
     * Context of the received broadcast, required for push of notification.
     */
    private Context context;

    /**
     * Id of extrnal remote notification
     */
    private String notificationId;

    /**
     * Tells if the main activity is running or not.
     */
    private boolean isAppRunning;

    /**
     * Register the notification channel to the OS.
     * If android version is 26 or above, register custom notification channel.
     *
     * @param channelId
     * @param channelName this can be visible to user from Androids notification manager settings.
     */
    private void createNotificationChannel3(String channelId, String channelName) {

        // Show methods pass a channel id to their builders and rely on this having run for that
        // id. Below API 26 nothing is registered and the builders ignore the channel id.
        // Re-creating a channel that already exists with the same id only updates its name and
        // description, so calling this again before every notification does not duplicate
        // channels.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // High importance lets notifications on these channels appear as heads-up alerts;
                // the same light, vibration and visibility settings are applied to every channel
                // created here.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.parseColor("#21c0e8"));
                // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its
                // content hidden.
                mChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
                mChannel.setDescription("All Events In City");
                // Reads the context field rather than a parameter, so onReceive must have stored
                // it before any call.
                NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception e) {
            // Failures are only printed; the caller goes on to build and post its notification
            // either way.
            e.printStackTrace();
        }
    }

    /**
     * Main entry for broadcast regitered
     *
     * @param context
     * @param intent  an intent must carry command extras and events
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.d(logTag, "NOTIFICATION RECEIVED !!!");
        // Starting point for the "fetch total time" logs written by the show methods, which
        // measure receipt-to-notify time.
        startTimeMillis = System.currentTimeMillis();

        // Kept in a field because the fetch task and the show methods run later and read it
        // instead of receiving it as a parameter.
        this.context = context;
        // From Lollipop, getRunningTasks no longer reports other apps' tasks, so this app's own
        // task list is checked instead. The result later decides whether tapping a notification
        // builds a full back stack or opens one activity on top of the running app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isAppRunning = hasAppTaskInRecents(context);
        } else {
            isAppRunning = isAppOnTop(context);
        }

        // A broadcast without an intent or without extras is dropped silently and posts nothing.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Extras that contain registration_id are skipped entirely; only payloads without
                // that key are handled.
                if (extras.getString("registration_id") == null) {
                    HashMap<String, String> map = new HashMap<>();

                    // Every extra is read as a String; an extra stored as another type comes back
                    // as null in the map instead of failing here.
                    for (String key : extras.keySet()) {
                        String value = extras.getString(key);

                        map.put(key, value);
                    }

                    try {
                        AppLog.d(logTag, "=======Notification Object \n" + map);
                        // The "default" extra must be a JSON object string holding notification_id
                        // and user_id. If it is missing or malformed, the exception lands in the
                        // catch at the end and nothing is shown.
                        JSONObject jsonObject = new JSONObject(map.get("default"));
                        notificationId = jsonObject.getString("notification_id");
                        AppLog.d(logTag, "========Notification id : " + notificationId);
                        // The mute flag defaults to false, so notifications show until the
                        // preference is set to true. It is not consulted for chat payloads, which
                        // take the first branch below.
                        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);
                        boolean notification_status = prfs.getBoolean("notifications_mute_status", false);
                        JSONObject remoteJson = new JSONObject(map.get("default"));
                        String remotePushedUserId = remoteJson.getString("user_id");


                        JSONObject defaultData = new JSONObject(map.get("default"));
                        // isNull is true both when user_name is absent and when it holds JSON
                        // null, so only a real value routes the payload to chat handling.
                        if (!defaultData.isNull("user_name")) {
                            createNotificationChannel3(commonChannelId, otherChannelName);
                            handleChatMessage(defaultData, context);
                        } else {
                            // The login id may be null when nobody is signed in; equals with a
                            // null argument returns false, so then only "0" payloads pass.
                            String loginPersonId = LoginSession.getInstance(context).getUserId();
                            if (!notification_status) {
                                createNotificationChannel3(commonChannelId, otherChannelName);
                                // A user_id of "0" is accepted for any user, otherwise it must
                                // equal the signed-in user's id. Both branches start the same
                                // fetch; any other id is dropped without a notification.
                                if (remotePushedUserId.equals("0")) {
                                    // execute runs doInBackground on AsyncTask's serial executor
                                    // and onPostExecute on the main thread, both after onReceive
                                    // has returned.
                                    new NotificationFetchTask().execute(notificationId);
                                } else if (remotePushedUserId.equals(loginPersonId)) {
                                    new NotificationFetchTask().execute(notificationId);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Show a version update notification
     *
     * @param notificationId id of the notification
     */
    public void showVersionUpdate(Context context, int notificationId) {
        // Reads data, which onPostExecute assigns before calling. If the reply had no version,
        // data.get("version") is null, the equals call throws NullPointerException, and
        // onPostExecute's catch absorbs it.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Shows only when the server's version string differs from the installed versionName,
            // in either direction. Example: server "2.4" with installed "2.3" notifies, server
            // "2.3" with installed "2.4" also notifies, and equal strings show nothing.
            if (!data.get("version").equals(pInfo.versionName)) {
                NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Tapping opens a view intent on a fixed store address instead of an activity
                // inside the app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dalsato.allevents"));
                // The notification id doubles as the request code, so a later version-update
                // PendingIntent with id 2 reuses this one and FLAG_UPDATE_CURRENT replaces its
                // extras.
                PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, commonChannelId);
                // title and subTitle come from the fetched reply; the "message" value parsed into
                // data is not displayed.
                notiBuilder.setContentTitle(title)
                        .setTicker(title)
                        .setContentText(subTitle)
                        .setSmallIcon(R.drawable.logo_noti_w)
                        .setDefaults(5)
                        .setLights(0xFF0000FF, 1000, 300)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);

                // Notifying again with the same fixed id replaces an earlier version-update
                // notification rather than stacking a new one.
                nManager.notify(notificationId, notiBuilder.build());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows new curated list notification
     *
     * @param notificationId id of notification
     */
    public void showCuratedList(Context context, int notificationId, Bitmap thumb) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, commonChannelId);

        AppLog.d(logTag, "Notification Call for Curated List");

        // The whole data map travels as a Serializable extra under "mData", so the opened activity
        // receives every parsed field of this notification.
        Intent notiIntent = new Intent(context, NotificationInitiator.class);
        notiIntent.putExtra("mData", data);


        // Falls back to the app's notification logo when the thumbnail download failed or there
        // was no usable url.
        if (thumb != null) {
            notiBuilder.setLargeIcon(thumb);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_noti_w);
            notiBuilder.setLargeIcon(bm);
        }

        // Request code is the server notification id parsed to int; a non-numeric id throws
        // NumberFormatException, which onPostExecute catches, so nothing is posted. Distinct
        // server ids give distinct PendingIntents even though the notification id stays fixed.
        PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notiBuilder.setContentTitle(title)
                .setTicker(title)
                .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subTitle))
                .setContentText(subTitle)
                .setSmallIcon(R.drawable.logo_noti_w)
                .setDefaults(5)
                .setLights(0xFF0000FF, 1000, 300)
                .setContentIntent(pIntent)
                .setAutoCancel(true);


        // clear the previous notification with the same id
        if (notificationId == curatedListNotificationId) {
            // Always true for the call from onPostExecute, which passes curatedListNotificationId
            // (55), so each new curated-list notification replaces the previous one.
            nManager.cancel(notificationId);
        }

        // Every show method that sets a delete intent uses request code 8 and the same extra-less
        // intent to NotificationDeleteReceiver, so all of them resolve to one shared
        // PendingIntent.
        Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
        notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));

        AppLog.d(logTag, "issued notify");

        // Elapsed milliseconds from onReceive to this point, used only for logging.
        long timeTaken = System.currentTimeMillis() - startTimeMillis;
        AppLog.d(logTag, "fetch total time " + timeTaken);

        nManager.notify(notificationId, notiBuilder.build());
    }


    /**
     * Shows the notification for an event added to a curated list, opening its endpoint
     *
     * @param notificationId id of the notification
     */
    public void showOfferUpdateCuratedList(Context context, int notificationId, Bitmap thumb) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, commonChannelId);


        AppLog.d(logTag, "Notification Call for Offer Update CuratedList Org");
        // Tapping goes to OpenFromUrl with the endpoint as intent data, not to
        // NotificationInitiator with the map. Uri.parse throws on a null endpoint, and
        // onPostExecute's catch absorbs that, so no notification is posted.
        Intent openUrlIntent = new Intent(context, OpenFromUrl.class);
        openUrlIntent.setData(Uri.parse(data.get("endpoint")));


        // The try guards only the icon step; if decoding fails the notification still posts
        // without a large icon.
        try {

            if (thumb != null) {
                notiBuilder.setLargeIcon(thumb);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_noti_w);
                notiBuilder.setLargeIcon(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same request-code source as the other types, but because the target class differs from
        // NotificationInitiator, this PendingIntent stays separate from theirs.
        PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), openUrlIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notiBuilder.setContentTitle(title)
                .setTicker(title)
                .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subTitle))
                .setContentText(subTitle)
                .setSmallIcon(R.drawable.logo_noti_w)
                .setDefaults(5)
                .setLights(0xFF0000FF, 1000, 300)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        // clear the previous notification with the same id
        if (notificationId == yourEventCuratedNotificationId) {
            // True for the call from onPostExecute, which passes yourEventCuratedNotificationId
            // (56), so a newer notification of this type replaces the older one.
            nManager.cancel(notificationId);
        }

        Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
        notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));

        AppLog.d(logTag, "issued notify");

        long timeTaken = System.currentTimeMillis() - startTimeMillis;
        AppLog.d(logTag, "fetch total time " + timeTaken);

        nManager.notify(notificationId, notiBuilder.build());
    }


    /**
     * Shows a custom alert, with a big picture when one is given
     *
     * @param notificationId id of the notification
     */
    public void showOfferUpdate(Context context, int notificationId, Bitmap thumb, Bitmap customBi) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, commonChannelId);


        AppLog.d(logTag, "Notification Call for Offer Update");
        // The stack holds only the NotificationInitiator intent, so opening from a closed app
        // starts a fresh task with that activity as its root.
        TaskStackBuilder tstackBuilder = TaskStackBuilder.create(context);
        Intent notiIntent = new Intent(context, NotificationInitiator.class);
        notiIntent.putExtra("mData", data);
        // Stays null when isSubGrouped is true, which leaves the notification without a tap
        // action.
        PendingIntent pIntent = null;


        // isSubGrouped starts false and only the FETCH step of UnreadNotificationTask sets it; the
        // custom-alert path in onPostExecute does not run that step before calling here.
        if (!isSubGrouped) {

            try {

                // Large icon and expanded style are chosen independently: a downloaded
                // notif_image_url bitmap gives a big-picture layout with the subtitle as summary
                // text, otherwise the subtitle becomes expandable big text.
                if (thumb != null) {
                    notiBuilder.setLargeIcon(thumb);

                    if (customBi != null) {
                        notiBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(customBi).setSummaryText(subTitle));
                    } else {
                        notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(subTitle));
                    }
                } else {
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_noti_w);
                    notiBuilder.setLargeIcon(bm);

                    if (customBi != null) {
                        notiBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(customBi).setSummaryText(subTitle));
                    } else {
                        notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(subTitle));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.d("broadcast reciver ", "fetch notification error 2 " + e.getLocalizedMessage());
            }
            tstackBuilder.addNextIntent(notiIntent);

            // App not running: launch through the task stack. App running: open
            // NotificationInitiator directly over the current task. FLAG_CANCEL_CURRENT discards
            // any earlier PendingIntent with this request code and target, so older copies of it
            // stop working.
            if (!isAppRunning) {
                AppLog.d(logTag, "In the If Stack");
                pIntent = tstackBuilder.getPendingIntent(Integer.parseInt(this.notificationId), PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                AppLog.d(logTag, "In the Else Stack");
                pIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), notiIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            }


        }


        // setContentIntent accepts null, in which case tapping the notification opens nothing.
        notiBuilder.setContentTitle(title)
                .setTicker(title)
                .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                .setContentText(subTitle)
                .setSmallIcon(R.drawable.logo_noti_w)
                .setDefaults(5)
                .setLights(0xFF0000FF, 1000, 300)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        // clear the previous notification with the same id
        if (notificationId == customAlertNotificationId) {
            // True for the call from onPostExecute, which passes customAlertNotificationId (9), so
            // a new custom alert replaces the previous one.
            nManager.cancel(notificationId);
        }

        AppLog.d(logTag, "issued notify");
        nManager.notify(notificationId, notiBuilder.build());
    }


    /**
     * Shows new follower notification
     *
     * @param thumb avatar of the follower
     */
    public void showNewFollower(Context context, Bitmap thumb) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the new-follower channel, which onPostExecute creates just before calling here.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, newFollowerChannelId);
        Intent notiIntent = new Intent(context, NotificationInitiator.class);
        notiIntent.putExtra("mData", data);


        // Falls back to the app logo when the follower's avatar was empty, "null" or failed to
        // load.
        if (thumb != null) {
            notiBuilder.setLargeIcon(thumb);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_noti_w);
            notiBuilder.setLargeIcon(bm);
        }

        // Takes its request code from the notificationId field, since this method has no id
        // parameter.
        PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(notificationId), notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
        notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));


        notiBuilder.setContentTitle(title)
                .setTicker(title)
                .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                .setContentText(subTitle)
                .setSmallIcon(R.drawable.logo_noti_w)
                .setDefaults(5)
                .setLights(0xFF0000FF, 1000, 300)
                .setContentIntent(pIntent)
                .setAutoCancel(true);


        AppLog.d(logTag, "issued notify");

        long timeTaken = System.currentTimeMillis() - startTimeMillis;
        AppLog.d(logTag, "fetch total time " + timeTaken);

        // Pre-increment on a static counter: the first follower notification gets id 102 and the
        // next 103, so followers stack as separate notifications instead of replacing one another.
        // The counter starts again at 101 whenever the class is loaded anew in a new process.
        nManager.notify(++newFollowerNotificationId, notiBuilder.build());

    }

    /**
     * Basic popular events notification
     *
     * @param notificationId id of notification
     */
    public void showPopularEvent(Context context, int notificationId) {
        // Minimal notification with a title only: no subtitle, large icon or delete intent.
        // onPostExecute calls it with id 1, which is also the request code, so each popular-event
        // notification replaces the last and its tap target carries the newest data.
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notiIntent = new Intent(context, NotificationInitiator.class);
        notiIntent.putExtra("mData", data);
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, commonChannelId);
        notiBuilder.setContentTitle(title)
                .setTicker(title)
                .setSmallIcon(R.drawable.logo_noti_w)
                .setDefaults(5)
                .setLights(0xFF0000FF, 1000, 300)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        nManager.notify(notificationId, notiBuilder.build());
    }


    /**
     * Shows an event reminder or event update notification
     *
     * @param notificationId this would identify notification uniquely
     * @param thumb          thumbnail of the event
     */
    public void showEventReminder(Context context, int notificationId, Bitmap thumb) {

        // The whole body sits in one try, so a failure at any step, for example a non-numeric
        // notificationId, suppresses the notification and is only printed.
        try {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reminders, updates and photo-share notifications share the event-reminders channel,
            // which onPostExecute creates before calling.
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, eventRemindersChannelId);
            Intent notiIntent = new Intent(context, NotificationInitiator.class);
            notiIntent.putExtra("mData", data);
            // NotificationListX sits beneath the detail intent in the back stack, so Back from the
            // opened event lands on the notification list.
            Intent listIntent = new Intent(context, NotificationListX.class);

            Intent mainInnerIntent = new Intent(context, NotificationInitiator.class);
            mainInnerIntent.putExtra("mData", data);


            // Event reminders fall back to the main app icon rather than the notification logo
            // used by the curated and follower types.
            if (thumb != null) {
                notiBuilder.setLargeIcon(thumb);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_main);
                notiBuilder.setLargeIcon(bm);
            }


            TaskStackBuilder tstackBuilder = TaskStackBuilder.create(context);
            tstackBuilder.addNextIntent(listIntent);
            tstackBuilder.addNextIntent(mainInnerIntent);

            // Default tap target opens the event detail directly with the full data map.
            PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), mainInnerIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // same id as the last issued notification: open with the back stack and replace it
            if (notificationId == lastNotificationId) {
                pIntent = tstackBuilder.getPendingIntent(Integer.parseInt(this.notificationId), PendingIntent.FLAG_UPDATE_CURRENT);
                nManager.cancel(notificationId);
            }

            Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
            notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));


            // BigTextStyle lets a long subtitle expand. When FETCH found unread rows, subTitle has
            // already been reshaped by buildSubtitle, e.g. main title "Jazz Night" with sub
            // "starts at 8" becomes "Jazz Night - starts at 8".
            notiBuilder.setContentTitle(title)
                    .setTicker(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(subTitle))
                    .setContentText(subTitle)
                    .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                    .setSmallIcon(R.drawable.logo_noti_w)
                    .setDefaults(5)
                    .setLights(0xFF0000FF, 1000, 300)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);


            AppLog.d(logTag, "issued notify");

            long timeTaken = System.currentTimeMillis() - startTimeMillis;
            AppLog.d(logTag, "fetch total time " + timeTaken);

            // Both reminders and updates post with id 11, so a newer one replaces the older
            // instead of stacking.
            nManager.notify(notificationId, notiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Shows a photo share notification with a share photo action
     *
     * @param notificationId this would identify notification uniquely
     * @param thumb          thumbnail of the event
     */
    public void showPhotoShare(Context context, int notificationId, Bitmap thumb) {

        try {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, eventRemindersChannelId);
            Intent notiIntent = new Intent(context, NotificationInitiator.class);
            notiIntent.putExtra("mData", data);
            Intent listIntent = new Intent(context, NotificationListX.class);

            Intent mainInnerIntent = new Intent(context, NotificationInitiator.class);
            mainInnerIntent.putExtra("mData", data);

            // This extra makes the Share Photo action distinct in content from the plain tap
            // intent, which is built without it.
            mainInnerIntent.putExtra("shouldDialogSharePhoto", true);
            // Because this intent has no action, FLAG_UPDATE_CURRENT overwrites the extras of the
            // PendingIntent behind every earlier photo-share notification's Share Photo button, so
            // all of them then carry the newest data.
            PendingIntent pIntent = PendingIntent.getActivity(context, turnOffRequestCode, mainInnerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (thumb != null) {
                notiBuilder.setLargeIcon(thumb);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_main);
                notiBuilder.setLargeIcon(bm);
            }

            TaskStackBuilder tstackBuilder = TaskStackBuilder.create(context);
            tstackBuilder.addNextIntent(listIntent);
            tstackBuilder.addNextIntent(notiIntent);

            // Plain tap opens the event detail; request code is the server notification id.
            PendingIntent qIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // same id as the last issued notification: open with the back stack and replace it
            if (notificationId == lastNotificationId) {
                qIntent = tstackBuilder.getPendingIntent(Integer.parseInt(this.notificationId), PendingIntent.FLAG_UPDATE_CURRENT);
                nManager.cancel(notificationId);
            }

            // From Lollipop the action icon uses the _b drawable, before it the _w one; the same
            // pairing is repeated for every action button in this class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notiBuilder.addAction(R.drawable.ic_action_camera_b, "Share Photo", pIntent);
            } else {
                notiBuilder.addAction(R.drawable.ic_action_camera_w, "Share Photo", pIntent);
            }
            Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
            notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));

            notiBuilder.setContentTitle(title)
                    .setTicker(title)
                    .setContentText(subTitle)
                    .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                    .setSmallIcon(R.drawable.logo_noti_w)
                    .setDefaults(5)
                    .setLights(0xFF0000FF, 1000, 300)
                    .setContentIntent(qIntent)
                    .setAutoCancel(true);


            AppLog.d(logTag, "issued notify");

            long timeTaken = System.currentTimeMillis() - startTimeMillis;
            AppLog.d(logTag, "fetch total time " + timeTaken);

            // Posts with the id passed by onPostExecute, which comes from
            // AnalyticsEvent.photoShareNotificationId.
            nManager.notify(notificationId, notiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Shows a photo shared notification
     *
     * @param notificationId this would identify notification uniquely
     * @param thumb          thumbnail of the event
     */
    public void showPhotoShared(Context context, int notificationId, Bitmap thumb) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, commonChannelId);
        TaskStackBuilder tstackBuilder = TaskStackBuilder.create(context);
        Intent mainInnerIntent = new Intent(context, NotificationInitiator.class);
        mainInnerIntent.putExtra("mData", data);
        // The back stack puts the notification list beneath the event detail.
        tstackBuilder.addNextIntent(new Intent(context, NotificationListX.class));
        tstackBuilder.addNextIntent(mainInnerIntent);
        if (thumb != null) {
            notiBuilder.setLargeIcon(thumb);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_main);
            notiBuilder.setLargeIcon(bm);
        }
        // Default tap target opens the event detail directly, with the server notification id as
        // request code.
        PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), mainInnerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
        notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));


        if (notificationId == lastNotificationId) {
            pIntent = tstackBuilder.getPendingIntent(Integer.parseInt(this.notificationId), PendingIntent.FLAG_UPDATE_CURRENT);
            nManager.cancel(notificationId);
        }

        notiBuilder.setContentTitle(title)
                .setTicker(title)
                .setContentText(subTitle)
                .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                .setSmallIcon(R.drawable.logo_noti_w)
                .setDefaults(5)
                .setLights(0xFF0000FF, 1000, 300)
                .setContentIntent(pIntent)
                .setAutoCancel(true);


        AppLog.d(logTag, "issued notify");

        long timeTaken = System.currentTimeMillis() - startTimeMillis;
        AppLog.d(logTag, "fetch total time " + timeTaken);

        // onPostExecute passes photoSharedNotificationId (4), so each photo-shared notification
        // replaces the previous one.
        nManager.notify(notificationId, notiBuilder.build());
    }


    /**
     * Shows a new event created notification with join now and turn off actions
     */
    public void showEventUpdate(Context context, int notificationId, Bitmap thumb) {
        // Works on eventData rather than data, because onPostExecute stores event-created replies
        // there. Only NullPointerException is caught here; other failures, such as
        // NumberFormatException from a non-numeric notificationId, propagate to onPostExecute's
        // catch.
        try {

            // Creates its channel here, unlike the other typed channels, which onPostExecute
            // creates before the show call.
            createNotificationChannel3(eventUpdatesChannelId, eventUpdatesChannelName);
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, eventUpdatesChannelId);
            Intent listIntent = new Intent(context, NotificationListX.class);
            TaskStackBuilder tstackBuilder = TaskStackBuilder.create(context);


            // Event-created intents carry the map under "mData1" and target
            // NotificationInitiatorNew, while the other types use "mData" and
            // NotificationInitiator.
            Intent mainInnerIntent = new Intent(context, NotificationInitiatorNew.class);
            mainInnerIntent.putExtra("position", 0);
            mainInnerIntent.putExtra("mData1", eventData);

            // Join now targets a service rather than an activity, so joining does not require
            // opening a screen.
            Intent eventIntent = new Intent(context, JoinEventServiceForNewEventCreate.class);
            eventIntent.putExtra("position", 0);
            eventIntent.putExtra("mData1", eventData);


            Intent notiIntent3 = new Intent(context, NotificationInitiatorNew.class);
            notiIntent3.putExtra("position", 0);
            notiIntent3.putExtra("mData1", eventData);


            Intent notiIntent5 = new Intent(context, NotificationInitiatorNew.class);
            notiIntent5.putExtra("position", 0);
            notiIntent5.putExtra("mData1", eventData);

            AppLog.d(logTag, "Type is : " + eventData.get("type") + "Avatar : " + eventData.get("avatar") + " Event NAme : " + eventData.get("eventname") + "Organizer URL : " + eventData.get("organizer_url"));

            // Organizer extras are added only when avatar, eventname and organizer_url are all
            // present; parseEventDetails copies avatar and organizer_url only when the reply has
            // them.
            if (eventData.containsKey("avatar")) {
                if (eventData.containsKey("eventname")) {
                    if (eventData.containsKey("organizer_url")) {
                        try {
                            String organizerUrl = eventData.get("organizer_url");
                            AppLog.d(logTag, "Organizer URL : " + organizerUrl);
                            // The organizer id is the last path segment: a url ending in
                            // "/org/123" gives "123". String.split drops trailing empty strings,
                            // so "a/b/" still yields "b".
                            String[] organizerUrlArray = organizerUrl.split("/");
                            mainInnerIntent.putExtra("notif_user_id", organizerUrlArray[organizerUrlArray.length - 1]);
                            mainInnerIntent.putExtra("notif_thumb_url", eventData.get("avatar"));
                            mainInnerIntent.putExtra("notif_user_name", eventData.get("organizer_name"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            AppLog.d(logTag, "Check The Type of mData : " + eventData.get("type"));
            // Join now and Turn off are added only for event-created; onPostExecute calls this
            // method only for that type, so both actions normally appear.
            if (eventData.get("type").equals("event-created")) {
                AppLog.d(logTag, "Check The Type of mData : " + eventData.get("type"));
                // getLoginEmail returns null when no email is available, and the service then
                // receives a null email extra.
                eventIntent.putExtra("email", getLoginEmail(context));
                eventIntent.putExtra("event_id", eventData.get("event_id"));
                // FLAG_ONE_SHOT lets the Join now PendingIntent be sent once; a second tap on the
                // same button does nothing.
                PendingIntent joinEventServiceIntent = PendingIntent.getService(context, Integer.parseInt(this.notificationId), eventIntent, PendingIntent.FLAG_ONE_SHOT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notiBuilder.addAction(R.drawable.join_action_b, "Join now", joinEventServiceIntent);
                } else {
                    notiBuilder.addAction(R.drawable.join_action_w, "Join now", joinEventServiceIntent);
                }
            }


            if (eventData.get("type").equals("event-created")) {
                // The dialog flag is set after the organizer extras, so the Turn off PendingIntent
                // created next carries both.
                mainInnerIntent.putExtra("shouldDialogPopupNew", true);
                // Request code 5 is shared with Share Photo and the friend-joined Turn off, but
                // the target NotificationInitiatorNew keeps this PendingIntent separate from
                // those, which target NotificationInitiator.
                PendingIntent turnOffPendingIntent = PendingIntent.getActivity(context, turnOffRequestCode, mainInnerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notiBuilder.addAction(R.drawable.turn_off_action_b, "Turn off", turnOffPendingIntent);
                } else {
                    notiBuilder.addAction(R.drawable.turn_off_action_w, "Turn off", turnOffPendingIntent);
                }
            }

            if (thumb != null) {
                notiBuilder.setLargeIcon(thumb);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_noti_w);
                notiBuilder.setLargeIcon(bm);
            }

            // Back stack of list then event detail, used only on alternate notifications below.
            tstackBuilder.addNextIntent(listIntent);
            tstackBuilder.addNextIntent(notiIntent5);
            PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), notiIntent5, PendingIntent.FLAG_UPDATE_CURRENT);


            // alternate between opening directly and opening with the back stack
            if (notificationId == 10) {
                // The stored flag toggles with each event-created notification: 0 opens the detail
                // directly and stores 1, 1 opens it with the list beneath and stores 0. So the
                // first, third and fifth notifications open directly, the second and fourth with
                // the stack.
                int isPopupShowedFirst = PrefsHelper.getInt(context, "new_event_create", 0);
                if (isPopupShowedFirst == 0) {
                    AppLog.d(logTag, "In The If Condition");
                    pIntent = PendingIntent.getActivity(context, Integer.parseInt(this.notificationId), notiIntent5, PendingIntent.FLAG_UPDATE_CURRENT);
                    PrefsHelper.putInt(context, "new_event_create", 1);
                } else {
                    AppLog.d(logTag, "In The else Condition");
                    pIntent = tstackBuilder.getPendingIntent(Integer.parseInt(this.notificationId), PendingIntent.FLAG_UPDATE_CURRENT);
                    PrefsHelper.putInt(context, "new_event_create", 0);
                }
                // Cancel, then notify with the same id 10, so the new event-created notification
                // replaces the previous one.
                nManager.cancel(10);
            }

            Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
            notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));


            // Uses mainTitle rather than title, and the ticker appends the event name; mainTitle
            // is "" when the reply lacked main_title.
            notiBuilder.setContentTitle(mainTitle)
                    .setContentText(subTitle)
                    .setTicker(mainTitle + " " + eventData.get("eventname"))
                    .setSmallIcon(R.drawable.logo_noti_w)
                    .setContentIntent(pIntent)
                    .setDefaults(5)
                    .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                    .setLights(0xFF0000FF, 1000, 300)
                    .setAutoCancel(true);


            AppLog.d(logTag, "issued notify");

            long timeTaken = System.currentTimeMillis() - startTimeMillis;
            AppLog.d(logTag, "fetch total time " + timeTaken);

            nManager.notify(notificationId, notiBuilder.build());

        } catch (NullPointerException e) {
            AppLog.e("ExternalReceiver", "nullpointer exception");
            e.printStackTrace();
        }

    }

    /**
     * Shows a friend joined notification with join now or message and turn off actions
     *
     * @param mIsAttending whether the user already attends the event
     * @param thumb        thumbnail of the event
     */
    public void showFriendJoined(Context context, Boolean mIsAttending, Bitmap thumb) {
        try {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the friend-joined channel, which onPostExecute creates just before calling.
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, friendJoinedChannelId);
            TaskStackBuilder tstackBuilder = TaskStackBuilder.create(context);
            Intent listIntent = new Intent(context, NotificationListX.class);
            // Stays null unless the slot-71 branch below runs, in which case the notification has
            // no tap action.
            PendingIntent pIntent = null;


            Intent mainInnerIntent = new Intent(context, NotificationInitiator.class);
            mainInnerIntent.putExtra("position", 0);
            mainInnerIntent.putExtra("mData", data);


            // JoinEventService runs the Join now action with the whole map under "mData", plus
            // email and event_id added below.
            Intent eventIntent = new Intent(context, JoinEventService.class);
            eventIntent.putExtra("position", 0);
            eventIntent.putExtra("mData", data);


            Intent notiIntent3 = new Intent(context, NotificationInitiator.class);
            notiIntent3.putExtra("position", 0);
            notiIntent3.putExtra("mData", data);


            // PersonalChat intent behind the Message action; its extras are filled only when the
            // profile_url parsing below succeeds.
            Intent notiIntent5 = new Intent(context, PersonalChat.class);

            AppLog.d(logTag, "Notification ID : " + currentNotificationId);
            // After syncUnreadNotifications, currentNotificationId is 71 when this notification
            // groups with or starts the single slot, and 72 when it belongs to a different event.
            // Rewriting 72 to 71 makes both cases take the branch below and post in slot 71.
            if (currentNotificationId == 72) {
                currentNotificationId = 71;
            }
            AppLog.d(logTag, "Notification ID : " + currentNotificationId);
            if (currentNotificationId == 71) {

                Intent eventIntent22 = new Intent(context, NotificationInitiator.class);
                eventIntent22.putExtra("position", 0);
                eventIntent22.putExtra("mData", data);

                AppLog.d(logTag, "In The Else Condition");


                // Uses getNotificationType rather than the raw type; an event-created map without
                // organizer_name would also pass, but onPostExecute calls this method only for raw
                // type friend-joined.
                if (getNotificationType().equals("friend-joined") && data.containsKey("avatar")
                        && data.containsKey("eventname") && data.containsKey("profile_url")) {
                    try {

                        AppLog.d(logTag, "If Friend Joined and isSubGrouped true");

                        String notifUserId = data.get("profile_url");
                        // The friend's user id is the last path segment of profile_url: a url
                        // ending in "/u/42" gives "42".
                        String[] notifUserIdArr = notifUserId.split("/");

                        mainInnerIntent.putExtra("notif_user_id", notifUserIdArr[notifUserIdArr.length - 1]);
                        mainInnerIntent.putExtra("notif_thumb_url", data.get("avatar"));
                        mainInnerIntent.putExtra("notif_user_name", data.get("user_name"));

                        // creating personal chat

                        notiIntent5.putExtra("with_user_id", notifUserIdArr[notifUserIdArr.length - 1]);
                        notiIntent5.putExtra("thumb_url", data.get("avatar"));
                        notiIntent5.putExtra("name", data.get("user_name"));
                        notiIntent5.putExtra("action_message", true);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppLog.d(logTag, "Check The Type of mData : " + data.get("type"));
                    // This checks the raw type, so Join now or Message is added only for genuine
                    // friend-joined payloads.
                    if (data.get("type").equals("friend-joined")) {
                        AppLog.d(logTag, "Check The Type of mData : " + data.get("type"));
                        eventIntent.putExtra("email", getLoginEmail(context));
                        eventIntent.putExtra("event_id", data.get("event_id"));
                        // One-shot join service intent; its request code is the server
                        // notification id.
                        PendingIntent joinEventServiceIntent = PendingIntent.getService(context, Integer.parseInt(notificationId), eventIntent, PendingIntent.FLAG_ONE_SHOT);
                        // Attendance, fetched by isUserAttending in doInBackground, picks the
                        // action: not attending gives Join now, attending gives Message to the
                        // friend who joined.
                        if (!mIsAttending) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                notiBuilder.addAction(R.drawable.join_action_b, "Join now", joinEventServiceIntent);
                            } else {
                                notiBuilder.addAction(R.drawable.join_action_w, "Join now", joinEventServiceIntent);
                            }
                        } else if (getNotificationType().equals("friend-joined")) {
                            PendingIntent messagePendingIntent = null;
                            // Cold start: the stack is city page, then message list, then chat, so
                            // Back walks through the messaging screens. App running: chat opens
                            // directly. Fixed request code 7 means a newer notification's Message
                            // action replaces the extras behind older ones.
                            if (!isAppRunning) {
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                stackBuilder.addNextIntent(new Intent(context, EventsCitypage.class));
                                Intent messagesIntent = new Intent(context, MessagePagerActivity.class);
                                // The message list receives the signed-in user's id from the
                                // session.
                                messagesIntent.putExtra("user_id", LoginSession.getInstance(context.getApplicationContext()).getUserId());
                                stackBuilder.addNextIntent(messagesIntent);
                                stackBuilder.addNextIntent(notiIntent5);
                                messagePendingIntent = stackBuilder.getPendingIntent(ExternalReceiver.messageRequestCode, PendingIntent.FLAG_UPDATE_CURRENT);
                            } else {
                                messagePendingIntent = PendingIntent.getActivity(context, ExternalReceiver.messageRequestCode, notiIntent5, PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                notiBuilder.addAction(R.drawable.message_action_b, "Message", messagePendingIntent);
                            } else {
                                notiBuilder.addAction(R.drawable.message_action_w, "Message", messagePendingIntent);
                            }


                        }

                    }


                    if (getNotificationType().equals("friend-joined")) {
                        mainInnerIntent.putExtra("shouldDialogPopup", true);
                        // This uses the same request code and target activity as the Share Photo
                        // action. Android reuses a PendingIntent whose request code and Intent
                        // match, so the intent gets its own action and keeps its own extras.
                        mainInnerIntent.setAction("turn_off_friend_joined");
                        // mainInnerIntent already carries the friend's id, avatar and name set
                        // above, so the Turn off screen receives them along with the dialog flag.
                        PendingIntent turnOffPendingIntent = PendingIntent.getActivity(context, turnOffRequestCode, mainInnerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            notiBuilder.addAction(R.drawable.turn_off_action_b, "Turn off", turnOffPendingIntent);
                        } else {
                            notiBuilder.addAction(R.drawable.turn_off_action_w, "Turn off", turnOffPendingIntent);
                        }
                    }

                    // Falls back to the notification logo when the event thumbnail is missing or
                    // failed to load.
                    if (thumb != null) {
                        notiBuilder.setLargeIcon(thumb);
                    } else {
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_noti_w);
                        notiBuilder.setLargeIcon(bm);
                    }

                    // Back stack of list then event detail, used only when this notification
                    // continues the previous slot.
                    tstackBuilder.addNextIntent(listIntent);
                    tstackBuilder.addNextIntent(eventIntent22);
                    pIntent = PendingIntent.getActivity(context, Integer.parseInt(notificationId), eventIntent22, PendingIntent.FLAG_UPDATE_CURRENT);


                    // Holds when the newest unread row was also issued in slot 71; the tap then
                    // opens with the list beneath, and the earlier notification in that slot is
                    // cancelled before this one replaces it.
                    if (currentNotificationId == lastNotificationId) {
                        pIntent = tstackBuilder.getPendingIntent(Integer.parseInt(notificationId), PendingIntent.FLAG_UPDATE_CURRENT);
                        nManager.cancel(lastNotificationId);

                    }
                }

            }

            Intent delIntent = new Intent(context, NotificationDeleteReceiver.class);
            notiBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, delIntent, deleteRequestCode));


            // Title is mainTitle, which FETCH resets to the event name when switching slots;
            // subTitle may be grouped text such as "A and B join an event".
            notiBuilder.setContentTitle(mainTitle)
                    .setContentText(subTitle)
                    .setTicker(mainTitle + " " + data.get("eventname"))
                    .setSmallIcon(R.drawable.logo_noti_w)
                    .setContentIntent(pIntent)
                    .setDefaults(5)
                    .setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                    .setLights(0xFF0000FF, 1000, 300)
                    .setAutoCancel(true);


            AppLog.d(logTag, "issued notify");

            long timeTaken = System.currentTimeMillis() - startTimeMillis;
            AppLog.d(logTag, "fetch total time " + timeTaken);

            // Posts under currentNotificationId, which is 71 after the rewrite above, so grouped
            // friend-joined notifications replace one another rather than stacking.
            nManager.notify(currentNotificationId, notiBuilder.build());

        } catch (NullPointerException e) {
            AppLog.e("ExternalReceiver", "nullpointer exception");
            e.printStackTrace();
        }

    }

    /**
     * @param response fetched from the server parse notification payloads
     * @return version and message of the update
     */
    private HashMap<String, String> parseVersionUpdate(JSONObject response) {
        // Copies version first and then message; a missing version stops the copy before message
        // is read, so the map can be partial or empty.
        HashMap<String, String> data = new HashMap<>();
        try {
            JSONObject objData = response.getJSONObject("data");
            data.put("version", objData.getString("version"));
            data.put("message", objData.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param response fetched from server parse notification payload
     * @return parsed location fields
     */
    private HashMap<String, String> parseLocation(JSONObject response) {
        // Fields are copied in order and the first missing key ends the copy: a reply lacking
        // region_id keeps only city, country_id, country and country_code. showPopularEvent does
        // not read these keys itself; they reach the opened activity inside "mData".
        HashMap<String, String> data = new HashMap<>();
        try {
            JSONObject objData = response.getJSONObject("data");
            data.put("city", objData.getString("city"));
            data.put("country_id", objData.getString("country_id"));
            data.put("country", objData.getString("country"));
            data.put("country_code", objData.getString("country_code"));
            data.put("region_id", objData.getString("region_id"));
            data.put("region", objData.getString("region"));
            data.put("region_code", objData.getString("region_code"));
            data.put("latitude", objData.getString("latitude"));
            data.put("longitude", objData.getString("longitude"));
            data.put("query", objData.getString("query"));
            data.put("url", objData.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param response fetched from server parse event fields from the standard remote json
     * @return parsed key value pairs
     */
    private HashMap<String, String> parseEventData(JSONObject response) {
        // Two stages: the core fields stop at the first missing key, then the url fields and the
        // has-guarded optional keys are copied in a second pass. If "data" is absent, objData
        // stays null, the second pass throws NullPointerException, and the outer catch returns an
        // empty map.
        HashMap<String, String> data = new HashMap<>();
        try {
            JSONObject objData = null;
            try {
                objData = response.getJSONObject("data");
                data.put("event_id", objData.getString("event_id"));
                data.put("eventname", objData.getString("eventname"));
                data.put("description", objData.getString("description"));
                data.put("affiliate_id", objData.getString("affiliate_id"));
                data.put("banner_url", objData.getString("banner_url"));
                data.put("buy_ticket", objData.getString("buy_ticket"));
                data.put("categories", objData.getString("categories"));
                data.put("end_time", objData.getString("end_time"));
                data.put("event_url", objData.getString("event_url"));
                data.put("featured", objData.getString("featured"));
                data.put("hashtag", objData.getString("hashtag"));
                data.put("html", objData.getString("html"));
                data.put("label", objData.getString("label"));
                data.put("location", objData.getString("location"));
                data.put("created_time", objData.getString("created_time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached even when a core field was missing, so later fields are still copied; a
            // missing origin_url ends this stage and skips the optional keys too.
            data.put("origin_url", objData.getString("origin_url"));
            data.put("share_url", objData.getString("share_url"));
            data.put("start_time_display", objData.getString("start_time_display"));
            data.put("tags", objData.getString("tags"));
            data.put("thumb_url", objData.getString("thumb_url"));
            data.put("video_url", objData.getString("video_url"));

            // Optional keys are copied only when present, which is why the show methods test
            // containsKey before using avatar, organizer_url or profile_url.
            if (objData.has("avatar")) {
                data.put("avatar", objData.getString("avatar"));
            }

            if (objData.has("organizer_name")) {
                data.put("organizer_name", objData.getString("organizer_name"));
            }

            if (objData.has("user_name")) {
                data.put("user_name", objData.getString("user_name"));
            }


            if (objData.has("profile_url")) {
                data.put("profile_url", objData.getString("profile_url"));
            }

            if (objData.has("organizer_url")) {
                data.put("organizer_url", objData.getString("organizer_url"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Parse event fields from the standard remote json
     *
     * @param response fetched from server
     * @return parsed key value pairs
     */
    private HashMap<String, String> parseEventDetails(JSONObject response) {
        // Same fields and two-stage copy as parseEventData, used for event-created replies. Each
        // stage has only a JSONException catch, so a null objData makes the second stage throw
        // NullPointerException out of this method; doInBackground catches it, leaving data with
        // only title, action and type.
        HashMap<String, String> data = new HashMap<>();
        JSONObject objData = null;
        try {

            objData = response.getJSONObject("data");
            AppLog.d(logTag, "JSON Data is : " + objData);
            data.put("event_id", objData.getString("event_id"));
            data.put("eventname", objData.getString("eventname"));
            data.put("description", objData.getString("description"));
            data.put("affiliate_id", objData.getString("affiliate_id"));
            data.put("banner_url", objData.getString("banner_url"));
            data.put("buy_ticket", objData.getString("buy_ticket"));
            data.put("categories", objData.getString("categories"));
            data.put("end_time", objData.getString("end_time"));
            data.put("event_url", objData.getString("event_url"));
            data.put("featured", objData.getString("featured"));
            data.put("hashtag", objData.getString("hashtag"));
            data.put("html", objData.getString("html"));
            data.put("label", objData.getString("label"));
            data.put("location", objData.getString("location"));
            data.put("created_time", objData.getString("created_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            data.put("origin_url", objData.getString("origin_url"));
            data.put("share_url", objData.getString("share_url"));
            data.put("start_time_display", objData.getString("start_time_display"));
            data.put("tags", objData.getString("tags"));
            data.put("thumb_url", objData.getString("thumb_url"));
            data.put("video_url", objData.getString("video_url"));

            if (objData.has("avatar")) {
                data.put("avatar", objData.getString("avatar"));
            }

            if (objData.has("organizer_name")) {
                data.put("organizer_name", objData.getString("organizer_name"));
            }

            if (objData.has("user_name")) {
                data.put("user_name", objData.getString("user_name"));
            }


            if (objData.has("profile_url")) {
                data.put("profile_url", objData.getString("profile_url"));
            }

            if (objData.has("organizer_url")) {
                data.put("organizer_url", objData.getString("organizer_url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param response fetched from server parse new followers fields from the standard json object
     * @return parsed key value pairs
     */
    private HashMap<String, String> parseNewFollower(JSONObject response) {
        // Unlike the other parsers, is_join is read from the top-level reply rather than from
        // "data"; getNotificationType maps new-follower with is_join "1" to friend-joined-ae.
        HashMap<String, String> data = new HashMap<>();
        try {
            JSONObject objData = response.getJSONObject("data");
            data.put("user_id", objData.getString("user_id"));
            data.put("avatar", objData.getString("avatar"));
            data.put("user_name", objData.getString("user_name"));
            if (response.has("is_join")) {
                data.put("is_join", response.getString("is_join"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param response fetched from the server parse custom alert fields from the standard json object
     * @return parsed key value pairs
     */
    private HashMap<String, String> parseCustomAlert(JSONObject response) {
        // All four keys are expected and the first missing one stops the copy. doInBackground then
        // reads thumb_url and notif_image_url for this type, so a partial map makes its image step
        // throw and leaves both bitmaps null.
        HashMap<String, String> data = new HashMap<>();
        try {
            AppLog.d(logTag, "Custom Alert Parsing");
            JSONObject objData = response.getJSONObject("data");
            data.put("image_url", objData.getString("image_url"));
            data.put("endpoint", objData.getString("endpoint"));
            data.put("thumb_url", objData.getString("thumb_url"));
            data.put("notif_image_url", objData.getString("notif_image_url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param response fetched from the server parse curated list fields from the standard json object
     * @return parsed key value pairs
     */
    private HashMap<String, String> parseCuratedListAlert(JSONObject response) {
        // Curated-list notifications need only endpoint and thumb_url; showCuratedList opens
        // NotificationInitiator with the map, not the endpoint.
        HashMap<String, String> data = new HashMap<>();
        try {
            AppLog.d(logTag, "Curated List Alert");
            JSONObject objData = response.getJSONObject("data");
            data.put("endpoint", objData.getString("endpoint"));
            data.put("thumb_url", objData.getString("thumb_url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param response fetched from the server parse curated list fields from the standard json object
     * @return parsed key value pairs
     */
    private HashMap<String, String> parseCuratedListUpdate(JSONObject response) {
        // Used for your-event-added-to-curated-list; showOfferUpdateCuratedList opens the endpoint
        // through OpenFromUrl.
        HashMap<String, String> data = new HashMap<>();
        try {
            AppLog.d(logTag, "Curated List Alert");
            JSONObject objData = response.getJSONObject("data");
            data.put("endpoint", objData.getString("endpoint"));
            data.put("thumb_url", objData.getString("thumb_url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Chat payloads show only when their user_id equals the signed-in user's id; there is no "0"
     * case here, and a null login id never matches. A missing user_id throws JSONException and
     * nothing is shown.
     */
    private void handleChatMessage(JSONObject jsonObject, Context context) {
        try {
            String res = jsonObject.getString("user_id");
            String loginPersonId = LoginSession.getInstance(context).getUserId();
            if (res.equals(loginPersonId)) {
                AppLog.d(logTag, "parse chat notification");
                showChatNotification(jsonObject, context);
            } else {
                AppLog.d(logTag, "message not meant for this user");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Determines whether a task of this application is in the recent tasks.
     *
     * @param context
     * @return true if a task of the application was found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasAppTaskInRecents(Context context) {
        ActivityManager mActivityManager;
        try {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // getAppTasks lists only this application's own tasks. Each task's base package label
            // is compared with a fixed display name, and the first match returns true.
            List<ActivityManager.AppTask> appTasks = mActivityManager.getAppTasks();
            // No tasks means the app counts as not running, so notifications build full back
            // stacks when tapped.
            if (appTasks.size() == 0) {
                return false;
            }
            for (ActivityManager.AppTask task : appTasks) {
                ComponentName baseActivity = task.getTaskInfo().baseIntent.getComponent();
                String packageName = baseActivity.getPackageName();
                String applicationName = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
                if (applicationName.equals("All Events in City")) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Check if the application is on the top of the running tasks.
     *
     * @param context
     * @return whether the application is on top
     */
    public boolean isAppOnTop(Context context) {
        // Pre-Lollipop path: getRunningTasks(1) returns only the foreground task, so this is true
        // only when an activity of this package is on top, not merely running in the background.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (info.topActivity.getPackageName().equals("com.dalsato.allevents")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Show chat notifications.
     * Saves the chat message object to database before notifying.
     *
     * @param data
     * @param context
     */
    public void showChatNotification(JSONObject data, Context context) {

        try {
            // Every field read here is required; any missing one throws JSONException before
            // anything is saved or shown. The title value is read and discarded, so its absence
            // also stops processing.
            String message_id = data.getString("message_id");
            String user_name = data.getString("user_name");
            String message = data.getString("message");
            String conversation_id = data.getString("conversation_id");
            data.getString("title");
            String with_user_id = data.getString("with_user_id");
            String thumb_url = data.getString("thumb_url");
            String notification_id = data.getString("notification_id");


            // execute().get() blocks the calling thread, here the one running onReceive, until the
            // thumbnail task returns; the bitmap becomes the large icon.
            Bitmap bitmap = new ThumbBitmapTask(context, thumb_url).execute().get();
            AppLog.d(logTag, "after loading thumb bitmap");


            // this message is intended for this user
            CalendarHelper database = new CalendarHelper(context);
            // Built as an incoming message: sender type "other" and status "1".
            ChatMessage chatMessage = new ChatMessage();

            chatMessage.setMessageId(message_id);
            chatMessage.setMessage(message);
            chatMessage.setConversationId(conversation_id);
            chatMessage.setWithUserId(with_user_id);
            chatMessage.setThumbUrl(thumb_url);
            chatMessage.setSenderType("other");
            chatMessage.setStatus("1");
            // Created and updated times are now, formatted in GMT as yyyy-MM-dd HH:mm:ss; for
            // example 14:00 local time in a UTC+5:30 zone is stored as 08:30:00.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Calendar cal = Calendar.getInstance();
            chatMessage.setCreatedTime(sdf.format(cal.getTime()));
            chatMessage.setUpdatedTime(sdf.format(cal.getTime()));

            // Runs on the thread pool rather than the serial executor, and the notification below
            // does not wait for the save to finish.
            new ChatMessageSaveTask(database, chatMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            // The stored isChatAlive flag decides delivery: true sends a local broadcast to an
            // open chat screen and posts no system notification; false posts a notification that
            // opens PersonalChat.
            boolean isChatAlive = PrefsHelper.getBoolean(context, "isChatAlive", false);
            if (isChatAlive) {
                AppLog.d(logTag, "is chat alive true");
                // LocalBroadcastManager reaches only receivers registered in this process for the
                // "new_message_received" action.
                Intent onMessageReceivedIntent = new Intent("new_message_received");
                onMessageReceivedIntent.putExtra("id", message_id);
                onMessageReceivedIntent.putExtra("message", message);
                onMessageReceivedIntent.putExtra("conversation_id", conversation_id);
                onMessageReceivedIntent.putExtra("with_user_id", with_user_id);
                onMessageReceivedIntent.putExtra("name", user_name);
                onMessageReceivedIntent.putExtra("isNewMessage", false);
                onMessageReceivedIntent.putExtra("thumb_url", thumb_url);
                onMessageReceivedIntent.putExtra("notification_id", notification_id);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(onMessageReceivedIntent);
            } else {
                AppLog.d(logTag, "ischatalive false");
                Intent onMessageReceivedIntent = new Intent(context, PersonalChat.class);
                onMessageReceivedIntent.putExtra("id", message_id);
                onMessageReceivedIntent.putExtra("message", message);
                onMessageReceivedIntent.putExtra("conversation_id", conversation_id);
                onMessageReceivedIntent.putExtra("with_user_id", with_user_id);
                onMessageReceivedIntent.putExtra("name", user_name);
                onMessageReceivedIntent.putExtra("isNewMessage", false);
                onMessageReceivedIntent.putExtra("thumb_url", thumb_url);
                onMessageReceivedIntent.putExtra("notification_id", notification_id);


                // The sender's numeric id is both notification id and request code, so each
                // conversation has one notification, replaced by its next message. A non-numeric
                // with_user_id falls back to 10.
                int nId = 10;
                try {
                    nId = Integer.parseInt(with_user_id);
                    AppLog.d("notify Bug" + " ExternalReceiver", "nId " + nId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PendingIntent pendingIntent;
                // Cold start: the stack is city page, then message list, then chat, so Back walks
                // through the messaging screens.
                if (!isAppRunning) {
                    AppLog.d(logTag, "app not running");
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(new Intent(context, EventsCitypage.class));
                    Intent messagesIntent = new Intent(context, MessagePagerActivity.class);
                    messagesIntent.putExtra("user_id", LoginSession.getInstance(context.getApplicationContext()).getUserId());
                    stackBuilder.addNextIntent(messagesIntent);
                    stackBuilder.addNextIntent(onMessageReceivedIntent);
                    pendingIntent = stackBuilder.getPendingIntent(nId, PendingIntent.FLAG_UPDATE_CURRENT);

                } else {
                    AppLog.d(logTag, "app running");
                    // FLAG_CANCEL_CURRENT discards the previous PendingIntent for this
                    // conversation and builds a new one with the newest message extras.
                    pendingIntent = PendingIntent.getActivity(context, nId, onMessageReceivedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }


                NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, commonChannelId);


                // Title is the sender's name and the expanded text the full message; a null bitmap
                // from the thumbnail task leaves the notification without a large icon.
                notiBuilder.setContentTitle(user_name)//title
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setLargeIcon(bitmap).setColor(ContextCompat.getColor(context, R.color.app_theme_navigationbar))
                        .setSmallIcon(R.drawable.logo_noti_w)
                        .setDefaults(5)
                        .setLights(0xFF0000FF, 1000, 300)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);


                nManager.notify(nId, notiBuilder.build());
                AppLog.d(logTag, "notify issued");
            }


        } catch (JSONException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Email of the logged in user, null if it is not available.
     *
     * @param context
     * @return email of the logged in user
     */
    private String getLoginEmail(Context context) {
        // Returns null both when the session has no email and when reading it throws
        // NullPointerException.
        String email = null;
        try {

            email = LoginSession.getInstance(context).getEmail();
        } catch (NullPointerException e) {
            email = null;
        }
        return email;
    }


    /**
     * Syncs with local database
     */
    public void syncUnreadNotifications() {
        // Snapshots the fetched titles before FETCH can rewrite them. ADD stores this mainTitle
        // snapshot, but it stores the subtitle that FETCH builds, not this one.
        lastMainTitle = mainTitle;
        lastSubTitle = subTitle;
        try {

            long fetchStartTime = System.currentTimeMillis();

            // Each task is awaited with get(): FETCH must set the grouping fields before ADD
            // writes the new row from them, and both must finish before the show method that
            // follows reads title, subTitle and currentNotificationId.
            new UnreadNotificationTask(context, "FETCH").execute().get();
            new UnreadNotificationTask(context, "ADD").execute().get();
            long fetchEndTimeDiff = System.currentTimeMillis() - fetchStartTime;
            AppLog.d(logTag, "club task time =" + fetchEndTimeDiff);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            AppLog.d(logTag, "interrupted or execution exception");
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.d(logTag, "shitty exception");
        }
    }


    /**
     * Fetch notification.
     */
    public class NotificationFetchTask extends AsyncTask<String, Void, HashMap<String, String>> {
        /**
         * Opened in doInBackground and used there for the insert calls.
         */
        private CalendarHelper database;
        private Bitmap thumbBitmap;
        /**
         * Shadows the outer isAttending; holds isUserAttending's result and is passed to
         * showFriendJoined.
         */
        private Boolean isAttending = false;
        /**
         * Big picture for custom alerts, loaded at full size from notif_image_url.
         */
        private Bitmap customBitmap;


        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            // Runs off the main thread: network fetch, parsing, database inserts and image
            // downloads all happen here, and only the show call waits for onPostExecute.
            JSONObject reqParams = new JSONObject();
            HashMap<String, String> data = null;
            try {
                BuggyFile bb = new BuggyFile();
                String fetchNotificationEndpoint = bb.composeString(57);
                database = new CalendarHelper(context);
                // The request body is a JSON object whose "id" is the server notification id
                // passed to execute.
                reqParams.put("id", params[0]);
                AppLog.d(logTag, "Value Pairs : " + params[0]);
                JSONObject res = ApiClient.postJson(fetchNotificationEndpoint, reqParams);
                AppLog.d(logTag, "Object is :" + res);
                // If the reply lacks "message", data stays null and onPostExecute's first get
                // throws, which its catch absorbs. A missing title, action or type leaves data
                // partial.
                JSONObject objResponse = res.getJSONObject("message");
                AppLog.d(logTag, "Responce Is : " + objResponse);
                data = new HashMap<>();
                data.put("title", objResponse.getString("title"));
                data.put("action", objResponse.getString("action"));

                // title, mainTitle and subTitle are outer fields written here and read by the show
                // methods; AsyncTask makes doInBackground's writes visible to onPostExecute.
                title = objResponse.getString("title");

                try {
                    // main_title and sub_title are optional and default to empty strings.
                    mainTitle = objResponse.getString("main_title");
                } catch (Exception e) {
                    mainTitle = "";
                }

                try {
                    subTitle = objResponse.getString("sub_title");
                } catch (Exception e) {
                    subTitle = "";
                }

                data.put("type", objResponse.getString("type"));

                // Event-type replies are stored in the local notifications table and parsed as
                // event data. event-created, new-follower and custom-alert are stored below as
                // well; popular-event, version-update and the two curated-list types are not
                // stored.
                if (objResponse.getString("type").equals("event-reminder") ||
                        objResponse.getString("type").equals("photo-shared") ||
                        objResponse.getString("type").equals("event-invite") ||
                        objResponse.getString("type").equals("event-updated") ||
                        objResponse.getString("type").equals("friend-joined") ||
                        objResponse.getString("type").equals("photo-share")) {

                    try {
                        // Stores the reply escaped by DatabaseUtils.sqlEscapeString, which wraps
                        // it in single quotes and doubles inner quotes, with the current Unix time
                        // in seconds; 12,345,678 ms becomes "12345". Insert failures are printed
                        // and parsing continues.
                        this.database.insertNotification(Integer.parseInt(notificationId), "0", Long.toString(System.currentTimeMillis() / 1000), "0", DatabaseUtils.sqlEscapeString(objResponse.toString()), "external");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // putAll layers the parsed fields over title, action and type, so a parsed key
                    // with the same name would overwrite them.
                    data.putAll(parseEventData(objResponse));

                } else if (objResponse.getString("type").equals("popular-event")) {
                    data.putAll(parseLocation(objResponse));

                } else if (objResponse.getString("type").equals("version-update")) {
                    data.putAll(parseVersionUpdate(objResponse));

                } else if (objResponse.getString("type").equals("event-created")) {
                    try {
                        this.database.insertNotification(Integer.parseInt(notificationId), "0", Long.toString(System.currentTimeMillis() / 1000), "0", DatabaseUtils.sqlEscapeString(objResponse.toString()), "external");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.putAll(parseEventDetails(objResponse));

                } else if (objResponse.getString("type").equals("new-follower")) {

                    try {
                        this.database.insertNotification(Integer.parseInt(notificationId), "0", Long.toString(System.currentTimeMillis() / 1000), "0", DatabaseUtils.sqlEscapeString(objResponse.toString()), "external");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.putAll(parseNewFollower(objResponse));
                } else if (objResponse.getString("type").equals("custom-alert")) {

                    try {
                        this.database.insertNotification(Integer.parseInt(notificationId), "0", Long.toString(System.currentTimeMillis() / 1000), "0", DatabaseUtils.sqlEscapeString(objResponse.toString()), "external");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.putAll(parseCustomAlert(objResponse));

                } else if (objResponse.getString("type").equals("curated-list-updated")) {
                    data.putAll(parseCuratedListAlert(objResponse));
                } else if (objResponse.getString("type").equals("your-event-added-to-curated-list")) {
                    data.putAll(parseCuratedListUpdate(objResponse));
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }


            // Second stage: downloads images by type. A url equal to the string "null" or to ""
            // skips the download; any exception here is only logged and leaves the bitmaps null,
            // so the notification still posts with fallback icons.
            try {
                if (data != null) {
                    if (data.containsKey("type")) {
                        if (data.get("type").equals("friend-joined")) {

                            if (!data.get("thumb_url").equals("null") && !data.get("thumb_url").equals("")) {
                                // Friend-joined uses the event thumbnail and also asks the server
                                // whether the user attends the event, which later picks between
                                // Join now and Message.
                                thumbBitmap = loadThumbBitmapSized(data.get("thumb_url"));
                            } else {
                                thumbBitmap = null;
                            }
                            isAttending = isUserAttending(data.get("event_id"));
                            AppLog.d(logTag, "fetch total attending " + isAttending);
                        } else if (data.get("type").equals("new-follower")) {
                            if (!data.get("avatar").equals("null") && !data.get("avatar").equals("")) {
                                // New-follower notifications show the follower's avatar as the
                                // large icon.
                                thumbBitmap = loadThumbBitmapSized(data.get("avatar"));
                            } else {
                                thumbBitmap = null;
                            }
                        } else if (data.get("type").equals("custom-alert")) {
                            if (!data.get("thumb_url").equals("null") && !data.get("thumb_url").equals("")) {
                                thumbBitmap = loadThumbBitmapSized(data.get("thumb_url"));
                            } else {
                                thumbBitmap = null;
                            }

                            // notif_image_url is loaded at full size for the big-picture layout,
                            // while thumbnails go through the 200 by 200 loader.
                            if (!data.get("notif_image_url").equals("") && !data.get("notif_image_url").equals("null") && data.get("notif_image_url") != null) {
                                customBitmap = loadThumbBitmap(data.get("notif_image_url"));
                            } else {
                                customBitmap = null;
                            }
                            // Passes the running state into the map as "true" or "false", so it
                            // reaches the opened activity inside "mData".
                            data.put("isappRunning", String.valueOf(isAppRunning));

                        } else if (data.get("type").equals("event-reminder") || data.get("type").equals("event-updated") || data.get("type").equals("photo-share") || data.get("type").equals("photo-shared") || data.get("type").equals("curated-list-updated") || data.get("type").equals("your-event-added-to-curated-list") || data.get("type").equals("event-created")) {

                            // Remaining event and curated-list types share the same thumbnail
                            // step.
                            if (!data.get("thumb_url").equals("null") && !data.get("thumb_url").equals("")) {
                                thumbBitmap = loadThumbBitmapSized(data.get("thumb_url"));
                            } else {
                                thumbBitmap = null;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                AppLog.d("broadcast reciver ", "fetch notification error " + e.getLocalizedMessage());
            }

            return data;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> data) {
            super.onPostExecute(data);
            try {
                // event-created maps go into eventData and leave data untouched; every other type
                // replaces data. A null map makes this first get throw, and the catch ends
                // processing.
                if (data.get("type").equals("event-created")) {
                    eventData = data;
                    AppLog.d(logTag, "Mdata1 Is : " + String.valueOf(eventData));
                    AppLog.d(logTag, "MData1 Type : " + eventData.containsKey("type") + " " + eventData.get("type"));
                } else {
                    ExternalReceiver.this.data = data;
                    AppLog.d(logTag, "Mdata Is : " + String.valueOf(ExternalReceiver.this.data));
                    AppLog.d(logTag, "MData Type : " + ExternalReceiver.this.data.containsKey("type") + " " + ExternalReceiver.this.data.get("type"));
                }
                // event-created does not assign data, so with data still null from construction it
                // reaches the else branch below.
                if (ExternalReceiver.this.data != null) {
                    if (ExternalReceiver.this.data.containsKey("type")) {
                        // friend-joined, event-reminder, event-updated, photo-share and
                        // photo-shared first sync the unread table, which sets the slot, count and
                        // title fields those show methods read; the other types show straight
                        // away.
                        if (ExternalReceiver.this.data.get("type").equals("friend-joined")) {
                            syncUnreadNotifications();
                            AppLog.d(logTag, "In Condition");
                            createNotificationChannel3(friendJoinedChannelId, ExternalReceiver.friendJoinsEventTitle);
                            showFriendJoined(ExternalReceiver.this.context, isAttending, thumbBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("popular-event")) {
                            // Popular events always post with id 1.
                            showPopularEvent(ExternalReceiver.this.context, 1);
                        } else if (ExternalReceiver.this.data.get("type").equals("version-update")) {
                            showVersionUpdate(ExternalReceiver.this.context, versionUpdateNotificationId);
                        } else if (ExternalReceiver.this.data.get("type").equals("new-follower")) {
                            createNotificationChannel3(newFollowerChannelId, newFollowerTitle);
                            showNewFollower(ExternalReceiver.this.context, thumbBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("custom-alert")) {
                            showOfferUpdate(ExternalReceiver.this.context, customAlertNotificationId, thumbBitmap, customBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("event-reminder")) {
                            syncUnreadNotifications();
                            createNotificationChannel3(eventRemindersChannelId, eventReminderChannelName);
                            showEventReminder(ExternalReceiver.this.context, eventReminderNotificationId, thumbBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("event-updated")) {
                            syncUnreadNotifications();
                            createNotificationChannel3(eventRemindersChannelId, eventReminderChannelName);
                            showEventReminder(ExternalReceiver.this.context, eventReminderNotificationId, thumbBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("photo-share")) {
                            createNotificationChannel3(eventRemindersChannelId, eventReminderChannelName);
                            // Here the channel is created before the sync rather than after; the
                            // sync does not touch channels, so the order has no effect.
                            syncUnreadNotifications();
                            showPhotoShare(ExternalReceiver.this.context, AnalyticsEvent.photoShareNotificationId, thumbBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("photo-shared")) {
                            syncUnreadNotifications();
                            showPhotoShared(ExternalReceiver.this.context, photoSharedNotificationId, thumbBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("curated-list-updated")) {
                            showCuratedList(ExternalReceiver.this.context, curatedListNotificationId, thumbBitmap);
                        } else if (ExternalReceiver.this.data.get("type").equals("your-event-added-to-curated-list")) {
                            showOfferUpdateCuratedList(ExternalReceiver.this.context, yourEventCuratedNotificationId, thumbBitmap);
                        }
                    }
                } else {
                    if (ExternalReceiver.this.eventData != null) {
                        if (ExternalReceiver.this.eventData.containsKey("type")) {
                            if (ExternalReceiver.this.eventData.get("type").equals("event-created")) {
                                AppLog.d(logTag, "In Event Create");
                                // Event-created always posts with id 10, the value showEventUpdate
                                // checks for its alternating tap behaviour.
                                showEventUpdate(ExternalReceiver.this.context, 10, thumbBitmap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.d("broadcast reciver ", "fetch notification error " + e.getLocalizedMessage());
            }
        }


    }

    private boolean isUserAttending(String eventID) {
        String result = "false";

        BuggyFile bb = new BuggyFile();
        String eventAttendeesEndpoint = bb.composeString(11);
        try {
            JSONObject reqValues = new JSONObject();
            reqValues.put("event_id", eventID);
            // Request body: event_id, the signed-in email, possibly null, and explicit "1".
            reqValues.put("email", getLoginEmail(context));
            reqValues.put("explicit", "1");
            JSONObject response = ApiClient.postJson(eventAttendeesEndpoint, reqValues);

            try {
                // If "data" is the literal false the result is "false"; otherwise data.status is
                // read. Only "attending" counts, so {data:{status:"maybe"}} and {data:false} both
                // mean not attending.
                result = response.get("data").toString().equals("false") ? "false" : response.getJSONObject("data").get("status").toString();
            } catch (Exception e) {
                e.printStackTrace();
                result = "false";
            }

            if (result.equals("attending")) {
                // Writes the outer isAttending field and returns it, so a failed request returns
                // whatever that field already holds, false for a new receiver.
                isAttending = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAttending;
    }

    /**
     * Loads the notification image from its url.
     *
     * @param thumbUrl
     * @return the loaded bitmap or null
     */

    private Bitmap loadThumbBitmap(String thumbUrl) {
        Bitmap bitmap = null;

        try {

            // Picasso's get() loads synchronously on the calling thread, which is why this is
            // called from doInBackground. The placeholder and error drawables apply only to view
            // targets; with get() a failed load throws and this returns null.
            bitmap = Picasso.with(context).load(thumbUrl).placeholder(R.drawable.logo_noti_w).error(R.drawable.logo_noti_w).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Loads the notification thumbnail from its url at 200 x 200.
     *
     * @param thumbUrl
     * @return the loaded bitmap or null
     */
    private Bitmap loadThumbBitmapSized(String thumbUrl) {
        Bitmap bitmap = null;

        try {

            // Same as loadThumbBitmap but resized to exactly 200 by 200 pixels; with no centerCrop
            // or centerInside, the aspect ratio is not kept.
            bitmap = Picasso.with(context).load(thumbUrl).placeholder(R.drawable.logo_noti_w).resize(200, 200).error(R.drawable.logo_noti_w).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Writes one chat message to the local database on a background thread; errors are printed and
     * dropped.
     */
    public class ChatMessageSaveTask extends AsyncTask<Void, Void, Void> {
        CalendarHelper database;
        ChatMessage chatMessage;

        public ChatMessageSaveTask(CalendarHelper database, ChatMessage chatMessage) {
            this.database = database;
            this.chatMessage = chatMessage;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                database.saveChatMessage(this.chatMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Runs one of two steps on the unread-notification table, chosen by action: FETCH reads the
     * newest unread row and decides grouping, ADD writes a row for the current notification. Both
     * read and write outer fields directly, so FETCH must finish before ADD, which
     * syncUnreadNotifications ensures with get().
     */
    public class UnreadNotificationTask extends AsyncTask<Void, Void, ArrayList<UnreadNotification>> {
        private Context context;
        private String action;


        public UnreadNotificationTask(Context context, String action) {
            this.context = context;
            this.action = action;
            AppLog.d(logTag, "----------------club task start----------------------");
        }

        @Override
        protected ArrayList<UnreadNotification> doInBackground(Void... params) {
            CalendarHelper database = new CalendarHelper(this.context);
            ArrayList<UnreadNotification> dbNotificationList = null;

            String recentSubTitle = "";
            String recentNotificationType = "";
            String recentEventId = "";
            String recentOrgName = "";
            AppLog.d(logTag, "performing " + this.action);
            // Any other action string falls to default, does nothing and returns null.
            switch (this.action) {
                case "FETCH":
                    try {
                        dbNotificationList = database.getUnreadNotifications();
                        // Sorted by UnreadNotification's natural order; the code then treats
                        // element 0 as the row to group with.
                        Collections.sort(dbNotificationList);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                        AppLog.e(logTag, "fetch unread notification sqlite exception");
                    }

                    // A failed query leaves the list null, which is handled like an empty table.
                    int resultSize = (dbNotificationList != null) ? dbNotificationList.size() : 0;
                    if (resultSize > 0) {
                        AppLog.d(logTag, "result size > 0");
                        UnreadNotification recentNotif = dbNotificationList.get(0);
                        // recentCount, notificationCount and lastNotificationId continue from that
                        // row, so counts accumulate across successive notifications.
                        recentCount = recentNotif.getRecentCount();
                        AppLog.d(logTag, "recent count " + recentNotif.getRecentCount());
                        notificationCount = recentNotif.getSubCount();
                        AppLog.d(logTag, "last sub count " + notificationCount + " , id = " + recentNotif.getId());
                        lastNotificationId = recentNotif.getIssueId();
                        AppLog.d(logTag, "recent notify issue id " + lastNotificationId);
                        recentNotificationType = recentNotif.getType();
                        AppLog.d(logTag, "recent notify type " + recentNotificationType);
                        recentSubTitle = recentNotif.getUserName();
                        AppLog.d(logTag, "recent notify type " + recentNotificationType);
                        recentOrgName = recentNotif.getOrganizerName();
                        AppLog.d(logTag, "recent notify organizer name " + recentOrgName);

                        recentEventId = recentNotif.getEventId();
                        AppLog.d(logTag, "recent notify event id " + recentEventId);

                        // With unread rows, the displayed subtitle becomes the built one; with
                        // none, only the stored copy is built and the displayed subtitle stays as
                        // fetched.
                        subTitle = buildSubtitle();
                        lastSubTitle = subTitle;

                        // boldText prefers user_name, then organizer_name, then eventname; with
                        // none of them it keeps its previous value.
                        if (data.containsKey("user_name")) {
                            boldText = data.get("user_name");
                        } else if (data.containsKey("organizer_name")) {
                            boldText = data.get("organizer_name");
                        } else if (data.containsKey("eventname")) {
                            boldText = data.get("eventname");
                        }
                        AppLog.d(logTag, "current decided bold key is " + boldText);

                        AppLog.d(logTag, "adding recent subtitle to subtitle list " + subTitle);

                        for (int i = 0; i < dbNotificationList.size(); i++) {
                            String ustring = dbNotificationList.get(i).getSubTitle();
                            AppLog.d(logTag, "adding to subtitlelist " + ustring);
                        }

                    } else {
                        AppLog.d(logTag, "ulist size 0");
                        lastSubTitle = buildSubtitle();

                        if (data.containsKey("user_name")) {
                            boldText = data.get("user_name");
                        } else if (data.containsKey("organizer_name")) {
                            boldText = data.get("organizer_name");
                        } else if (data.containsKey("eventname")) {
                            boldText = data.get("eventname");
                        }
                    }

                    // Slot ids carry the previous state: 70 is the starting value and opens slot
                    // 71, 71 may group or move on to 72, and 72 stays 72.
                    if (lastNotificationId == 70) {//none is issued this time
                        AppLog.d(logTag, "last notification id = none");
                        currentNotificationId = 71;
                        // Takes the count from 0 to 1 for a fresh chain, or adds one to the
                        // fetched row's sub count.
                        notificationCount++;

                    } else if (lastNotificationId == 71) {
                        AppLog.d(logTag, "last notification id = single");

                        // Two friend-joined notifications group only for the same event_id; they
                        // share slot 71 and the subtitle merges the friends' names.
                        if (recentNotificationType.equals("friend-joined") && getNotificationType().equals("friend-joined")) {
                            if (recentEventId.equals(data.get("event_id"))) {
                                isSubGrouped = true;
                                // Uses the first word of each name: previous "Ann B" and current
                                // "Cal D" with count 1 give "Ann and Cal join an event"; with
                                // count 3 the text becomes "Cal D and 3 others join an event".
                                String field1 = recentSubTitle.split(" ")[0];
                                String field2 = data.get("user_name").split(" ")[0];
                                if (notificationCount == 1) {
                                    subTitle = field1 + " and " + field2 + " join an event";
                                } else {
                                    subTitle = data.get("user_name") + " and " + notificationCount + " others join an event";
                                }
                                currentNotificationId = 71;
                                notificationCount++;
                            } else {
                                // A different event moves to slot 72 with the event name as title.
                                currentNotificationId = 72;
                                mainTitle = data.get("eventname");
                                title = mainTitle;
                            }
                        } else if (recentNotificationType.equals("new-follower") && getNotificationType().equals("new-follower")) {
                            // New followers always group: a fetched sub count of 2 gives the title
                            // "You have 3 new followers".
                            isSubGrouped = true;
                            title = "You have " + (notificationCount + 1) + " new followers";
                            currentNotificationId = 71;
                            notificationCount++;
                        } else if (recentNotificationType.equals("event-created") && getNotificationType().equals("event-created")) {
                            // Event-created notifications group only when the organizer matches;
                            // the title starts with a space and ends with the organizer's name.
                            if (recentOrgName.equals(data.get("organizer_name"))) {
                                isSubGrouped = true;
                                mainTitle = " New events created by " + recentOrgName;
                                currentNotificationId = 71;
                                notificationCount++;
                            } else {
                                currentNotificationId = 72;
                                mainTitle = data.get("eventname");
                                title = mainTitle;
                            }
                        } else {
                            // Any other pairing of types leaves the group and moves to slot 72.
                            currentNotificationId = 72;
                            mainTitle = data.get("eventname");
                            title = mainTitle;
                        }
                    } else if (lastNotificationId == 72) {

                        // Once the newest row is in slot 72, nothing groups again while it stays
                        // newest; each new notification keeps slot 72 with its event name as
                        // title.
                        currentNotificationId = 72;
                        mainTitle = data.get("eventname");
                        title = mainTitle;
                    }
                    // Grows by one per fetched notification and is stored by ADD.
                    recentCount += 1;
                    break;
                case "ADD":
                    AppLog.d(logTag, "performing add task");
                    UnreadNotification notif = new UnreadNotification();
                    // A non-numeric id throws NumberFormatException; get() rethrows it wrapped in
                    // ExecutionException, which syncUnreadNotifications catches.
                    notif.setNotificationId(Integer.parseInt(notificationId));
                    notif.setEventId(data.get("event_id"));
                    notif.setType(getNotificationType());
                    if (data.containsKey("user_name")) {
                        notif.setUserName(data.get("user_name"));
                    }
                    if (data.containsKey("organizer_name")) {
                        notif.setOrganizerName(data.get("organizer_name"));
                    }
                    // Stores the main title captured before FETCH, the subtitle FETCH built, and
                    // the slot and counts FETCH decided.
                    notif.setMainTitle(lastMainTitle);
                    notif.setSubTitle(lastSubTitle);
                    notif.setRecentCount(recentCount);
                    notif.setIssueId(currentNotificationId);
                    notif.setSubCount(notificationCount);
                    notif.setBoldText(boldText);
                    try {

                        database.addUnreadNotification(notif);
                    } catch (SQLiteException e) {
                        AppLog.d(logTag, "sqlite exception add unread notification");
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }

            AppLog.d(logTag, "---------------club task end-----------------");
            return dbNotificationList;
        }
    }


    /**
     * Derives a finer type from data: event-created without organizer_name counts as
     * friend-joined, and new-follower with is_join "1" counts as friend-joined-ae. Returns the
     * string "null" when data has no type key.
     */
    private String getNotificationType() {
        String nType = "null";

        if (data.containsKey("type")) {
            nType = data.get("type");

            if (nType.equals("event-created")) {
                if (!data.containsKey("organizer_name")) {
                    nType = "friend-joined";
                }
            } else if (nType.equals("new-follower")) {
                // Only "1" switches the type; any other is_join value keeps new-follower.
                if (data.get("is_join").equals("1")) {
                    nType = "friend-joined-ae";
                }
            }
        }
        return nType;
    }


    /**
     * Build subtitle when it is available
     *
     * @return subtitle of notification
     */
    public String buildSubtitle() {
        // Starts from the subTitle field; this local shadows it, and the field itself is not
        // changed here.
        String subTitle = this.subTitle;
        // Photo-share and event-reminder maps with an event name prefix the main title: main "Jazz
        // Night" with sub "starts at 8" gives "Jazz Night - starts at 8". friend-joined-ae uses
        // the main title alone, and friend-joined with an event name appends it: "Sam joined" with
        // event "Jazz Night" gives "Sam joined - Jazz Night". Other types keep the fetched
        // subtitle.
        if ((data.get("type").equals("photo-share") && data.containsKey("eventname")) || (data.get("type").equals("event-reminder") && data.containsKey("eventname"))) {
            subTitle = mainTitle + " - " + this.subTitle;
        } else if (getNotificationType().equals("friend-joined-ae")) {
            subTitle = mainTitle;
        } else if (getNotificationType().equals("friend-joined") && data.containsKey("eventname")) {
            subTitle = this.subTitle + " - " + data.get("eventname");
        }
        return subTitle;
    }

}
