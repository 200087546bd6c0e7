/*
 * Drives the user profile screen against ApiServer, signed in as user "1". One test checks the
 * loaded counts and follows the profile, then reopens it until the server counts the new follower.
 * The other pauses one profile, opens a second, resumes the first and checks that its followers
 * list still opens with its own user id. Each open waits through loaded() until the events count
 * has text.
 */
package com.dalsato.allevents.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityNewTest {

    @Test
    public void showsAUserAndFollowsThem() throws Exception {
        ApiServer.startForTests();
        // Resets the LoginSession singleton so it is rebuilt for this test's application.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");

        ProfileActivityNew profile = open();
        assertEquals("Chloe Martin", text(profile, R.id.txt_profile_user_name));
        // Each counter shows its number and label on two lines, hence the "\n".
        assertEquals("1\nEvents", text(profile, R.id.txt_profile_events_count));
        assertEquals("1\nFollowings", text(profile, R.id.txt_profile_Followings));
        assertEquals("0\nFollowers", text(profile, R.id.txt_profile_followers));
        assertEquals("Follow", text(profile, R.id.txt_edit_profile));

        profile.findViewById(R.id.txt_edit_profile).performClick();
        // Checked with no wait, so the label must change on the click itself, before any reply.
        assertEquals("Following", text(profile, R.id.txt_edit_profile));
        // Opened again, the profile counts Ava among Chloe's followers.
        long deadline = System.currentTimeMillis() + 10_000;
        // Reopens for up to 10 seconds, building a new activity each round, because the follow
        // request may not have reached the server when the first reopen loads.
        ProfileActivityNew again = open();
        while (!text(again, R.id.txt_profile_followers).equals("1\nFollowers") && System.currentTimeMillis() < deadline) {
            again = open();
        }
        assertEquals("1\nFollowers", text(again, R.id.txt_profile_followers));
        assertEquals("Following", text(again, R.id.txt_edit_profile));
    }

    @Test
    public void backFromAnotherProfileTheFirstOneListsItsOwnFollowers() throws Exception {
        ApiServer.startForTests();
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");

        ActivityController<ProfileActivityNew> chloe = Robolectric.buildActivity(ProfileActivityNew.class, intent("3")).setup();
        loaded(chloe.get());
        // Stopping the first profile before the second is built, then restarting it, follows the
        // lifecycle of going to another profile and coming back.
        chloe.pause().stop();
        open("2");
        chloe.restart().resume();
        chloe.get().findViewById(R.id.txt_profile_followers).performClick();
        // Must be "3": the first profile's followers, not those of user "2" opened in between.
        assertEquals("3", shadowOf(chloe.get()).getNextStartedActivity().getStringExtra("user_id"));
    }

    /** As the search and people lists open it. */
    private ProfileActivityNew open() throws InterruptedException {
        return open("3");
    }

    private ProfileActivityNew open(String userId) throws InterruptedException {
        return loaded(Robolectric.buildActivity(ProfileActivityNew.class, intent(userId)).setup().get());
    }

    private static ProfileActivityNew loaded(ProfileActivityNew activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // An empty events count means the profile has not loaded; after 10 seconds the activity is
        // returned anyway and the callers' assertions fail instead.
        while (text(activity, R.id.txt_profile_events_count).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static Intent intent(String userId) {
        // The name and thumbnail extras stay the same for any id, including "2".
        return new Intent(RuntimeEnvironment.getApplication(), ProfileActivityNew.class).putExtra("user_id", userId)
                .putExtra("user_name", "Chloe Martin").putExtra("user_thumb", "https://img.example/user/3.jpg")
                .putExtra("isfacebook", false);
    }

    private static String text(ProfileActivityNew activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
