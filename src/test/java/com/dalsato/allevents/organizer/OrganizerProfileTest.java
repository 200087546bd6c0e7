/*
 * Opens the organizer profile screen twice against ApiServer while signed in: the first screen's
 * name, follower count and button label are checked before clicking follow, and a fresh screen
 * then shows the new state.
 */
package com.dalsato.allevents.organizer;

import static com.dalsato.allevents.Screens.settle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrganizerProfileTest {

    @Test
    public void showsTheOrganizerAndFollowsIt() throws Exception {
        ApiServer.startForTests();
        // Clears the LoginSession singleton so getInstance builds a new one on this test's
        // application instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ben@mail.example", "tok-ben", "2");
        // As the event page's organizer card opens it.
        Intent intent = new Intent().putExtra("organizer_id", "201").putExtra("organizer_name", "Hudson Sound Collective");

        Activity profile = open(intent);
        assertEquals("Hudson Sound Collective", text(profile, R.id.orgp_txt_name));
        // The count goes from "1" here to "2" after the follow, and the label from Follow to
        // Following.
        assertEquals("1", text(profile, R.id.orgp_tv_follow_count));
        assertEquals("Follow", text(profile, R.id.orgp_btn_follow));
        // The click goes to the follow layout, not to the button view whose text is read.
        profile.findViewById(R.id.orgp_lay_follow).performClick();
        settle();

        // A new activity rather than the old one, so the label and count come from what the server
        // now returns and not from the click's local update.
        profile = open(intent);
        assertEquals("Following", text(profile, R.id.orgp_btn_follow));
        assertEquals("2", text(profile, R.id.orgp_tv_follow_count));
    }

    private static Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(OrganizerProfile.class, intent).setup().get();
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
