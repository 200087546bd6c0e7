/*
 * Covers the Follow button on TopOrganizers. With a saved city but no login, a tap brings up a
 * dialog. After Ava's login is saved and the screen rebuilt, the same tap turns the label to
 * "Following" with no dialog. A FollowTask for the same organizer then reports true. Every step
 * ends with idle, which pumps the main looper 60 times with 25 ms sleeps so server replies can
 * land.
 */
package com.dalsato.allevents.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.TopOrganizers;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.organizer.Organizer;
import com.dalsato.allevents.utill.LocationPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrganizerListAdapterTest {

    /**
     * Boxed, so null means no result yet; the final assertion needs exactly Boolean.TRUE.
     */
    private Boolean following;

    @Test
    public void followFromTopOrganizersNeedsLoginThenReachesServer() throws Exception {
        ApiServer.startForTests();
        // The saved location is New York, with its coordinates, state code and country.
        new LocationPrefs(RuntimeEnvironment.getApplication()).saveCity("New York", "New York", "40.71", "-74.0", "NY", "United States");

        // Without a login the tap asks for one.
        Activity screen = Robolectric.buildActivity(TopOrganizers.class).setup().get();
        idle();
        tapFollow(screen, 2);
        // Any dialog passes here; its content is not checked.
        assertNotNull(ShadowDialog.getLatestDialog());

        // Logged in, the same tap follows Bay Founders on the server.
        LoginSession.getInstance(screen).saveUser("ava@mail.example", "tok-ava", "1");
        // Clears recorded dialogs so the later assertNull sees only what the second screen shows.
        ShadowDialog.reset();
        screen = Robolectric.buildActivity(TopOrganizers.class).setup().get();
        idle();
        Organizer organizer = tapFollow(screen, 2);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Following", followText(screen, 2));
        // The task gets 0, Ava's email, "organizer_with_id" and the tapped organizer's id;
        // onResult stores the outcome for the assertion below, and onComplete does nothing.
        new FollowTask(screen, 0, "ava@mail.example", "organizer_with_id", organizer.getId(), new FollowCallback() {
            @Override
            public void onResult(boolean result) {
                following = result;
            }

            @Override
            public void onComplete() {
            }
        }).execute();
        idle();
        assertEquals(Boolean.TRUE, following);
    }

    /**
     * Checks that the row reads "Follow", clicks its button and returns the organizer at that
     * position.
     */
    private Organizer tapFollow(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.toporganizers_listview);
        assertEquals("Follow", followText(screen, position));
        // getView with a null convertView inflates a fresh row, so tapFollow and followText each
        // bind their own row from the adapter's data.
        list.getAdapter().getView(position, null, list).findViewById(R.id.top_org_btn_follow).performClick();
        return (Organizer) list.getAdapter().getItem(position);
    }

    private String followText(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.toporganizers_listview);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.top_org_btn_follow)).getText().toString();
    }

    /**
     * About 60 × 25 ms, so 1.5 s of wall time, with the main looper run before each sleep.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
