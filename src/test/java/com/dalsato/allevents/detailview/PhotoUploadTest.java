/*
 * Uploads a picked photo through PhotoUpload and reads it back from the event's gallery. The
 * activity is started as the gallery screen starts it, and its first request for a result must be
 * ACTION_PICK on external images. The test serves a small PNG for a content Uri through the shadow
 * content resolver and returns that Uri as the pick. After a caption is typed and upload clicked,
 * the screen must finish, and PhotoLoader must then list exactly one photo with that caption and
 * the logged-in user's name. Native graphics mode lets Bitmap encode real PNG bytes.
 */
package com.dalsato.allevents.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    /**
     * Null until a loader callback arrives. On failure it becomes an empty list, so the wait ends
     * and the size check fails.
     */
    private ArrayList<EventPhoto> listed;

    @Test
    public void pickedPhotoIsAddedToTheEventGallery() throws Exception {
        ApiServer.startForTests();
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");

        // As GalleryListView starts it for "Upload From Gallery".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoUpload.class)
                .putExtra("event_name", "Jazz on the Pier").putExtra("isCapture", false)
                .putExtra("event_id", "1001").putExtra("view_name", "GalleryListView");
        PhotoUpload activity = Robolectric.buildActivity(PhotoUpload.class, intent).setup().get();
        // Its intent is reused below so the result is matched to this same request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // The picker's side: the user picks a photo from the media store.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Registered before the result is delivered, so when the activity opens the picked Uri it
        // reads these bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ((EditText) activity.findViewById(R.id.photo_upload_caption)).setText("Sunset over the pier");
        // performClick returns true only if a click listener is attached to the button.
        assertTrue(activity.findViewById(R.id.photo_upload_btn).performClick());
        // Waits for the upload to finish the screen; the check below fails if 10 s pass first.
        await(activity, true);
        assertTrue(activity.isFinishing());

        // The event's gallery now lists the photo, by Ava, with its caption.
        new PhotoLoader().loadPhotos(activity, "tok-ava", "1", "1001", new PhotoLoadListener() {
            @Override
            public void onPhotosLoaded(ArrayList<EventPhoto> photos) {
                listed = photos;
            }

            @Override
            public void onPhotosLoadFailed() {
                listed = new ArrayList<>();
            }
        });
        // Same helper in its other mode: wait until a loader callback has filled the list.
        await(activity, false);
        assertEquals(1, listed.size());
        assertEquals("Sunset over the pier", listed.get(0).getMessage());
        assertEquals("Ava Stone", listed.get(0).getName());
    }

    /**
     * With finishing true it waits for the activity to finish; with false it waits until the list
     * is set. Either way it stops after 10 s.
     */
    private void await(Activity activity, boolean finishing) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while ((finishing ? !activity.isFinishing() : listed == null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
