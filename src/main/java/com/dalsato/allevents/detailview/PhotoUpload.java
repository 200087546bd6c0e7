/*
 * Adds one photo to an event. onCreate runs the camera or the picker only on first creation, with
 * the upload button disabled. onActivityResult decodes the chosen image into the shared photo
 * bitmap, shows it and enables the button. upload then compresses that bitmap to JPEG and posts it
 * with the caption. captureUri and photoUri are saved across recreation. On restore, the bitmap is
 * decoded again from photoUri, so the bitmap itself never has to be kept.
 */
package com.dalsato.allevents.detailview;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a photo to an event's gallery. It takes the photo with the camera ("isCapture") or picks
 * one from the gallery, shows it with a caption field, and posts it (route 100, JPEG in base64)
 * for "event_id". Backing out of the camera or the picker closes the screen.
 */
public class PhotoUpload extends AppCompatActivity {
    /**
     * Request codes let onActivityResult tell a camera result from a picker result. Any other code
     * is ignored.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PICK = 2;
    /**
     * The longest side sent; bigger photos are scaled down.
     */
    private static final int MAX_SIDE = 1600;
    /**
     * Both are read from the launching intent's extras. eventName is only used as the toolbar
     * title.
     */
    private String eventId, eventName;
    /**
     * The media store entry created for the camera to write into. It is saved in the instance
     * state because the activity can be recreated while the camera is open.
     */
    private Uri captureUri;
    /**
     * Where the current photo came from. It stays null until a result is accepted, and restore
     * re-decodes from it.
     */
    private Uri photoUri;
    /**
     * The downscaled bitmap that upload() compresses. It is set only together with enabling the
     * button.
     */
    private Bitmap photo;
    private ImageView preview;
    private EditText captionEdit;
    private Button uploadButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload);
        eventId = getIntent().getStringExtra("event_id");
        eventName = getIntent().getStringExtra("event_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(eventName != null ? eventName : getString(R.string.photo_upload_title));
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
        preview = (ImageView) findViewById(R.id.photo_upload_preview);
        captionEdit = (EditText) findViewById(R.id.photo_upload_caption);
        progressBar = (ProgressBar) findViewById(R.id.photo_upload_progress);
        uploadButton = (Button) findViewById(R.id.photo_upload_btn);
        // The button stays disabled until a photo has decoded. It is enabled only at the two
        // places that first set photo to a non-null bitmap, so upload() never sees photo as null.
        uploadButton.setEnabled(false);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        // After recreation the camera or picker result still arrives through onActivityResult, so
        // launching again would open a second one.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("isCapture", false)) {
                // The camera writes the full photo into a new media store entry.
                captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(capture, REQUEST_CAPTURE);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        // For the camera, the image is the entry passed as EXTRA_OUTPUT, not anything in the
        // result intent. For the picker, it is the intent's data. A missing intent gives null and
        // closes the screen.
        Uri uri = requestCode == REQUEST_CAPTURE ? captureUri : data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            // The entry made for the camera stays empty when no photo was taken.
            if (requestCode == REQUEST_CAPTURE && captureUri != null) {
                getContentResolver().delete(captureUri, null, null);
            }
            finish();
            return;
        }
        // decode returns null for streams that cannot be opened or decoded, and for images too
        // large to fit in memory.
        photo = decode(uri);
        if (photo == null) {
            Toast.makeText(this, R.string.photo_upload_unreadable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        photoUri = uri;
        preview.setImageBitmap(photo);
        uploadButton.setEnabled(true);
    }

    /**
     * Decodes the full image, then scales it so its longer side is at most MAX_SIDE, keeping the
     * aspect ratio. For example, 4000x3000 gives side 4000, so the result is 4000*1600/4000 by
     * 3000*1600/4000, which is 1600x1200. Multiplying before dividing keeps the integer result
     * exact for these sizes.
     */
    private Bitmap decode(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                        bitmap.getHeight() * MAX_SIDE / side, true);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private void upload() {
        // The network is checked before the costly compression. Offline, the button stays enabled
        // for another try.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG quality 85, written into memory so it can be base64-encoded below.
        photo.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        JSONObject body = new JSONObject();
        try {
            body.put("event_id", eventId);
            body.put("email", LoginSession.getInstance(this).getEmail());
            // The token key is left out entirely when the session has none.
            if (LoginSession.getInstance(this).getAeToken() != null) {
                body.put("ae_token", LoginSession.getInstance(this).getAeToken());
            }
            body.put("message", captionEdit.getText().toString().trim());
            // NO_WRAP puts the base64 on a single line, so no newline characters are embedded in
            // the JSON string.
            body.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled while the request is in flight to stop double sends. Each failure path below
        // enables it again.
        uploadButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(100), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        // As with other replies, a missing "error" field counts as a failure.
                        if (response.optInt("error", 1) == 0) {
                            Toast.makeText(PhotoUpload.this, R.string.photo_upload_done, Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the screen that started this one that a photo was
                            // added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            uploadButton.setEnabled(true);
                            // The server's own message is shown when present, otherwise the
                            // generic error text.
                            Toast.makeText(PhotoUpload.this, response.optString("message", getString(R.string.try_catch_error)),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                uploadButton.setEnabled(true);
                Toast.makeText(PhotoUpload.this, R.string.try_catch_error, Toast.LENGTH_LONG).show();
            }
        });
        // One try only: a retry could add the photo twice.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URIs are saved. The bitmap is rebuilt from photoUri in onRestoreInstanceState.
        outState.putParcelable("capture_uri", captureUri);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        captureUri = savedInstanceState.getParcelable("capture_uri");
        photoUri = savedInstanceState.getParcelable("photo_uri");
        // This runs after onCreate, so preview and the button already exist. If the re-decode
        // fails, the button stays disabled as onCreate left it.
        if (photoUri != null) {
            photo = decode(photoUri);
            if (photo != null) {
                preview.setImageBitmap(photo);
                uploadButton.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
