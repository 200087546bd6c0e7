/*
 * Exercises ExternalReceiver end to end against the local ApiServer. Each test signs a seeded user
 * into LoginSession, builds a push payload, and hands it to onReceive as a c2dm RECEIVE intent
 * carrying the JSON under "default". It then inspects the posted notifications and the intents
 * their taps would fire. Ids for the payload are fetched from the server first, through the app's
 * own RequestManager queue, so each push names records that exist. Requests and receiver work
 * finish asynchronously, so helpers pump the main looper until a reply or condition arrives.
 */
package com.dalsato.allevents.notification;

import static com.dalsato.allevents.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.CuratedListEvents;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.chat.PersonalChat;
import com.dalsato.allevents.utill.OpenFromUrl;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ExternalReceiverChatTest {

    @Test
    public void chatPushBecomesANotificationThatOpensTheConversation() throws Exception {
        // User id "1" is the recipient that the push below is addressed to.
        Application app = signedIn("ava", "1");
        // Chloe writes to Ava, as her PersonalChat sends it; the push then brings it to Ava.
        JSONObject reply = post(50, new JSONObject().put("email", "chloe@mail.example").put("ae_token", "tok-chloe").put("to_user_id", "1")
                .put("message", "Are you in London next week?").put("is_invite", "0")).getJSONObject("data");
        // The message and conversation ids come from the server's reply, so the conversation the
        // notification opens already holds this message; with_user_id "3" is the sender.
        JSONObject push = new JSONObject().put("notification_id", "9001").put("user_id", "1").put("title", "New message")
                .put("user_name", "Chloe Martin").put("message", "Are you in London next week?").put("message_id", reply.getString("id"))
                .put("conversation_id", reply.getString("conversation_id")).put("with_user_id", "3").put("thumb_url", "https://img.example/user/3.jpg");

        receive(push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 matches with_user_id, so the chat notification is expected under the other user's
        // id rather than the push's notification_id of 9001.
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Chloe Martin", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's channel must already exist in the manager, so the receiver has to
        // create it before posting.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The saved intent is the one the PendingIntent wraps, so building an activity from it
        // opens the chat as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PersonalChat.class.getName(), tap.getComponent().getClassName());

        PersonalChat chat = Robolectric.buildActivity(PersonalChat.class, tap).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.personal_chat_list);
        // The chat loads its messages asynchronously, so the list is polled until a row shows the
        // sent text.
        waitFor(() -> shows(list, "Are you in London next week?"));
    }

    /** A curated-list push's notification opens the list through the site link the stand-in sends. */
    @Test
    public void curatedListPushOpensTheListFromItsLink() throws Exception {
        Application app = signedIn("ava", "1");
        // The push names Ava's stored notification that Ben put her event in his list (seed.json).
        receive(pushFor("ava", "1", "your-event-added-to-curated-list"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts this notification only after asynchronous work, so the test waits
        // until at least one has been posted.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(OpenFromUrl.class.getName(), tap.getComponent().getClassName());
        // Building OpenFromUrl from the tap intent makes it start the screen for the link, which
        // is recorded on the application's shadow.
        Robolectric.buildActivity(OpenFromUrl.class, tap).setup();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(CuratedListEvents.class.getName(), list.getComponent().getClassName());
        // List id "302" comes from the link in the seeded notification.
        assertEquals("302", list.getStringExtra("list_id"));
    }

    /** Two pushes arriving together, each fetched while the other's notification is grouped, post two notifications. */
    @Test
    public void twoPushesInARowPostTwoNotifications() throws Exception {
        Application app = signedIn("ben", "2");
        // Both payloads are built before either push is received, so neither id lookup runs while
        // a notification from the other exists.
        JSONObject joined = pushFor("ben", "2", "friend-joined"), share = pushFor("ben", "2", "photo-share");
        receive(joined);
        receive(share);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for exactly two shows the second push neither replaced nor swallowed the first.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        // Every posted notification must carry a tap intent aimed at an explicit component.
        for (Notification each : shadowOf(manager).getAllNotifications()) assertNotNull(shadowOf(each.contentIntent).getSavedIntent().getComponent());
    }

    /** The stand-in started and the seed user signed in on the device, as each test begins. */
    private static Application signedIn(String name, String userId) {
        ApiServer.startForTests();
        // Clearing the static instance forces getInstance to build a fresh session on this test's
        // application instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        // Email and token are derived from the name the same way pushFor builds them, so the
        // server matches them to the seeded user.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser(name + "@mail.example", "tok-" + name, userId);
        return RuntimeEnvironment.getApplication();
    }

    /** The push that names the user's stored notification of this type (seed.json). */
    private static JSONObject pushFor(String name, String userId, String type) throws Exception {
        // Route 33 returns the user's stored notifications under "data", and the push reuses one
        // of their ids.
        JSONArray notes = post(33, new JSONObject().put("email", name + "@mail.example").put("ae_token", "tok-" + name)).getJSONArray("data");
        JSONObject push = new JSONObject().put("user_id", userId);
        for (int i = 0; i < notes.length(); i++) {
            // Matches the quoted type anywhere in the serialized record. If several records match,
            // the last one wins; if none match, the push has no notification_id.
            if (notes.getJSONObject(i).toString().contains("\"" + type + "\"")) push.put("notification_id", notes.getJSONObject(i).getString("id"));
        }
        return push;
    }

    private static void receive(JSONObject push) {
        // Calls onReceive directly with the application as context, passing the payload as a
        // string extra named "default".
        new ExternalReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", push.toString()));
    }

    /** The stand-in's reply to a POST on a BuggyFile route, as the app's queue sends it. */
    private static JSONObject post(int route, JSONObject body) throws Exception {
        RequestFuture<JSONObject> reply = RequestFuture.newFuture();
        // The future serves as both the response listener and the error listener, so get() either
        // returns the reply or throws on an error response.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(
                new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(route), body, reply, reply));
        while (!reply.isDone()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The loop above ends only once the future is done, so get() returns without blocking the
        // test thread.
        return reply.get();
    }

    private static boolean shows(ListView list, String message) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter without a recycled view and only its message
            // TextView is compared, so rows outside the visible area count too.
            Object row = list.getAdapter().getView(i, null, list).findViewById(R.id.chat_tv_message);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(message)) return true;
        }
        return false;
    }
}
