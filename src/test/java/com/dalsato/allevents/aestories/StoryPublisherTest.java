/*
 * Publishes a two-photo story through StoryPublisher against ApiServer and checks that both photos
 * end up in one story. The upload listener stores the success flag and the returned link in
 * fields. waitFor pumps the main looper until the flag is set. A raw Volley POST through
 * RequestManager then fetches stories for the same activity and coordinates. The first entry must
 * count two media, and its story id must end the link. photo writes a six-byte temp .jpg file for
 * each MediaItem.
 */
package com.dalsato.allevents.aestories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.helper.StoryUploadListener;
import com.dalsato.allevents.model.MediaItem;
import com.dalsato.allevents.model.Story;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StoryPublisherTest {

    /**
     * Boxed, so null can mean that no upload result has arrived yet.
     */
    private Boolean status;
    /**
     * Receives the id argument of onUploadResult, which is checked later as the story's link.
     */
    private String link;

    @Test
    public void secondPhotoJoinsTheSameStory() throws Exception {
        ApiServer.startForTests();
        ArrayList<MediaItem> photos = new ArrayList<>();
        photos.add(new MediaItem(photo()));
        photos.add(new MediaItem(photo()));
        Story story = new Story();
        story.setUserEmail("eli@mail.example");
        story.setAeToken("tok-eli");
        story.setActivityId("0");
        story.setActivityName("Ice skating");
        story.setCaption("Rink at night");
        story.setPlaceName("Bryant Park");
        story.setLatitude("40.7536");
        story.setLongitude("-73.9832");
        story.setStatus("0");
        story.setMediaItems(photos);

        // Nothing is called after construction; the outcome arrives only through the listener.
        new StoryPublisher(story, new StoryUploadListener() {
            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onUploadResult(boolean s, String title, String msg, String id) {
                status = s;
                link = id;
            }
        });
        waitFor(() -> status != null);
        // If the wait timed out, status is still null and this comparison fails.
        assertEquals(true, status);

        // Asks for page 1, 30 per page, of activity 0 with friends off, at the story's own
        // coordinates.
        JSONObject body = new JSONObject().put("page", 1).put("count", "30").put("activity_id", "0").put("with_friends", "0")
                .put("latitude", "40.7536").put("longitude", "-73.9832");
        RequestFuture<JSONObject> reply = RequestFuture.newFuture();
        // The future serves as both the success and error listener, so it completes either way. A
        // failed request shows up as an exception from get.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(
                new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(96), body, reply, reply));
        waitFor(reply::isDone);
        // Assumes the story just published is the first entry in data.
        JSONObject first = reply.get().getJSONArray("data").getJSONObject(0);
        assertEquals(2, first.getInt("media_count"));
        // For example, a story id of 77 requires a link that contains "/story/" and ends in "-77".
        assertTrue(link, link.contains("/story/") && link.endsWith("-" + first.getString("story_id")));
    }

    /**
     * Idles the main looper so Volley's callbacks, which are posted there, get delivered. It
     * checks every 20 ms or so for up to 10 s and returns quietly on timeout, leaving the failure
     * to the caller's assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Each call creates a new temp file, so the two MediaItems get distinct paths.
     */
    private static String photo() throws Exception {
        File f = File.createTempFile("story", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16});
        // Closed before the path is returned, so the bytes are on disk when the upload reads them.
        out.close();
        return f.getPath();
    }
}
