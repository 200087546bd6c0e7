/*
 * Drives the curated list screens against ApiServer with a saved login. One test creates, renames
 * and deletes a list on CuratedListForEvents and reads the row titles after each step. The other
 * adds an event to a list on CuratedList, then reopens the screen to see that list marked. The
 * helpers open screens, read titles, fill the name dialog, tap action-mode items and pump the main
 * looper, because saves and loads finish on network threads.
 */
package com.dalsato.allevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CuratedListsTest {

    /**
     * Runs before each test: it starts the server and saves a logged-in session for user id 1,
     * whose lists start as Weekend music alone.
     */
    @Before
    public void login() throws Exception {
        ApiServer.startForTests();
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");
    }

    @Test
    public void myListsAreCreatedRenamedAndDeleted() throws Exception {
        Activity lists = open(CuratedListForEvents.class, new Intent().putExtra("user_id", "1"));
        assertEquals("[Weekend music]", titles(lists).toString());

        // The create item opens the name dialog, which enterName fills and confirms; the new list
        // is added after the existing one.
        shadowOf(lists).clickMenuItem(R.id.top_bar_create);
        enterName("Rooftops");
        assertEquals("[Weekend music, Rooftops]", titles(lists).toString());

        // A long press on the second row, the new list, starts the action mode; the idle lets it
        // open before its menu is used.
        rows(lists).getChildAt(1).performLongClick();
        idle(1);
        action(lists, R.id.action_rename);
        enterName("Rooftop nights");
        assertEquals("[Weekend music, Rooftop nights]", titles(lists).toString());

        rows(lists).getChildAt(1).performLongClick();
        idle(1);
        action(lists, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two simulated seconds cover the delete call and the reload that follows it.
        idle(2);
        // A fresh screen, opened without user_id, still lists only the seed list, so the delete
        // was made on the server and not only in the shown rows.
        assertEquals("[Weekend music]", titles(open(CuratedListForEvents.class, new Intent())).toString());
    }

    @Test
    public void anEventIsAddedToAList() throws Exception {
        Intent intent = new Intent().putExtra("eventid", "1003").putExtra("organizerid", "201");
        Activity add = open(CuratedList.class, intent);
        ListView rows = rows(add);
        // A tap on the second row adds event 1003 to Weekend music, which the toast text confirms.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        idle(2);
        assertEquals("Added to Weekend music", ShadowToast.getTextOfLatestToast());

        // A new screen for the same event marks the list that now holds it by showing its
        // arrow_done view.
        ListView again = rows(open(CuratedList.class, intent));
        assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.arrow_done).getVisibility());
    }

    /** A tap on an item of the action mode that a long press on a row opened. */
    private static void action(Activity lists, int item) {
        // The action mode is not reachable through the views, so it is read from the activity's
        // actionMode field; this name must match that field.
        ActionMode mode = ReflectionHelpers.getField(lists, "actionMode");
        mode.getMenu().performIdentifierAction(item, 0);
    }

    private void enterName(String name) throws Exception {
        // Takes the latest shown dialog, so it must run right after the step that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_list_name_text)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Thirty rounds give the looper three simulated seconds.
        idle(3); // the save, then the app's own 300 ms and 1500 ms delays before the reload
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setup runs create, start and resume; the two seconds of idling that follow let the first
        // list load arrive.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(2);
        return activity;
    }

    private static ListView rows(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_curated_listview);
    }

    /**
     * Rows without a curated_list view are skipped, and only rows laid out as children are read.
     */
    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListView rows = rows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.curated_list);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Each round moves the paused main looper's clock by 100 ms, then sleeps 20 ms of real time so
     * network threads can post results. Ten rounds make one simulated second; idle(2), for
     * example, runs twenty rounds.
     */
    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
