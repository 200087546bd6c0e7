/*
 * Follows a story push from the launcher through to its comments. SplashTransparent is built with
 * the push's extras, and each screen started along the way is taken from the application's queue
 * of started activities and built in turn. On MediaPhotosActivity the test posts a comment and
 * waits for the success toast. It then opens the comment thread, checks that it is for the same
 * media and shows that comment, and posts another one there. open builds a screen and waits until
 * it shows text, and started takes the next started intent.
 */
package com.dalsato.allevents.aestories;

import static com.dalsato.allevents.Screens.text;
import static com.dalsato.allevents.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.SplashTransparent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StoryViewerTest {

    @Test
    public void storyFromAPushTakesACommentThatItsCommentsList() throws Exception {
        ApiServer.startForTests();
        // Clears the LoginSession singleton so the user saved next is the only session, not one
        // left over from an earlier test in the same process.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ben@mail.example", "tok-ben", "2");

        // The push's extras, as a tap on it hands them to the launcher.
        Robolectric.buildActivity(SplashTransparent.class, new Intent().putExtra("type", "AESTRYNEWVIEW")
                .putExtra("story_id", "501").putExtra("media_id", "602")).setup();
        // The next intent in the queue is the one the splash screen started for the push.
        MediaPhotosActivity viewer = open(MediaPhotosActivity.class, started());
        final View page = viewer.findViewById(android.R.id.content);
        // Waits for both the story's author and its caption before commenting.
        waitFor(() -> text(page).contains("Ava Stone") && text(page).contains("Sunset paddle"));

        ((EditText) viewer.findViewById(R.id.edt_comment_media)).setText("Lovely light");
        viewer.findViewById(R.id.comment_iv_box_root_send).performClick();
        // The latest toast is read each round; success is its exact text.
        waitFor(() -> "posted successfully".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        viewer.findViewById(R.id.media_photos_msg_box).performClick();
        Intent comments = started();
        // The comments screen must be opened for the media id the push carried.
        assertEquals("602", comments.getStringExtra("media_id"));
        HomeCommentActivity thread = open(HomeCommentActivity.class, comments);
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.recycler_view);
        // The posted comment must show in the thread together with the logged-in user's name.
        waitFor(() -> text(list).contains("Ben Okafor Lovely light"));

        ((EditText) thread.findViewById(R.id.edt_comment_media)).setText("Which pier is it?");
        thread.findViewById(R.id.comment_iv_box_root_send).performClick();
        waitFor(() -> text(list).contains("Ben Okafor") && text(list).contains("Which pier is it?"));
    }

    /**
     * Each call takes the next intent from the queue, so calls must follow the order the screens
     * were started.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits until the content view shows any text, then runs one more second of main-looper time
     * so delayed posts have happened before the caller acts.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        final View root = activity.findViewById(android.R.id.content);
        waitFor(() -> !text(root).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }
}
