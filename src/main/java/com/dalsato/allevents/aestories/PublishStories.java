/*
 * Lets a signed-in user compose and publish a photo story. The user picks or receives up to five
 * photos, chooses an activity from a template grid or from server suggestions, sets a location,
 * and can tag people and add a caption. The story then goes to a background publisher that reports
 * through a notification. The gallery list doubles as state: real photos followed by a trailing
 * "button" tile, and the counting, picking, removal and publishing code all depend on where that
 * tile sits. The form is usable only after the server confirms the user accepted the story terms;
 * network failures park the screen on a retry panel whose pending flags decide which step resumes.
 * Background tasks downscale large photos into the media store and toggle uploadInProgress, which
 * blocks picking, removing and publishing, and a failed publish posts a notification that
 * relaunches this activity to republish without showing the form.
 */
package com.dalsato.allevents.aestories;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.SplashScreen;
import com.dalsato.allevents.adapter.ActivityGridAdapter;
import com.dalsato.allevents.adapter.ActivitySuggestionAdapter;
import com.dalsato.allevents.adapter.HorizontalImageAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.helper.StoryUploadListener;
import com.dalsato.allevents.helper.TermsDialog;
import com.dalsato.allevents.helpers.LoadingDialog;
import com.dalsato.allevents.model.MediaItem;
import com.dalsato.allevents.model.Story;
import com.dalsato.allevents.model.StoryActivity;
import com.dalsato.allevents.model.UserProfile2;
import com.dalsato.allevents.notification.ExternalReceiver;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.HorizontalListView;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.OpenFromUrl;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.RequestManager;
import com.squareup.picasso.Picasso;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TextWatcher for the activity search box, OnClickListener for the form's fixed buttons
 * (dispatched by view id in onClick), and DialogResultListener so the gallery adapter, which
 * receives this activity, can report a tapped photo position to onResult.
 */
public class PublishStories extends AppCompatActivity implements TextWatcher, View.OnClickListener, DialogResultListener {

    private TextView captionLimitText;
    private EditText captionEdit;
    private TextView publishButton;
    private TextView locationText;
    private TextView noInternetText;
    private TextView doingText;
    private TextView photosCountText;
    private ImageView clearLocationButton;
    /**
     * errorLayout and retryLayout take the place of rootLayout and the publish button whenever a
     * network step fails; the retry click reverses that swap before resuming the pending step.
     */
    private LinearLayout errorLayout;
    private LinearLayout rootLayout;
    private LinearLayout retryLayout;
    private LinearLayout contentLayout;
    /**
     * Obtained from LoadingDialog.getInstance in bindViews, so it is null until bindViews has run;
     * code after that point shows it while a server call is outstanding.
     */
    private LoadingDialog loadingDialog;

    /**
     * Backing list of the gallery strip, created in bindViews. It holds real photo paths followed,
     * while fewer than five photos are present, by one MediaItem whose path is "button" acting as
     * the add-photo tile. The labels subtract that tile from the count, and publishing strips it.
     */
    private ArrayList<MediaItem> selectedImages;
    private HorizontalImageAdapter imageAdapter;

    private LinearLayout searchLayout;
    /**
     * actionMode is non-null only while the activity search overlay is open; the activity-name
     * click checks it so a second tap cannot stack another mode, and onDestroyActionMode resets
     * it.
     */
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private TextView activityNameText;
    private EditText searchEdit;
    private RecyclerView suggestionList;
    private RelativeLayout imagePickLayout;
    private ActivitySuggestionAdapter suggestionAdapter;
    private Button clearSearchButton;
    private ProgressBar searchProgress;
    private HorizontalListView galleryList;
    private GridView activityGrid;
    private TextView peopleTagText;
    /**
     * Accumulates the story as the user edits; onCreate creates it fresh or replaces it with the
     * serialized story carried by a retry notification.
     */
    private Story storyModel;
    private Uri sharedUri;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Starting value only; each publish run replaces it with a random id in 0..1999 so that
     * separate runs tend to update separate notifications.
     */
    private int notificationId = 1263;


