/*
 * Runs five FollowTask calls against ApiServer with different mode numbers and emails, and reads
 * each outcome through FollowCallback. run clears the shared result, executes one task and pumps
 * the main looper until onResult sets it. Tasks therefore run strictly one after another, and each
 * result belongs to its own task.
 */
package com.dalsato.allevents.detailview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FollowTaskTest {

    /**
     * Null means the current task has not reported yet; run resets it before each task.
     */
    private Boolean result;

    @Test
    public void followThenUnfollowShowsInStatus() throws Exception {
        ApiServer.startForTests();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Order matters: the fourth call expects false after the third, so each expectation
        // depends on the server state the earlier calls left.
        assertEquals(true, run(new FollowTask(activity, 1, "ava@mail.example", "organizer", "203", callback())));
        assertEquals(true, run(new FollowTask(activity, 0, "ava@mail.example", "organizer_with_id", "203", callback())));
        assertEquals(true, run(new FollowTask(activity, 2, "ava@mail.example", "organizer", "203", false, callback())));
        assertEquals(false, run(new FollowTask(activity, 0, "ava@mail.example", "organizer_with_id", "203", callback())));
        // An unknown user is refused.
        assertEquals(false, run(new FollowTask(activity, 1, "nobody@mail.example", "organizer", "203", callback())));
    }

    private FollowCallback callback() {
        return new FollowCallback() {
            @Override
            public void onResult(boolean success) {
                result = success;
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Returns null if no result comes within 10 s, which then fails the caller's true or false
     * comparison.
     */
    private Boolean run(FollowTask task) throws InterruptedException {
        result = null;
        task.execute();
        long deadline = System.currentTimeMillis() + 10_000;
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }
}
