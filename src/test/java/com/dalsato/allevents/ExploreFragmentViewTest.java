/*
 * Saves a login, opens EventsCitypage against ApiServer and scrolls the explore RecyclerView to
 * its end three times, so each lazily loaded section is added. Then, for three sections, the test
 * finds the header by its title, taps it, checks the event or organizer names that the section's
 * row shows and checks which screen the tap started. open and names walk the adapter positions and
 * the view tree to do this.
 */
package com.dalsato.allevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.list.EventsNearby;
import com.dalsato.allevents.start.AppStart;
import com.dalsato.allevents.user.NetworkingSliderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiServer;

/** Explore shows the stand-in's nearby, trending and (signed in) friends sections, and their headers open their screens. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nearbyTrendingAndFriendsSectionsOpenTheirScreens() throws Exception {
        ApiServer.startForTests();
        // The friends section is only expected with a login saved before the page is built.
        LoginSession.getInstance(app).saveUser("ava@mail.example", "tok-ava", "1");
        EventsCitypage page = Robolectric.buildActivity(EventsCitypage.class).setup().get();
        RecyclerView explore = page.findViewById(R.id.recycler_view);
        for (int end = 0; end < 3; end++) { // each end of the list reached loads one more row: organizers, then people
            // Settling first lets the pending load bind its rows before the scroll to the last
            // position asks for the next one.
            new AppStart().settle(page);
            explore.scrollToPosition(explore.getAdapter().getItemCount() - 1);
        }
        // New York's events closest to the city's centre, and those people attend (seed.json).
        assertTrue(open(explore, "Nearby").contains("|Jazz on the Pier|Indie Night Live|"));
        // getNextStartedActivity also takes the intent off the queue, so each later check sees
        // only the screen its own tap started.
        assertEquals(EventsNearby.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String trending = open(explore, "Trending");
        // Trending shows one of the nearby events but not the other.
        assertTrue(trending.contains("|Jazz on the Pier|") && !trending.contains("Indie Night Live"));
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        // Class name and the type extra are compared as one string, so a failure shows both.
        assertEquals(TrendingEvents.class.getName() + " trending", started.getComponent().getClassName() + " " + started.getStringExtra("type"));
        assertTrue(open(explore, "Make New Friends").contains("|Chloe Martin|"));
        assertEquals(NetworkingSliderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolls to the section with this title, taps its header and returns the names it shows. */
    private static String open(RecyclerView explore, String title) {
        // Each position is scrolled to and the looper idled, so its holder is laid out before it
        // is read.
        for (int p = 0; p < explore.getAdapter().getItemCount(); p++) {
            explore.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View row = explore.findViewHolderForAdapterPosition(p).itemView;
            // Event sections carry txt_top_barcategory and the people section txt_top_barnetwork;
            // rows with neither are passed over.
            TextView header = row.findViewById(R.id.txt_top_barcategory) != null ? row.findViewById(R.id.txt_top_barcategory) : row.findViewById(R.id.txt_top_barnetwork);
            if (header != null && title.contentEquals(header.getText())) {
                ((View) header.getParent()).performClick();
                // Starting from "|" makes the result read like |A|B|, which is the form the
                // assertions match.
                return names(row, new StringBuilder("|")).toString();
            }
        }
        // Reached when no row has a header with exactly this title.
        throw new AssertionError("no section " + title);
    }

    /**
     * Pre-order walk that appends the text of each event_name or org_name view and then '|'. For
     * example, a row holding two events, with out starting as "|", gives |First|Second|.
     */
    private static StringBuilder names(View v, StringBuilder out) {
        if (v.getId() == R.id.event_name || v.getId() == R.id.org_name) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) names(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
