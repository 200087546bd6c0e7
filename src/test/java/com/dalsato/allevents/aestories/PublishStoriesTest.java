/*
 * Publishes stories from PublishStories as Eli (id "5"). openWithOnePhoto answers the photo picker
 * the screen starts on creation with one PNG written to the cache. Each test then fills the form,
 * answers the place picker with a result intent and taps upload. Publishing counts as done once a
 * notification titled "Your story is published" appears. The first test then finds the story in
 * StoriesFeed; the second tags two people through AEStoryTagScreen and reads the tags back from a
 * feed request. started() takes the next started intent each time, so the calls must follow the
 * order in which the screen starts others.
 */
package com.dalsato.allevents.aestories;

import static com.dalsato.allevents.Screens.text;
import static com.dalsato.allevents.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.darsh.multipleimageselect.models.Image;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PublishStoriesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storyPublishedFromTheScreenIsInTheFeed() throws Exception {
        final PublishStories screen = openWithOnePhoto();
        ((TextView) screen.findViewById(R.id.edt_story_activity)).setText("Ice skating");
        ((TextView) screen.findViewById(R.id.edt_story_caption)).setText("Rink at night");
        // The place picker answers as it does after a place's details came back.
        screen.findViewById(R.id.txt_select_location).performClick();
        // started() here returns the place picker's intent from the location tap, so receiveResult
        // ties the answer to that request.
        shadowOf(screen).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("place_name", "Bryant Park")
                .putExtra("lat", "40.7536").putExtra("long", "-73.9832").putExtra("place_id", "bp1")
                .putExtra("location_obj", "{\"name\":\"Bryant Park\",\"geometry\":{\"location\":{\"lat\":40.7536,\"lng\":-73.9832}}}"));
        screen.findViewById(R.id.fab_storyupload).performClick();

        waitForPublished();
        // The screen is finishing once publishing is done.
        assertTrue(screen.isFinishing());

        // The feed is opened with the saved last position set to Bryant Park's coordinates.
        PrefsHelper.putString(app, "last_lat", "40.7536");
        PrefsHelper.putString(app, "last_lon", "-73.9832");
        StoriesFeed feed = Robolectric.buildActivity(StoriesFeed.class).setup().get();
        final View list = feed.findViewById(R.id.recycler_stories);
        // Waits for both the poster's name and the activity text, then checks that the place is
        // shown too.
        waitFor(() -> text(list).contains("Eli Park") && text(list).contains("Ice skating"));
        assertEquals(true, text(list).contains("Bryant Park"));
    }

    @Test
    public void twoPeopleTaggedOnThePhotoAreShownAndPublishedWithIt() throws Exception {
        final PublishStories screen = openWithOnePhoto();

        screen.findViewById(R.id.txt_tag_count_people).performClick();
        // The tag screen gets a parceled copy of the intent, so it receives the photo data as
        // Android would hand it over.
        Intent tagging = parceled(started());
        final AEStoryTagScreen tags = Robolectric.buildActivity(AEStoryTagScreen.class, tagging).setup().get();
        waitFor(() -> ReflectionHelpers.getField(tags, "tagContainer") != null); // the photo is shown and measured
        View photo = tags.findViewById(R.id.photo_upload_view_pager).findViewWithTag("v0").findViewById(R.id.tag_page_img);
        // getLocationInWindow fills x then y. Adding half the width and height gives the centre: a
        // 400×300 photo at (0, 100) is tapped at (200, 250).
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        for (final String name : new String[] {"Ben", "Chloe"}) { // each tapped on the photo's middle, as a finger does
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // A down then an up at the same point is a tap; sending it through the decor view
                // passes it along the normal touch path to the photo.
                tags.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + photo.getWidth() / 2, at[1] + photo.getHeight() / 2, 0));
            }
            ((TextView) tags.findViewById(R.id.edt_comment_media)).setText(name);
            // Typing the name fills this search list from the server; once the list contains the
            // name, row 0 is picked.
            final ListView found = (ListView) tags.findViewById(R.id.horizontal_listview_search_story_tag);
            waitFor(() -> text(found).contains(name));
            found.performItemClick(null, 0, 0);
        }
        tags.findViewById(R.id.img_story_done_tagging).performClick();
        // The tag screen's result intent is copied through a Parcel and delivered against the
        // tagging request.
        shadowOf(screen).receiveResult(tagging, Activity.RESULT_OK, parceled(shadowOf(tags).getResultIntent()));
        // trim drops the space that text adds after each TextView.
        assertEquals("2 People", text(screen.findViewById(R.id.txt_tag_count_people)).trim());

        ((TextView) screen.findViewById(R.id.edt_story_activity)).setText("Rowing");
        screen.findViewById(R.id.txt_select_location).performClick();
        shadowOf(screen).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("place_name", "Crissy Field")
                .putExtra("lat", "37.8039").putExtra("long", "-122.4662").putExtra("place_id", "cf1").putExtra("location_obj", "{}"));
        screen.findViewById(R.id.fab_storyupload).performClick();
        waitForPublished();
        // The future serves as both listener and error listener; get then returns the reply or
        // throws the request's error.
        RequestFuture<JSONObject> feed = RequestFuture.newFuture();
        // Page 1, count "30" and activity "0", at Crissy Field's coordinates where the story was
        // placed.
        RequestManager.getInstance(app).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(96), new JSONObject()
                .put("page", 1).put("count", "30").put("activity_id", "0").put("latitude", "37.8039").put("longitude", "-122.4662"), feed, feed));
        waitFor(feed::isDone);
        // Ben (2) and Chloe (3), at the point tapped in percent of the photo: inside it.
        assertTrue(feed.get().toString().contains("\"tags\":[{\"user_id\":\"2\",\"x\":\"50\",\"y\":\"50\"},{\"user_id\":\"3\",\"x\":\"50\",\"y\":\"50\"}]"));
    }

    /** Eli, logged in, opens the screen; the photo picker it opens at once returns one photo. */
    private PublishStories openWithOnePhoto() throws Exception {
        // Starts the server, replaces any cached session with Eli's, and sets
        // is_story_terms_accepted to true before the screen is built.
        ApiServer.startForTests();
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(app).saveUser("eli@mail.example", "tok-eli", "5");
        PrefsHelper.putBoolean(app, "is_story_terms_accepted", true);
        final PublishStories screen = Robolectric.buildActivity(PublishStories.class).setup().get();
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(photo().getPath()));
        // The first started intent is the photo picker the screen opened during setup; it is
        // answered with one Image under "images".
        shadowOf(screen).receiveResult(started(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        // The header starting with "Photos (1)" confirms the single photo was taken in.
        waitFor(() -> text(screen.findViewById(R.id.txt_select_header_img1)).startsWith("Photos (1)"));
        return screen;
    }

    private void waitForPublished() throws InterruptedException {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans every posted notification for the title extra, so other notifications in between
        // do not hide it.
        waitFor(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "Your story is published".equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }

    /** As Android hands intents between screens: a copy through a Parcel, not the same objects. */
    private static Intent parceled(Intent intent) {
        // Writes the intent, rewinds to position 0, then reads a new Intent back; without the
        // rewind, reading would start at the end of the written data.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private File photo() throws Exception {
        // A 40×30 bitmap filled with one colour is saved as PNG; try-with-resources closes the
        // stream before the file's path is used.
        File file = new File(app.getCacheDir(), "rink.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
