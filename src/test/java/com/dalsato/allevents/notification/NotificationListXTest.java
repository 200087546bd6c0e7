/*
 * Opens NotificationListX for a signed-in seeded user against the local ApiServer and finds rows
 * by their title text. The first test checks an unread row's background colour, taps the row, and
 * expects EventDetailSinglePage to start. It then reopens the screen and expects the same row to
 * be white, so the read mark must reach the server. The second test taps a curated-list row and
 * follows the started intent through OpenFromUrl to CuratedListEvents with list id 302.
 */
package com.dalsato.allevents.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helpers.EventDetailSinglePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationListXTest {

    @Test
    public void listsNotificationsAndATapMarksOneRead() throws Exception {
        ApiServer.startForTests();
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");
        // The unread colour is resolved from the app's resources, so the check follows whatever
        // that resource defines.
        int unread = RuntimeEnvironment.getApplication().getColor(R.color.notification_unread);

        ListView list = open();
        View reminder = row(list, "Starts today");
        // The row background must be a plain ColorDrawable; any other drawable makes the cast
        // throw.
        assertEquals(unread, ((ColorDrawable) reminder.getBackground()).getColor());
        // performItemClick runs the list's item click listener with the row's position, as a tap
        // would.
        list.performItemClick(reminder, list.getPositionForView(reminder), 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailSinglePage.class.getName(), opened.getComponent().getClassName());
        // Lets the mark-read request finish before the screen is opened again.
        idle();

        // Opened again, the server's list shows it read.
        assertEquals(0xffffffff, ((ColorDrawable) row(open(), "Starts today").getBackground()).getColor());
    }

    @Test
    public void curatedListRowOpensTheListThroughItsLink() throws Exception {
        ApiServer.startForTests();
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");
        ListView list = open();
        View added = row(list, "Added to a list");
        list.performItemClick(added, list.getPositionForView(added), 0);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first started intent is the row's link. Building OpenFromUrl from it lets that
        // screen start the list, which the next getNextStartedActivity picks up.
        Robolectric.buildActivity(com.dalsato.allevents.utill.OpenFromUrl.class, link).setup();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.dalsato.allevents.CuratedListEvents.class.getName(), opened.getComponent().getClassName());
        assertEquals("302", opened.getStringExtra("list_id"));
    }

    private static ListView open() throws InterruptedException {
        // Each call builds a new activity, so a second open reloads the list from the server.
        ListView list = (ListView) Robolectric.buildActivity(NotificationListX.class).setup().get().findViewById(R.id.notif_list);
        idle();
        return list;
    }

    private static View row(ListView list, String title) {
        // Only attached children are searched, so a title whose row was never laid out ends in the
        // "no row" error.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.notif_txt_title);
            // contentEquals compares the title string against the TextView's CharSequence
            // directly.
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static void idle() throws InterruptedException {
        // Forty rounds of 100 ms looper time plus a 20 ms real sleep give worker threads real time
        // to reply: about 0.8 s of wall time and 4 s of looper time in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