    /**
     * suggestions feeds the RecyclerView with server results, while activityTemplates feeds the
     * grid with fixed phrases filled on the first reset.
     */
    private ArrayList<StoryActivity> suggestions = new ArrayList<>();
    private ArrayList<String> activityTemplates = new ArrayList<>();
    /**
     * Coordinates sent with every activity search; the activity picker refuses to open while
     * either is null.
     */
    private String lastLat;
    private String lastLon;
    /**
     * Set by both background photo tasks from start to onPostExecute; while true, picking,
     * removing photos and publishing are refused.
     */
    private boolean uploadInProgress;
    /**
     * Each pending flag records which step failed for lack of network, so the retry button can
     * resume it: the initial profile check, showing the terms dialog, or submitting acceptance.
     */
    private boolean pendingInitialCheck;
    private boolean pendingTermsNoInternet;
    private boolean pendingTermsSubmit;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aestories);
        storyModel = new Story();
        if (getIntent().getBooleanExtra("isFromNotification", false)) {
            try {
                if (getIntent().getSerializableExtra("story") != null) {
                    storyModel = (Story) getIntent().getSerializableExtra("story");

                    try {
                        // noti_id is the failed run's notification; cancelling it removes the
                        // retry prompt before a fresh progress notification under a new random id
                        // replaces it.
                        int id = getIntent().getIntExtra("noti_id", 0);
                        if (id != 0) {
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.cancel(id);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // On Android 8.0 and later a notification needs an existing channel, so the
                    // channel is registered before the builder references its id.
                    createNotificationChannel2(ExternalReceiver.commonChannelId, ExternalReceiver.otherChannelName);
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), ExternalReceiver.commonChannelId);
                    notificationBuilder
                            .setContentTitle((CharSequence) "Your story is publishing")
                            .setOngoing(true)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                            .setSmallIcon(R.drawable.ic_event_photo_upload);
                    notificationId = new Random().nextInt(2000);
                    publishWithNotification(storyModel);
                    // finish() does not leave onCreate, so the return skips the form for this launch.
                    finish();
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A null email from LoginSession means nobody is signed in; the else branch sends the user
        // to the splash screen and closes this one.
        if (getUserEmail() != null) {
            setupToolbar();
            bindViews();
            // The terms flag is cached in preferences; only while it is not yet true does the
            // screen ask the server, and loadUserProfile keeps the inputs disabled until
            // acceptance is confirmed.
            if (!PrefsHelper.getBoolean(this, "is_story_terms_accepted", false)) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    loadUserProfile();
                } else {
                    // Offline: remember that the profile check is still owed so that the retry
                    // button calls loadUserProfile once the network returns.
                    pendingInitialCheck = true;
                    noInternetText.setText(getString(R.string.no_internet));
                    setViewVisible(errorLayout, true);
                    setViewVisible(retryLayout, true);
                    setViewVisible(rootLayout, false);
                    setViewVisible(publishButton, false);
                    loadingDialog.dismiss();
                }
            }
            setupListeners();
            try {
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                String action = intent.getAction();
                // A share from another app (ACTION_SEND with EXTRA_STREAM) seeds the gallery from
                // that Uri; any launch whose action is not ACTION_SEND opens the multi-image
                // picker straight away with a limit of five.
                if (Intent.ACTION_SEND.equals(action)) {
                    if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        try {
                            sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            handleSharedImage();
                        } catch (Exception ex) {
                            ex.getLocalizedMessage();
                        }
                    }
                } else {
                    openPhotoPicker(5);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Coordinates fall back from the last chosen location to the locally stored one. If
            // both are missing, the activity search stays locked until a location result arrives
            // in onActivityResult.
            lastLat = PrefsHelper.getString(this, "last_lat", null);
            lastLon = PrefsHelper.getString(this, "last_lon", null);
            if (lastLat == null) {
                lastLat = PrefsHelper.getString(this, "local_lat", null);
            }
            if (lastLon == null) {
                lastLon = PrefsHelper.getString(this, "local_lon", null);
            }
            String p_url = PrefsHelper.getString(this, PrefKeys.AVATAR, null);

            // Shows the cached avatar immediately; fetchProfile reloads it after the server may
            // have stored a newer URL.
            if (p_url != null && !p_url.isEmpty()) {
                Picasso imageLoader = Picasso.with(this);
                imageLoader.load(p_url)
                        .placeholder(R.drawable.chat_placeholder)
                        .into((ImageView) findViewById(R.id.publish_iv_image));
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Login First", Toast.LENGTH_LONG).show();
            startActivity(new Intent(PublishStories.this, SplashScreen.class));
            finish();
        }

    }

    /**
     * Starts the album picker with request code 1452, and onActivityResult merges its result into
     * selectedImages. Calls made while uploadInProgress is set are ignored.
     */
    private void openPhotoPicker(int limit) {
        hideKeyboard();
        if (!uploadInProgress) {
            Intent intent = new Intent(PublishStories.this, AlbumSelectActivity.class);
            //set limit(limit) on photo count
            intent.putExtra("limit", limit);
            startActivityForResult(intent, 1452);
        }
    }

    /**
     * Two cases, decided by whether the shared Uri resolves to a file path. If it does, the photo
     * is listed at once and UriUploadTask runs in mode 0, which re-encodes only images wider than
     * 2500 px. If not, mode 1 re-encodes the decoded bitmap into the media store regardless of
     * size, so a file path exists afterwards. Either way the task's onPostExecute appends the
     * add-photo tile.
     */
    private void handleSharedImage() {
        try {
            if (sharedUri != null) {
                if (getPathFromUri(sharedUri) != null) {
                    String path1 = getPathFromUri(sharedUri);
                    selectedImages.add(new MediaItem(path1));
                    imageAdapter.notifyDataSetChanged();
                    storyModel.setImagePath(path1);
                    new UriUploadTask(sharedUri, 0).execute();
                } else {
                    new UriUploadTask(sharedUri, 1).execute();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Uri is null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new UriUploadTask(sharedUri, 1).execute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedImages.size() < 5) {
                        selectedImages.add(new MediaItem("dfdf"));

                        photosCountText.setText("Photos (" + (selectedImages.size() - 1) + ")");

                    } else if (selectedImages.size() == 5) {
                        photosCountText.setText("Photos (" + (5) + ")");

                    }
                    imageAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Wires the listeners that depend on screen state: activity selection through the grid, the
     * suggestions and the action mode, the caption keyboard, clearing the search, retry, and the
     * gallery's add tile. It must run after bindViews, because every listener here dereferences
     * views and lists created there.
     */
    private void setupListeners() {

        // When the location-available preference is true, the first-post preference is set to true
        // as well; nothing else in this class reads either key.
        if (PrefsHelper.getBoolean(this, PrefKeys.BA_ISLOCATIONAVAILABLE, false) == true) {
            PrefsHelper.putBoolean(this, PrefKeys.BA_ISFIRSTPOST, true);
        }
        activityNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (lastLon != null && lastLat != null) {
                        // The form and publish button are hidden and the search layout shown only
                        // while the mode is open; onDestroyActionMode brings them back.
                        if (actionMode == null) {
                            publishButton.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                            searchLayout.setVisibility(View.VISIBLE);
                            searchEdit.setText("");
                            resetActivitySuggestions();
                            // Choosing an activity removes this watcher, so it is attached again
                            // each time the overlay opens; without it, typing would not reach
                            // onTextChanged and no search would run.
                            searchEdit.addTextChangedListener(PublishStories.this);
                            actionMode = startSupportActionMode(actionModeCallback);
                            actionMode.setTitle("Select Activity");
                            actionMode.invalidate();
                        }
                    } else {
                        Toast.makeText(PublishStories.this, "Select location first", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        // setText fires onTextChanged synchronously, which clears the activity id and starts a
        // search for the template text. Setting the id to "0" afterwards overrides that clear; "0"
        // is the same default publishing uses when no server activity was chosen.
        activityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    searchEdit.requestFocus();
                    searchEdit.setText(activityTemplates.get(position));
                    // Cursor goes to the end so the user can continue after the template's
                    // trailing space, for example typing a place after "Trip to ".
                    searchEdit.setSelection(searchEdit.getText().length());
                    storyModel.setActivityName(activityTemplates.get(position));
                    storyModel.setActivityId("0");
                    setViewVisible(suggestionList, true);
                    setViewVisible(activityGrid, false);
                    showSoftKeyboard(searchEdit);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        // A tapped server suggestion commits both its name and id to the story, cancels
        // outstanding searches and closes the action mode, whose destroy callback restores the
        // form.
        suggestionList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), suggestionList, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    StoryActivity activity = suggestions.get(position);
                    searchEdit.setError(null);
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    hideKeyboard();
                    RequestManager.getInstance(PublishStories.this).getRequestQueue().cancelAll("story_tags");
                    searchEdit.clearFocus();
                    // Detaching the watcher before the name is applied keeps the later
                    // setSelection and focus changes from triggering another search.
                    searchEdit.removeTextChangedListener(PublishStories.this);
                    storyModel.setActivityName(activity.getName());
                    storyModel.setActivityId(activity.getId());
                    activityNameText.setGravity(Gravity.LEFT);
                    doingText.setVisibility(View.GONE);
                    if (searchEdit.getText().length() != 0) {
                        activityNameText.setText(activity.getName());
                        searchEdit.setSelection(activity.getName().length() - 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // The Done key only hides the keyboard; returning true consumes the action so the default
        // IME handling does not also run.
        captionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        hideKeyboard();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Emptying the box would reset through onTextChanged anyway; the explicit reset also
        // covers the case where the watcher is currently detached.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                resetActivitySuggestions();
            }
        });
        // Optimistically shows the form again, then resumes the first pending step in priority
        // order: the initial profile check, then showing the terms dialog, then resubmitting
        // acceptance. If still offline, the error panel goes back up.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisible(errorLayout, false);
                setViewVisible(rootLayout, true);
                setViewVisible(publishButton, true);
                if (NetworkUtils.isNetworkAvailable(PublishStories.this)) {
                    if (pendingInitialCheck) {
                        pendingInitialCheck = false;
                        loadUserProfile();
                    } else if (pendingTermsNoInternet) {
                        showTermsDialog();
                    } else if (pendingTermsSubmit) {
                        submitTerms();
                    }
                } else {
                    noInternetText.setText(getString(R.string.no_internet));
                    setViewVisible(errorLayout, true);
                    setViewVisible(retryLayout, true);
                    setViewVisible(rootLayout, false);
                    setViewVisible(publishButton, false);
                    if (loadingDialog != null && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        // Only the trailing tile reacts to taps here. The limit 6 - size counts the tile as one
        // slot: with three photos plus the tile (size 4) the picker allows two more, reaching
        // five.
        galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedImages.get(position).getPath().equals("button")) {
                    if (selectedImages.size() < 6) {
                        openPhotoPicker(6 - selectedImages.size());
                    }
                }
            }
        });
    }

    /**
     * Disables the inputs and hides publish until fetchProfile's callback decides on terms. The
     * user is identified by the session user id, falling back to the stored Facebook id only when
     * no user id exists.
     */
    private void loadUserProfile() {
        try {
            loadingDialog.show(this);
            activityNameText.setEnabled(false);
            captionEdit.setEnabled(false);
            locationText.setEnabled(false);
            publishButton.setVisibility(View.GONE);
            String userId = LoginSession.getInstance(getApplicationContext()).getUserId();
            String fbId = PrefsHelper.getString(getApplicationContext(), PrefKeys.FACEBOOK_ID, null);
            if (userId != null) {
                fetchProfile(userId, false);
            } else {
                fetchProfile(fbId, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fetchProfile(String id, boolean isFacebookId) {
        // The request body carries exactly one key, user_id or facebook_id, chosen by
        // isFacebookId.
        JSONObject postData = new JSONObject();
        try {
            if (isFacebookId) {
                postData.put("facebook_id", id);
            } else {
                postData.put("user_id", id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ApiRequest apiRequest = new ApiRequest(PublishStories.this, new ApiRequest.ProfileCallback() {
            @Override
            public void onSuccess(int responseCode, JSONObject response) {
                try {
                    // Only a value of "1" is cached for aestories_allowed; any other value leaves
                    // whatever was cached before in place.
                    if ((!response.isNull("aestories_allowed")) && (response.opt("aestories_allowed").toString().equals("1"))) {
                        PrefsHelper.putString(PublishStories.this, "aestories_profile_allowed", response.opt("aestories_allowed").toString());
                    }
                    if ((!response.isNull("is_valid_email"))) {
                        PrefsHelper.putString(PublishStories.this, "is_valid_email", response.opt("is_valid_email").toString());
                    }
                    if ((!response.isNull("avatar"))) {
                        PrefsHelper.putString(PublishStories.this, PrefKeys.AVATAR, response.opt("avatar").toString());
                    }
                    // Acceptance gates the form. "1" caches the flag and re-enables the inputs and
                    // the publish button; any other value caches false and shows the terms dialog.
                    // A response without this field leaves the inputs disabled.
                    if (!response.isNull("stories_toc_accepted")) {
                        if (response.opt("stories_toc_accepted").toString().equals("1")) {
                            PrefsHelper.putBoolean(PublishStories.this, "is_story_terms_accepted", true);
                            activityNameText.setEnabled(true);
                            captionEdit.setEnabled(true);
                            locationText.setEnabled(true);
                            publishButton.setVisibility(View.VISIBLE);
                        } else {
                            PrefsHelper.putBoolean(PublishStories.this, "is_story_terms_accepted", false);
                            showTermsDialog();
                        }
                    }
                    // The spinner is dismissed before the remaining parsing, so a failure while
                    // reading the name or avatar does not leave it showing.
                    if (loadingDialog != null && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    //Parsing logic here
                    UserProfile2 responseModel = new UserProfile2(response);
                    if (responseModel.getName() != null) {
                        PrefsHelper.putString(PublishStories.this, "user_name_profile", responseModel.getName());
                    }
                    String p_url = PrefsHelper.getString(PublishStories.this, PrefKeys.AVATAR, null);
                    if (p_url != null && !p_url.isEmpty()) {
                        Picasso imageLoader = Picasso.with(PublishStories.this);
                        imageLoader.load(p_url)
                                .placeholder(R.drawable.chat_placeholder)
                                .into((ImageView) findViewById(R.id.publish_iv_image));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int responseCode, String message) {
                // Marks the profile check as owed and shows the server's message on the error
                // panel, so retry reruns loadUserProfile.
                pendingInitialCheck = true;
                noInternetText.setText(message);
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismiss();
                }
                setViewVisible(errorLayout, true);
                setViewVisible(retryLayout, true);
                setViewVisible(rootLayout, false);
                setViewVisible(publishButton, false);
            }
        });
        apiRequest.getProfile(postData);
    }

    /**
     * Online, it builds TermsDialog with a listener. Accepting submits acceptance, or, if the
     * connection dropped in the meantime, parks on the retry panel with pendingTermsSubmit set.
     * Dismissing closes this screen.
     */
    private void showTermsDialog() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            TermsDialog termsDialog = new TermsDialog(PublishStories.this, new LoginDialogListener() {
                @Override
                public void onOptionSelected(String code) {
                    if (NetworkUtils.isNetworkAvailable(PublishStories.this)) {
                        submitTerms();
                    } else {
                        pendingTermsSubmit = true;
                        noInternetText.setText(getString(R.string.no_internet));
                        setViewVisible(errorLayout, true);
                        setViewVisible(retryLayout, true);
                        setViewVisible(rootLayout, false);
                        setViewVisible(publishButton, false);
                        if (loadingDialog != null && !isFinishing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onDismissed() {
                    finish();
                }
            });
        } else {
            // Offline before the dialog could appear: retry will call showTermsDialog again.
            pendingTermsNoInternet = true;
            noInternetText.setText(getString(R.string.no_internet));
            setViewVisible(errorLayout, true);
            setViewVisible(retryLayout, true);
            setViewVisible(rootLayout, false);
            setViewVisible(publishButton, false);
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onResult(int pos) {
        try {
            if (!uploadInProgress) {
                showRemovePhotoDialog(pos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removal must keep the tile rule. When the list held five real photos and no tile, removing
     * one frees a slot, so the tile is re-added. Example: five photos, remove one, giving four
     * photos plus the tile, size 5 and "Photos (4)". With three photos plus the tile (size 4),
     * removal gives size 3 and "Photos (2)". Tapping the tile itself removes nothing.
     */
    private void showRemovePhotoDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.photo_upload_remove_msg);
        builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    if (!selectedImages.get(position).getPath().equals("button")) {
                        boolean buttonNeedsToBeAdded = false;
                        if (selectedImages.size() == 5) {
                            if (!selectedImages.get(4).getPath().equals("button")) {
                                buttonNeedsToBeAdded = true;
                            }
                        }
                        selectedImages.remove(position);
                        if (selectedImages.size() < 5) {
                            if (buttonNeedsToBeAdded && selectedImages.size() > 0) {
                                selectedImages.add(new MediaItem("button"));
                            }
                            photosCountText.setText("Photos (" + (selectedImages.size() - 1) + ")");

                        } else {
                            photosCountText.setText("Photos (" + (5) + ")");
                        }
                        imageAdapter.notifyDataSetChanged();
                        // When nothing but the tile remains, the large pick area replaces the
                        // gallery strip.
                        if (selectedImages.size() == 0 || selectedImages.get(0).getPath().equals("button")) {
                            imagePickLayout.setVisibility(View.VISIBLE);
                            galleryList.setVisibility(View.GONE);
                        } else {
                            galleryList.setVisibility(View.VISIBLE);
                            imagePickLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // A null transformation method keeps the button labels in the case they were
                // written in, instead of the theme's transformed text; the positive button also
                // gets the primary color.
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTransformationMethod(null);
                positive.setTextColor(ContextCompat.getColor(PublishStories.this, R.color.colorPrimary));
                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setTransformationMethod(null);
            }
        });
        dialog.show();
    }

    /**
     * Fits the longer side to wantedWidth keeping the aspect ratio, then rotates by rotation
     * degrees in the same matrix. Example: 4000x3000 with 2500 gives 2500x1875 at scale 0.625 on
     * both axes, and a 3000x4000 portrait gives 1875x2500. Integer division truncates the shorter
     * side. Callers only pass bitmaps wider than 2500, so the result is always smaller than the
     * input.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int rotation) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int newHeight = 0;
        int newWidth = 0;

        if (bitmapWidth > bitmapHeight) {
            newHeight = (wantedWidth * bitmapHeight) / bitmapWidth;
            newWidth = wantedWidth;

        } else if (bitmapWidth < bitmapHeight) {
            newWidth = (wantedWidth * bitmapWidth) / bitmapHeight;
            newHeight = wantedWidth;
        } else if (bitmapWidth == bitmapHeight) {
            newWidth = wantedWidth;
            newHeight = newWidth;

        } else {
            newWidth = 0;
        }

        float scaleWidth = ((float) newWidth) / bitmapWidth;
        float scaleHeight = ((float) newHeight) / bitmapHeight;
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // ROTATE THE BIT MAP
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }

        // createBitmap with filtering applies scale and rotation in one pass; for 90 or 270
        // degrees the result's width and height are swapped relative to the scaled size.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }


    /**
     * Reads the orientation column that the content provider stores for this image Uri.
     */
    public int getImageOrientation(Context context, Uri imageUri) {
        Cursor cursor = null;
        try {
            final String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = context.getContentResolver().query(imageUri, projection, null, null, null);

            // A missing cursor, a missing column or any query failure all yield 0, which
            // scaleBitmap treats as no rotation.
            if (cursor == null) return 0;

            cursor.moveToFirst();

            int orientation = cursor.getInt(cursor.getColumnIndex(projection[1]));
            return orientation;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 6 gives 90, 3 gives 180, 8 gives 270.
     * Any other value, a missing tag (read as -1) or any failure reading the file gives 0, so
     * mirrored orientations get no correction.
     */
    private int getExifRotation(String imgPath) {
        int degree = 0;
        try {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String s = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int rotation = -1;
            if (s != null) {
                rotation = Integer.parseInt(s);
            }
            switch (rotation) {
                case 3:
                    degree = 180;
                    break;
                case 8:
                    degree = 270;
                    break;
                case 6:
                    degree = 90;
                    break;
                default:
                    degree = 0;
            }
            return degree;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return degree;
    }


    /**
     * Resolves a media-store content Uri to the DATA column of its first row. Unlike
     * getPathFromUri it has no fallback: a null cursor or a missing column surfaces as an
     * exception to the caller, which in UriUploadTask is wrapped in a try.
     */
    public static String getFilePathFromUri(Context context, Uri selectedVideoUri) {
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        String filePath = null;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return filePath;
    }


    /**
     * When the resolver returns no cursor, the Uri's own path is used; otherwise the DATA column
     * of the first row is read, and the cursor is closed in every case.
     */
    private String getPathFromUri(Uri uri) {
        String file = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) file = uri.getPath();
        else {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                file = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return file;
    }


    /**
     * Besides looking up views, it creates selectedImages and every adapter, so it must precede
     * any code that touches them. resetActivitySuggestions is called only after suggestionAdapter
     * exists because it notifies that adapter.
     */
    private void bindViews() {
        activityNameText = (TextView) findViewById(R.id.edt_story_activity);
        captionLimitText = (TextView) findViewById(R.id.txt_caption_limit);
        searchEdit = (EditText) findViewById(R.id.edt_story_activity_search);
        captionEdit = (EditText) findViewById(R.id.edt_story_caption);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        captionEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        publishButton = (TextView) findViewById(R.id.fab_storyupload);
        locationText = (TextView) findViewById(R.id.txt_select_location);
        noInternetText = (TextView) findViewById(R.id.publish_txt_no_internet);
        doingText = (TextView) findViewById(R.id.textView_wrt_doing);
        photosCountText = (TextView) findViewById(R.id.txt_select_header_img1);
        peopleTagText = (TextView) findViewById(R.id.txt_tag_count_people);
        clearLocationButton = (ImageView) findViewById(R.id.btn_clear_location);
        errorLayout = (LinearLayout) findViewById(R.id.ui_publish_error);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        retryLayout = (LinearLayout) findViewById(R.id.button_publish_retry);
        contentLayout = (LinearLayout) findViewById(R.id.linear_publish_root);
        searchLayout = (LinearLayout) findViewById(R.id.linear_search_activity);
        imagePickLayout = (RelativeLayout) findViewById(R.id.translay_select_image);
        suggestionList = (RecyclerView) findViewById(R.id.recycler_activity_suggestion);
        clearSearchButton = (Button) findViewById(R.id.exp_btn_clear);
        searchProgress = (ProgressBar) findViewById(R.id.pb_search_box);
        activityGrid = (GridView) findViewById(R.id.grid_publish_story);
        galleryList = (HorizontalListView) findViewById(R.id.dtl_list_gallery);

        selectedImages = new ArrayList<>();
        // Passing this activity as the third argument is how the adapter reaches onResult for
        // photo removal.
        imageAdapter = new HorizontalImageAdapter(getApplicationContext(), selectedImages, this);
        galleryList.setAdapter(imageAdapter);


        ActivityGridAdapter gridAdapter = new ActivityGridAdapter(getApplicationContext(), activityTemplates);
        activityGrid.setAdapter(gridAdapter);


        suggestionAdapter = new ActivitySuggestionAdapter(suggestions);
        suggestionList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        suggestionList.setLayoutManager(linearLayoutManager);
        suggestionList.setItemAnimator(new DefaultItemAnimator());
        suggestionList.setAdapter(suggestionAdapter);
        RecyclerView.ItemAnimator animator = suggestionList.getItemAnimator();
        // Change animations are turned off so that refreshing the suggestions through
        // notifyDataSetChanged does not cross-fade every row.
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        loadingDialog = LoadingDialog.getInstance();
        Drawable clear = ContextCompat.getDrawable(this, R.drawable.search_clear);
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
        resetActivitySuggestions();
        searchEdit.addTextChangedListener(this);
        publishButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        clearLocationButton.setOnClickListener(this);
        imagePickLayout.setOnClickListener(this);
        peopleTagText.setOnClickListener(this);
        actionModeCallback = new ActionModeCallback();
        // Updates the counter on every change; past 489 characters it turns red. The counter text
        // is a formatted string resource that receives the current length, including 0 when the
        // field is emptied.
        captionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (s.length() > 0) {
                    if (s.length() > 489) {
                        captionLimitText.setTextColor(Color.RED);
                    } else {
                        captionLimitText.setTextColor(ContextCompat.getColor(PublishStories.this, R.color.gray));
                    }
                    captionLimitText.setText(getString(R.string.str_caption_limit, s.length()));
                } else if (s.length() == 0) {
                    captionLimitText.setTextColor(ContextCompat.getColor(PublishStories.this, R.color.gray));
                    captionLimitText.setText(getString(R.string.str_caption_limit, s.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        try {
            // A launch from an event page presets the event id and uses the event's name as the
            // activity name, with id "0" as for templates.
            if (getIntent().getBooleanExtra("is_from_event_page", false)) {
                if (getIntent().getStringExtra("event_id") != null) {
                    storyModel.setEventId(getIntent().getStringExtra("event_id"));
                }
                if (getIntent().getStringExtra("event_name") != null) {
                    storyModel.setActivityName(getIntent().getStringExtra("event_name"));
                    storyModel.setActivityId("0");
                    activityNameText.setText(storyModel.getActivityName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends email, param {stories_toc_accepted: 1} and ae_token when the session has one. Success
     * caches acceptance and restores the form. Failure shows the message with pendingTermsSubmit
     * set so retry resubmits. Publishing itself is not started here; the user taps publish again.
     */
    private void submitTerms() {
        loadingDialog.show(this);
        JSONObject termsData = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            params.putOpt("stories_toc_accepted", 1);
            termsData.put("email", getUserEmail());
            termsData.put("param", params);
            if (getAeToken() != null) {
                termsData.put("ae_token", getAeToken());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new ApiRequest(this, new ApiRequest.StoryTermsCallback() {
            @Override
            public void onSuccess(int responseCode, JSONObject response) {
                PrefsHelper.putBoolean(PublishStories.this, "is_story_terms_accepted", true);
                activityNameText.setEnabled(true);
                captionEdit.setEnabled(true);
                locationText.setEnabled(true);
                setViewVisible(errorLayout, false);
                setViewVisible(rootLayout, true);
                setViewVisible(publishButton, true);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int responseCode, String message) {
                pendingTermsSubmit = true;
                noInternetText.setText(message);
                loadingDialog.dismiss();
                setViewVisible(errorLayout, true);
                setViewVisible(retryLayout, true);
                setViewVisible(rootLayout, false);
                setViewVisible(publishButton, false);
            }
        }).acceptStoryTerms(termsData);
    }

    /**
     * Templates are added only on the first call, so repeated resets never duplicate them. Each
     * phrase ends in a space, several after a preposition, so a picked template can be continued
     * straight away. Every call also empties the server suggestions and switches from the list
     * back to the grid.
     */
    private void resetActivitySuggestions() {
        if (activityTemplates.size() == 0) {
            activityTemplates.add("ATV Ride ");
            activityTemplates.add("Bike Trip to ");
            activityTemplates.add("Bird Watching ");
            activityTemplates.add("Boating ");
            activityTemplates.add("Boozing ");
            activityTemplates.add("Bungee Jumping ");
            activityTemplates.add("Cable Car Ride ");
            activityTemplates.add("Camping ");
            activityTemplates.add("Cruising on ");
            activityTemplates.add("Cycling ");
            activityTemplates.add("Dining ");
            activityTemplates.add("Enjoying ");
            activityTemplates.add("Exploring ");
            activityTemplates.add("Feasting ");
            activityTemplates.add("Feeling spiritual ");
            activityTemplates.add("Fishing ");
            activityTemplates.add("Flying Fox at ");
            activityTemplates.add("Gliding ");
            activityTemplates.add("Having Coffee ");
            activityTemplates.add("Having Tea ");
            activityTemplates.add("Hiking ");
            activityTemplates.add("Horse Riding ");
            activityTemplates.add("Kite Flying ");
            activityTemplates.add("Paragliding ");
            activityTemplates.add("Partying ");
            activityTemplates.add("Playing ");
            activityTemplates.add("Rappelling ");
            activityTemplates.add("Relaxing ");
            activityTemplates.add("Rock climbing ");
            activityTemplates.add("Safari at ");
            activityTemplates.add("Scuba Diving ");
            activityTemplates.add("Shopping ");
            activityTemplates.add("Sight seeing ");
            activityTemplates.add("Skating ");
            activityTemplates.add("Skiing ");
            activityTemplates.add("Sky diving ");
            activityTemplates.add("Snowboarding ");
            activityTemplates.add("Strolling ");
            activityTemplates.add("Sunbathing ");
            activityTemplates.add("Surfing ");
            activityTemplates.add("Swimming ");
            activityTemplates.add("Tasting ");
            activityTemplates.add("Touring in ");
            activityTemplates.add("Travelling to ");
            activityTemplates.add("Trip to ");
            activityTemplates.add("Visit to ");
            activityTemplates.add("Water skiing ");
            activityTemplates.add("Wine Tasting ");
        }

        suggestions.clear();
        suggestionAdapter.notifyDataSetChanged();
        setViewVisible(suggestionList, false);
        setViewVisible(activityGrid, true);
    }

    /**
     * Focus is requested before showSoftInput because the input method only attaches to a focused
     * view.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public void hideKeyboard() {
        // Only when some view has focus
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The toolbar is optional in the layout; without it no action bar is set and the home button
     * does not appear.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Publish a story");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Back and the toolbar's home button both route here. Both dialog buttons share one listener;
     * only the positive one finishes, and "No" just closes the dialog.
     */
    private void confirmExit() {
        try {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            };
            new AlertDialog.Builder(this).setMessage(getString(R.string.txt_msg_close_popup_header)).setPositiveButton("Yes", onClickListener).setNegativeButton("No", onClickListener).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1245) {
            if (resultCode == RESULT_OK) {
                // place_name gates the whole update. The other extras (lat, long, place_id,
                // location_obj) are read through toString, so a missing one throws inside the try
                // and leaves only the fields set before it.
                if (data.getSerializableExtra("place_name") != null) {
                    try {
                        String place = data.getSerializableExtra("place_name").toString();
                        locationText.setText(place);
                        storyModel.setPlaceName(place);
                        // Overwriting lastLat and lastLon here is what unlocks the activity search
                        // for users who had no stored coordinates.
                        lastLat = data.getSerializableExtra("lat").toString();
                        lastLon = data.getSerializableExtra("long").toString();
                        storyModel.setLatitude(lastLat);
                        storyModel.setLongitude(lastLon);
                        storyModel.setPlaceId(data.getSerializableExtra("place_id").toString());
                        storyModel.setLocationObject(data.getSerializableExtra("location_obj").toString());
                        clearLocationButton.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 1452) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // The first picked path becomes the story's main image path. The last list
                    // element is dropped because it is expected to be the add-photo tile: the
                    // picker opens either from the empty state or from the tile, which sits at the
                    // end.
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                    storyModel.setImagePath(images.get(0).path);
                    if (selectedImages.size() > 0) {
                        selectedImages.remove(selectedImages.size() - 1);
                    }
                    for (int i = 0; i < images.size(); i++) {
                        selectedImages.add(new MediaItem(images.get(i).path));
                    }
                    imageAdapter.notifyDataSetChanged();
                    setViewVisible(imagePickLayout, false);
                    setViewVisible(galleryList, true);
                    // The resize task works on this same list, marks each processed photo uploaded
                    // and appends the tile when there is room.
                    new ImageListUploadTask(selectedImages, 0).execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (resultCode == 0) {
                if (storyModel.getImagePath() == null) {
                    storyModel.setImagePath((String) null);
                }
                if (selectedImages.size() == 0 || selectedImages.get(0).getPath().equals("button")) {
                    setViewVisible(imagePickLayout, true);
                    setViewVisible(galleryList, false);
                } else {
                    setViewVisible(imagePickLayout, false);
                    setViewVisible(galleryList, true);
                }
            }
        } else if (requestCode == 3622) {
            if (resultCode == RESULT_OK) {
                // The tag screen receives selectedImages, tile included, and returns the whole
                // list, which replaces the current one. The label counts tags across all images: a
                // single tag shows that person's name, and more show "N People"; tags 1 and 2 on
                // two images give "3 People". The single name comes from the first tagged image's
                // first tag.
                if (data.getSerializableExtra("image_array") != null) {
                    try {
                        selectedImages.clear();
                        ArrayList<MediaItem> mediaItems = (ArrayList<MediaItem>) data.getSerializableExtra("image_array");
                        selectedImages.addAll(mediaItems);
                        imageAdapter.notifyDataSetChanged();

                        int count = 0;
                        String singleTagName = null;
                        for (int i = 0; i < selectedImages.size(); i++) {
                            if (selectedImages.get(i).getTags().size() > 0) {
                                if (singleTagName == null) {
                                    singleTagName = ((TaggedPerson) selectedImages.get(i).getTags().get(0)).getName();
                                }
                                count = count + selectedImages.get(i).getTags().size();
                            }
                        }
                        if (count > 0) {
                            if (count > 1) {
                                peopleTagText.setText(count + " People");
                            } else {
                                peopleTagText.setText(singleTagName);
                            }
                            peopleTagText.setVisibility(View.VISIBLE);
                        } else {
                            peopleTagText.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_storyupload:
                if (NetworkUtils.isNetworkAvailable(PublishStories.this)) {
                    // Checks run in order, so only the first missing piece is reported. At least
                    // two entries are required; with fewer than five photos the list ends in the
                    // tile, so this demands one real photo.
                    if (selectedImages.size() < 2) {
                        Toast.makeText(PublishStories.this, "Select story image first", Toast.LENGTH_SHORT).show();
                    } else if (uploadInProgress) {
                        Toast.makeText(PublishStories.this, "Please wait, photos are being prepared", Toast.LENGTH_SHORT).show();
                    } else if (activityNameText.getText().length() == 0) {
                        Toast.makeText(PublishStories.this, "Select activity name", Toast.LENGTH_SHORT).show();
                    } else if (storyModel.getPlaceName() == null) {
                        Toast.makeText(PublishStories.this, "Select story location", Toast.LENGTH_SHORT).show();
                    } else {
                        if (captionEdit.getText().length() == 0) {
                            storyModel.setCaption("");
                        } else {
                            storyModel.setCaption(captionEdit.getText().toString().trim());
                        }
                        // When the last entry is the tile, it is removed before the list goes
                        // into the story.
                        if (selectedImages.get(selectedImages.size() - 1).getPath().equals("button")) {
                            selectedImages.remove(selectedImages.size() - 1);
                        }
                        // selectedImages itself is reversed in place before being passed to the
                        // story, so the most recently added photos come first.
                        Collections.reverse(selectedImages);
                        storyModel.setMediaItems(selectedImages);
                        storyModel.setUserEmail(getUserEmail());
                        storyModel.setAeToken(getAeToken());
                        storyModel.setCaption(captionEdit.getText().toString().trim());
                        storyModel.setActivityName(activityNameText.getText().toString().trim());
                        storyModel.setStatus("0");
                        // Null means the user typed a free-text activity, since onTextChanged
                        // clears the id on every edit; "0" is the same default used for templates.
                        if (storyModel.getActivityId() == null) {
                            storyModel.setActivityId("0");
                        }
                        publishStory();
                    }
                } else {
                    Toast.makeText(PublishStories.this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.txt_select_location:
                hideKeyboard();
                if (NetworkUtils.isNetworkAvailable(PublishStories.this)) {
                    startActivityForResult(new Intent(PublishStories.this, SelectLocationActivity.class), 1245);
                } else {
                    Toast.makeText(PublishStories.this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }
                break;
            // Reopens the location picker with the same request code as the location text, so a
            // new choice overwrites the old place and coordinates.
            case R.id.btn_clear_location:
                hideKeyboard();
                if (NetworkUtils.isNetworkAvailable(PublishStories.this)) {
                    startActivityForResult(new Intent(PublishStories.this, SelectLocationActivity.class), 1245);
                } else {
                    Toast.makeText(PublishStories.this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_tag_count_people:
                // The list goes to the tag screen with the tile still in it; the 3622 result
                // replaces the list wholesale.
                startActivityForResult(new Intent(PublishStories.this, AEStoryTagScreen.class).putExtra("image_array", selectedImages), 3622);
                break;
            case R.id.translay_select_image:
                // With only the tile in the list, size is 1 and up to five photos can be picked.
                // An empty list also allows five.
                if (selectedImages.size() < 5) {
                    openPhotoPicker(selectedImages.size() == 0 ? 5 : 6 - selectedImages.size());
                }
                break;
            default:
                break;
        }
    }


    @TargetApi(26)
    private void createNotificationChannel2(String channel_id, String channel_name) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.parseColor("#21c0e8"));
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setDescription("All Events In City");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With acceptance cached and the network up, it sets up a progress notification under a fresh
     * random id, hands the story to StoryPublisher and finishes; progress and outcome then appear
     * only in the notification. Without cached acceptance, the terms dialog is offered instead,
     * and after acceptance the user must tap publish again.
     */
    private void publishStory() {
        if (PrefsHelper.getBoolean(this, "is_story_terms_accepted", false)) {
            if (NetworkUtils.isNetworkAvailable(PublishStories.this)) {
                createNotificationChannel2(ExternalReceiver.commonChannelId, ExternalReceiver.otherChannelName);
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(PublishStories.this, ExternalReceiver.commonChannelId);
                notificationBuilder
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                        .setContentTitle((CharSequence) "Your story is publishing")
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_event_photo_upload);
                notificationId = new Random().nextInt(2000);
                publishStoryWithProgress();
                Toast.makeText(this, "Publishing your story", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(PublishStories.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } else {
            TermsDialog termsDialog = new TermsDialog(PublishStories.this, new LoginDialogListener() {
                @Override
                public void onOptionSelected(String code) {

                    if (NetworkUtils.isNetworkAvailable(PublishStories.this)) {
                        submitTerms();
                    } else {
                        pendingTermsSubmit = true;
                        noInternetText.setText(getString(R.string.no_internet));
                        setViewVisible(errorLayout, true);
                        setViewVisible(retryLayout, true);
                        setViewVisible(rootLayout, false);
                        setViewVisible(publishButton, false);
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void onDismissed() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                confirmExit();
                return true;
            case R.id.home:
                confirmExit();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private String getUserEmail() {
        // Email and access token are read from LoginSession on each call rather than cached, so
        // they reflect the current session when the story is built.
        LoginSession loginSession = LoginSession.getInstance(this);
        return loginSession.getEmail();
    }

    private String getAeToken() {
        LoginSession loginSession = LoginSession.getInstance(this);
        return loginSession.getAccessToken();
    }

    /**
     * Drives the activity search overlay. Its menu supplies a Done action, and destroying the mode
     * through Done, a suggestion tap or the system close button restores the form.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_publish_story_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on this preparation
            // pass.
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Empty text keeps the mode open with an error on the box. Otherwise the typed text
            // becomes the visible activity name, and the activity id is left as it is, null after
            // typing, which publishing turns into "0".
            if (item.getItemId() == R.id.action_done) {
                hideKeyboard();
                RequestManager.getInstance(PublishStories.this).getRequestQueue().cancelAll("story_tags");
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setError("select activity name");
                } else {
                    searchEdit.clearFocus();
                    searchEdit.removeTextChangedListener(PublishStories.this);
                    if (searchEdit.getText().length() != 0) {
                        activityNameText.setText(searchEdit.getText().toString().trim());
                        searchEdit.setSelection(searchEdit.getText().length());
                        doingText.setVisibility(View.GONE);
                        activityNameText.setGravity(Gravity.LEFT);
                    }
                    mode.finish();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets the next tap on the activity name open a new mode;
            // outstanding searches are cancelled so no late result refills the hidden list.
            actionMode = null;
            hideKeyboard();
            searchLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            publishButton.setVisibility(View.VISIBLE);
            RequestManager.getInstance(PublishStories.this).getRequestQueue().cancelAll("story_tags");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        if (input.length() > 0) {

            storyModel.setActivityId(null);
            setViewVisible(clearSearchButton, true);
            setViewVisible(suggestionList, true);
            setViewVisible(activityGrid, false);
            searchActivities(input.toString().trim());
        } else if (input.length() == 0) {
            resetActivitySuggestions();
            setViewVisible(clearSearchButton, false);
            RequestManager.getInstance(this).getRequestQueue().cancelAll("story_tags");
            setViewVisible(searchProgress, false);
        }
    }

    /**
     * Toggles only between VISIBLE and GONE: an INVISIBLE view is left alone by both calls, and
     * repeating a call changes nothing.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (isVisible) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Each keystroke cancels requests queued under the "story_tags" tag before sending latitude,
     * longitude and the query. The clear button is hidden while the request runs and comes back in
     * the callback if text remains.
     */
    private void searchActivities(String query) {
        RequestManager.getInstance(this).getRequestQueue().cancelAll("story_tags");
        setViewVisible(searchProgress, true);
        setViewVisible(clearSearchButton, false);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("latitude", lastLat);
            requestData.put("longitude", lastLon);
            requestData.put("search_query", query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new ApiRequest(this, new ApiRequest.SearchCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // An empty array clears the list here, whereas parseSuggestions keeps the old
                    // list when nothing could be parsed.
                    if (response.length() != 0) {
                        parseSuggestions(response);
                    } else {
                        suggestions.clear();
                        suggestionAdapter.notifyDataSetChanged();
                    }
                    setViewVisible(searchProgress, false);
                    setViewVisible(activityGrid, false);
                    if (searchEdit.getText().length() != 0) {
                        setViewVisible(clearSearchButton, true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).searchStoryTags(requestData);
    }


    /**
     * Builds StoryActivity entries, skipping elements that fail to parse and leaving absent fields
     * unset. The visible list is replaced only if at least one entry was built, so an array whose
     * elements all fail keeps the previous suggestions.
     */
    private void parseSuggestions(JSONArray response) {
        ArrayList<StoryActivity> list = new ArrayList<>();
        try {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject object = response.getJSONObject(i);

                    StoryActivity storyActivity = new StoryActivity();
                    if (!object.isNull("id")) {
                        storyActivity.setId(object.get("id").toString());
                    }
                    if (!object.isNull("name")) {
                        storyActivity.setName(object.get("name").toString());
                    }
                    if (!object.isNull("count")) {
                        storyActivity.setCount(object.get("count").toString());
                    }
                    list.add(storyActivity);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if (list.size() != 0) {
                suggestions.clear();
                suggestions.addAll(list);
                suggestionAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Prepares picked photos on a background thread. For each entry that is neither the tile nor
     * already marked uploaded, an image wider than 2500 px is scaled to 2500 on its longer side,
     * rotated by its EXIF orientation and inserted into the media store, and the entry's path
     * switches to the new file. Narrower images are kept as they are in mode 0 and inserted
     * unscaled in mode 1. The uploaded flag means "processed", so photos from earlier picks are
     * skipped on later runs.
     */
    public class ImageListUploadTask extends AsyncTask<Void, Void, String> {

        private ArrayList<MediaItem> images;
        private int uploadMode = 0;

        public ImageListUploadTask(ArrayList<MediaItem> images, int mode) {
            this.images = images;
            this.uploadMode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread inside execute(), so the flag is already set when
            // the caller returns and the UI blocks picking, removal and publishing immediately.
            uploadInProgress = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            uploadInProgress = true;
            try {


                for (int i = 0; i < images.size(); i++) {
                    if (!images.get(i).getPath().equals("button")) {
                        if (!images.get(i).isUploaded()) {
                            InputStream source = null;
                            try {
                                Uri image_uri = Uri.fromFile(new File(images.get(i).getPath()));
                                int orientation = getExifRotation(images.get(i).getPath());
                                source = getContentResolver().openInputStream(image_uri);
                                Bitmap bitmap = null;
                                try {
                                    bitmap = BitmapFactory.decodeStream(source);
                                    // scale and rotate here
                                    if (bitmap != null) {
                                        // Rotation is applied only on this scaling path; smaller
                                        // photos keep their pixels as decoded.
                                        if (bitmap.getWidth() > 2500) {
                                            bitmap = scaleBitmap(bitmap, 2500, orientation);
                                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                            // insertImage returns a content Uri string;
                                            // getPathFromUri turns it into the file path that the
                                            // entry carries from here on.
                                            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Story_IMG_" + timeStamp + ".jpg", null);
                                            images.get(i).setUploaded(true);
                                            images.get(i).setPath(getPathFromUri(Uri.parse(path)));
                                        } else {
                                            if (uploadMode == 1) {
                                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Story_IMG_" + timeStamp + ".jpg", null);
                                                images.get(i).setUploaded(true);
                                                images.get(i).setPath(getPathFromUri(Uri.parse(path)));
                                            } else {
                                                images.get(i).setUploaded(true);
                                            }
                                        }
                                    } else {
                                        if (uploadMode == 1) {
                                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Story_IMG_" + timeStamp + ".jpg", null);
                                            images.get(i).setUploaded(true);
                                            images.get(i).setPath(getPathFromUri(Uri.parse(path)));
                                        } else {
                                            images.get(i).setUploaded(true);
                                        }
                                    }
                                } catch (OutOfMemoryError | Exception ex) {
                                    // Decode or encode failures, including running out of memory
                                    // on large photos, are swallowed; an entry that fails before
                                    // being marked keeps its original path and stays unmarked.
                                    System.gc();
                                } finally {
                                    // Recycling in finally frees the working bitmap whatever the
                                    // outcome, since nothing after this point uses it.
                                    if (bitmap != null) {
                                        try {
                                            bitmap.recycle();
                                        } catch (Exception ex) {

                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (source != null) {
                                    try {
                                        source.close();
                                    } catch (IOException e) {

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            try {
                uploadInProgress = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Append the add-photo button while there is room for more photos
                        if (images.size() < 5) {
                            images.add(new MediaItem("button"));
                            photosCountText.setText("Photos (" + (images.size() - 1) + ")");

                        } else if (images.size() == 5) {
                            photosCountText.setText("Photos (" + (5) + ")");

                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Background preparation of a single shared image read straight from its content Uri. Images
     * wider than 2500 px are scaled, rotated by the provider's orientation column and inserted
     * into the media store; in mode 1, narrower images are inserted unscaled too. uploadedUrl
     * holds the inserted item's content Uri string, or stays null when nothing was inserted.
     */
    public class UriUploadTask extends AsyncTask<Void, Void, String> {
        private Uri sourceUri;
        private String uploadedUrl;
        private int uploadMode = 0;
        int tickSecond;

        public UriUploadTask(Uri sourceUri, int mode) {
            this.sourceUri = sourceUri;
            this.uploadMode = mode;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                uploadInProgress = true;
                tickSecond = (int) (System.currentTimeMillis() / 1000) % 60;
                InputStream source = null;
                try {
                    source = getContentResolver().openInputStream(sourceUri);
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(source);
                        // scale and rotate here
                        if (bitmap != null) {
                            if (bitmap.getWidth() > 2500) {
                                // Orientation comes from the provider's column rather than EXIF,
                                // because only a Uri is available here.
                                int orientation = getImageOrientation(PublishStories.this, sourceUri);
                                bitmap = scaleBitmap(bitmap, 2500, orientation);
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                uploadedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Story_IMG_" + timeStamp + ".jpg", null);
                            } else {
                                if (uploadMode == 1) {
                                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                    uploadedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Story_IMG_" + timeStamp + ".jpg", null);
                                }
                            }
                        } else {
                            if (uploadMode == 1) {
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                uploadedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Story_IMG_" + timeStamp + ".jpg", null);
                            }
                        }
                    } catch (OutOfMemoryError | Exception ex) {
                        System.gc();
                    } finally {
                        if (bitmap != null) {
                            try {
                                bitmap.recycle();
                            } catch (Exception ex) {

                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {

                        }
                    }
                }
            } catch (Exception ex) {
                System.out.println("story upload e1+ " + ex.getLocalizedMessage());
                ex.printStackTrace();
                return null;
            }
            return uploadedUrl;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            uploadInProgress = false;
            try {
                if (uploadedUrl != null) {
                    Uri parsed = Uri.parse(uploadedUrl);
                    String path = getFilePathFromUri(PublishStories.this, parsed);
                    uploadedUrl = path;
                    if (path != null) {
                        int rotation = getExifRotation(uploadedUrl);
                        storyModel.setImagePath(path);
                        selectedImages.clear();
                        MediaItem mediaItem = new MediaItem(path);
                        mediaItem.setUploaded(true);
                        selectedImages.add(mediaItem);
                        selectedImages.add(new MediaItem("button"));
                        photosCountText.setText("Photos (" + (selectedImages.size() - 1) + ")");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    selectedImages.get(0).setUploaded(true);
                    selectedImages.add(new MediaItem("button"));
                    photosCountText.setText("Photos (" + (selectedImages.size() - 1) + ")");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hands storyModel to StoryPublisher with a listener that turns progress values out of 100
     * into the notification's bar and then replaces the bar with the outcome. Success links to the
     * published story when an id comes back, otherwise to the stories feed. Failure links back to
     * this activity with the story and notification id, which onCreate's isFromNotification branch
     * uses to retry.
     */
    private void publishStoryWithProgress() {

        StoryPublisher publisher = new StoryPublisher(storyModel, new StoryUploadListener() {
            @Override
            public void onProgress(int progress) {
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            @Override
            public void onUploadResult(boolean status, String title, String msg, String id) {
                if (status) {
                    notificationBuilder.setContentTitle((CharSequence) title)
                            .setContentText((CharSequence) msg)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    Intent intent22;
                    if (id != null) {
                        intent22 = new Intent(PublishStories.this, OpenFromUrl.class);
                        intent22.setData(Uri.parse(id));
                    } else {
                        intent22 = new Intent(PublishStories.this, StoriesFeed.class);
                    }
                    // FLAG_ONE_SHOT lets the pending intent fire only once; auto-cancel also
                    // removes the notification when it is tapped.
                    PendingIntent pendingIntent22 = PendingIntent.getActivity(PublishStories.this, 0, intent22, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setProgress(0, 0, false).setContentIntent(pendingIntent22).setAutoCancel(true).setOngoing(false).setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)).setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    finish();
                } else {
                    try {
                        Intent intent = new Intent(PublishStories.this, PublishStories.class);
                        intent.putExtra("isFromNotification", true);
                        intent.putExtra("story", storyModel);
                        intent.putExtra("noti_id", notificationId);
                        // A unique action makes each retry Intent differ under
                        // Intent.filterEquals, which ignores extras; otherwise an earlier
                        // PendingIntent with request code 0 and its stale story could be returned
                        // instead.
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        PendingIntent pendingIntent = PendingIntent.getActivity(PublishStories.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        notificationBuilder.setContentTitle((CharSequence) title)
                                .setContentText((CharSequence) "Tap to Retry")
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setOngoing(false)
                                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                                .setSmallIcon(R.drawable.ic_event_photo_upload)
                                .setProgress(0, 0, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same publishing flow for the retry launch. It does not call finish on completion because
     * onCreate finishes the activity right after starting it, and its failure branch attaches the
     * story again so the retry can repeat.
     */
    private void publishWithNotification(Story storyModel) {
        StoryPublisher publisher = new StoryPublisher(storyModel, new StoryUploadListener() {
            @Override
            public void onProgress(int progress) {
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            @Override
            public void onUploadResult(boolean status, String title, String msg, String id) {
                if (status) {
                    notificationBuilder.setContentTitle((CharSequence) title)
                            .setContentText((CharSequence) msg);
                    Intent intent22;
                    if (id != null) {
                        intent22 = new Intent(PublishStories.this, OpenFromUrl.class);
                        intent22.setData(Uri.parse(id));
                    } else {
                        intent22 = new Intent(PublishStories.this, StoriesFeed.class);
                    }
                    PendingIntent pendingIntent22 = PendingIntent.getActivity(PublishStories.this, 0, intent22, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setProgress(0, 0, false).setContentIntent(pendingIntent22).setAutoCancel(true).setOngoing(false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                } else {
                    notificationBuilder.setContentTitle((CharSequence) title)
                            .setContentText((CharSequence) "Tap to Retry");
                    Intent intent = new Intent(PublishStories.this, PublishStories.class);
                    intent.putExtra("isFromNotification", true);
                    // The field, not the parameter, is attached here; onCreate set both to the
                    // same deserialized story before calling this method.
                    intent.putExtra("story", PublishStories.this.storyModel);
                    intent.putExtra("noti_id", notificationId);
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent pendingIntent = PendingIntent.getActivity(PublishStories.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setProgress(0, 0, false).setContentIntent(pendingIntent).setAutoCancel(true).setOngoing(false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }
        });
    }
}
