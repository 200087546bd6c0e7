/*
 * Exercises the chat screens against the server started by ApiServer.startForTests. The tests
 * cover opening a room and sending into it, and opening a room from a chat push through
 * SplashTransparent. They also cover starting a room with a picked user and removing a
 * participant. Every screen is built through open, which stops Volley's shared request queue while
 * the activity is set up, so replies are held until the screen and its menu exist. The private
 * text helper renders every adapter row of a ListView, not just the laid-out ones, so waits and
 * assertions see the whole list. Each test starts from the login saved in login().
 */
package com.dalsato.allevents.activities;

import static com.dalsato.allevents.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    @Before
    public void login() {
        // Runs before every test: starts the server, clears the cached session and saves Ava (id
        // "1", token "tok-ava") as logged in, so every screen below acts as her.
        ApiServer.startForTests();
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");
    }

    @Test
    public void messageSentInARoomIsListedThereAndInTheInbox() throws Exception {
        // As the inbox row (RoomsAdapter) opens the event room.
        ChatviewNewActivity chat = open(ChatviewNewActivity.class, new Intent().putExtra("room_id", "401").putExtra("room_name", "Jazz on the Pier"));
        final ListView list = (ListView) chat.findViewById(R.id.list_conversation);
        // The room counts as loaded once its adapter holds its two existing messages; only then is
        // a new one sent.
        waitFor(() -> list.getAdapter().getCount() == 2);
        send(chat, "Doors open at 6");
        // Both parts must hold at once: the text is listed and no row still reads "Sending", so
        // the wait ends only after the pending row has been replaced.
        waitFor(() -> text(list).contains("Doors open at 6") && !text(list).contains("Sending"));

        // The inbox row shows the last message after the sender's display name, as "Ava Stone:
        // Doors open at 6".
        assertTrue(text(inbox()).contains("Ava Stone: Doors open at 6"));
    }

    @Test
    public void tappedChatPushOpensItsRoom() throws Exception {
        // The extras mirror a tapped chat notification: type "NEWMESSAGE", room "402" and an empty
        // message_id.
        Robolectric.buildActivity(com.dalsato.allevents.SplashTransparent.class, new Intent().putExtra("type", "NEWMESSAGE")
                .putExtra("room_id", "402").putExtra("message_id", "")).setup();
        // The intent SplashTransparent starts is reused to open the room, so the check covers
        // where the push leads and not only the room screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChatviewNewActivity chat = open(ChatviewNewActivity.class, started);
        final ListView list = (ListView) chat.findViewById(R.id.list_conversation);
        waitFor(() -> text(list).contains("Hi Ava, are you in London next week?"));
    }

    @Test
    public void firstMessageToAPickedUserCreatesTheRoom() throws Exception {
        NewChatRoomActivity picker = open(NewChatRoomActivity.class, new Intent());
        final ListView users = (ListView) picker.findViewById(R.id.chat_atl_list);
        waitFor(() -> text(users).contains("Ben Okafor"));
        // Scans adapter rows rather than laid-out children, so Ben is found even if his row is off
        // screen. With no match nothing is clicked, the next started intent is null, and open then
        // fails on it.
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (text(users.getAdapter().getView(i, null, users)).contains("Ben Okafor")) users.performItemClick(null, i, i);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChatviewNewActivity chat = open(ChatviewNewActivity.class, started);
        // Waits until the screen's private roomId field, read by reflection, is set, and only then
        // sends.
        waitFor(() -> ReflectionHelpers.getField(chat, "roomId") != null);
        send(chat, "Hi Ben, coming to the gig?");
        final ListView list = (ListView) chat.findViewById(R.id.list_conversation);
        waitFor(() -> text(list).contains("Hi Ben, coming to the gig?") && !text(list).contains("Sending"));

        assertTrue(text(inbox()).contains("Ava Stone: Hi Ben, coming to the gig?"));
    }

    @Test
    public void newRoomWhoseFirstReplyComesBeforeItsMenuStillCarriesTheFirstMessage() throws Exception {
        // As the picker opens it for Ben; the load's reply arrives while the screen's menu is not made yet.
        ActivityController<ChatviewNewActivity> chat = Robolectric.buildActivity(ChatviewNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatviewNewActivity.class).putExtra("with_user_id", "2").putExtra("is_new_room_create", true).putExtra("chat_type", "user")).create();
        // The controller is only created, so whatever sets roomId is handled before onStart,
        // onResume and the options menu; the wait ends once that field is non-null.
        waitFor(() -> ReflectionHelpers.getField(chat.get(), "roomId") != null);
        // The screen is carried through start, resume and visible only after roomId is set,
        // matching the order named in the test.
        chat.start().resume().visible();
        send(chat.get(), "Hi Ben, first one here");
        final ListView list = (ListView) chat.get().findViewById(R.id.list_conversation);
        waitFor(() -> text(list).contains("Hi Ben, first one here") && !text(list).contains("Sending"));

        assertTrue(text(inbox()).contains("Ava Stone: Hi Ben, first one here"));
    }

    @Test
    public void removedParticipantLeavesTheList() throws Exception {
        ChatParticipentsActivity people = open(ChatParticipentsActivity.class, new Intent().putExtra("room_id", "401"));
        final ListView list = (ListView) people.findViewById(R.id.list_chat_users);
        // A child count of 2 means both participants' rows are laid out, which the loop below
        // needs because it clicks a real row's remove button.
        waitFor(() -> text(list).contains("Ben Okafor") && list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains("Ben Okafor")) list.getChildAt(i).findViewById(R.id.participant_btn_remove).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation dialog's positive button is clicked, this waits until no rendered
        // row of the first screen mentions Ben.
        waitFor(() -> !text(list).contains("Ben Okafor"));

        // A second screen loads the participants again, so Ben's absence there shows the removal
        // reached the server. Waiting for Ava first means the check runs on a loaded list, not an
        // empty one.
        ChatParticipentsActivity again = open(ChatParticipentsActivity.class, new Intent().putExtra("room_id", "401"));
        waitFor(() -> text(again.findViewById(R.id.list_chat_users)).contains("Ava Stone"));
        assertEquals(false, text(again.findViewById(R.id.list_chat_users)).contains("Ben Okafor"));
    }

    /**
     * Types into the comment box and clicks send without waiting; callers wait for the result
     * themselves.
     */
    private static void send(ChatviewNewActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.edt_comment_chat_room)).setText(message);
        chat.findViewById(R.id.comment_iv_box_root_send).performClick();
    }

    /**
     * Opens the room list and waits until any text starts a line with "Ava Stone:". Callers still
     * check the specific message, since this wait accepts any of her lines.
     */
    private static View inbox() throws Exception {
        ChatRoomListActivity rooms = open(ChatRoomListActivity.class, new Intent());
        final View root = rooms.findViewById(android.R.id.content);
        waitFor(() -> text(root).contains("Ava Stone:"));
        return root;
    }

    /**
     * Opens a screen as a device does: the stand-in answers within the same millisecond, so its
     * replies are held until the screen is up and its menu made, as they are on a phone.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // RequestManager hands out the app's shared Volley queue; stopping it keeps requests made
        // during setup waiting instead of sending them.
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        // setup runs create, start, resume and visible. Requests the screen makes in those steps
        // stay queued.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Idling the main looper for one virtual second lets posted work run, including the menu's
        // creation, before any reply can arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restarting the queue sends the held requests; callers then use waitFor for their
        // replies.
        queue.start();
        return activity;
    }

    /**
     * Differs from Screens.text only for a ListView: each adapter row is rendered with getView and
     * ends with a newline. A room with two messages thus yields two lines, even if only one row is
     * laid out.
     */
    private static String text(View view) {
        if (view instanceof ListView) {
            StringBuilder rows = new StringBuilder();
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(text(list.getAdapter().getView(i, null, list))).append('\n');
            return rows.toString();
        }
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
