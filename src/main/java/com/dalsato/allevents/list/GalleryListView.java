/*
 * Shows the photos of one event in a list and lets the user add new ones. onCreate reads the
 * launching intent and uses its "images" list if one is present; otherwise it starts PhotoLoader
 * with the session's token and user id. The loader copies each EventPhoto into a string map and
 * appends it to the images list that the adapter shares. A row tap comes back through onResult,
 * which opens the full view with the whole list and the tapped position. The upload menu item runs
 * a chain of checks: network, access token, the stored publish flag and the granted permission.
 * That chain ends in login, a permission request or the camera/gallery chooser, and the login and
 * permission steps share one permissionCallback field that a later result invokes.
 */
package com.dalsato.allevents.list;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.activities.StyledViewActivity;
import com.dalsato.allevents.adapter.GalleryListViewAdapter;
import com.dalsato.allevents.detailview.EventPhoto;
import com.dalsato.allevents.detailview.PhotoUpload;
import com.dalsato.allevents.detailview.PhotoLoadListener;
import com.dalsato.allevents.detailview.PhotoLoader;
import com.dalsato.allevents.detailview.AvatarDialog;
import com.dalsato.allevents.detailview.AvatarDialogListener;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helpers.CustomTabsHelper;
import com.dalsato.allevents.helpers.CustomTabFallback;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.PermissionChecker;
import com.dalsato.allevents.utill.NetworkUtils;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen listing the photos of one event. It implements DialogResultListener so the adapter's item
 * clicks arrive in onResult.
 */
public class GalleryListView extends AppCompatActivity implements DialogResultListener {
    /**
     * Request code passed to startActivityForResult in startLoginForResult; onActivityResult acts
     * on a login result only when its code matches this value.
     */
    private static final int IMAGE_ADDITIONAL_PERMISSION_LOGIN = 4688;
    /**
     * Request code matched in onRequestPermissionsResult; only this code opens the camera upload
     * screen after a grant.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 123;
    /**
     * Set to this in onCreate; getUserIdString and requestPublishPermission read it, so they must
     * run after onCreate has assigned it.
     */
    private Activity activity;
    /**
     * Pending continuation for the current login or permission step; startLoginForResult and
     * requestAdditionalPermission each overwrite it, so only the most recent request's callback is
     * notified.
     */
    private LoginCallback permissionCallback;
    /**
     * Loading row at the bottom of the list; it is removed once photos arrive, or at once when the
     * list came from the intent.
     */
    private View loadingFooter;
    private String eventName, eventId;
    /**
     * Taken from the "requested_position" extra and treated as one-based: the scroll in onCreate
     * selects row requestedPosition - 1, and the default 0 means no scroll.
     */
    private int requestedPosition = 0;
    /**
     * Last toast shown by showToast, kept so that a new message can cancel the previous one
     * instead of queueing behind it.
     */
    private Toast toast;
    @BindView(R.id.gallerylistview_listview)
    ListView mListview;
    @BindView(R.id.txt_gal_no_image_found)
    TextView noImageFound;
    /**
     * Backing list shared with the adapter and passed whole to the detail view. Each map holds the
     * keys "imagelink", "avatar", "fromname", "capstion", "thumblink" and "facebook_photo_id". It
     * stays null until it is filled from the intent or created before the network load.
     */
    private ArrayList<HashMap<String, String>> images;
    /**
     * From the "isFromNotification" extra; when true, onCreate runs the cleanup task and the
     * upload chooser clears the "shouldGalleryListDestroy" preference.
     */
    private boolean isFromNotification=false;
    private GalleryListViewAdapter adapter;
    private String TAG = AppLog.tagFor(GalleryListView.class);

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart(){
        super.onStart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent() calls see it; the fields read in
        // onCreate are not read again here.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallerylistview);
        // Binding must come before any use of mListview or noImageFound below, since
        // GalleryListView_ViewBinding fills them.
        ButterKnife.bind(this);
        setupToolbar();
        activity=this;
        // Must follow setupToolbar, because readIntentExtras sets the action bar title through
        // getSupportActionBar.
        readIntentExtras();
        if(isFromNotification){
            LoadImagesTask task = new LoadImagesTask();
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
            // in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Inflated with the list as parent but not attached (false), so that addFooterView can
        // attach it.
        loadingFooter = getLayoutInflater().inflate(R.layout.item_loading, mListview, false);
        if (loadingFooter != null) {
            mListview.addFooterView(loadingFooter);
        }


        // Null here means no "images" extra was read, so the photos are fetched. Otherwise the
        // intent's list is shown as it is and the loading footer is dropped straight away.
        if (images==null) {
            System.out.println("gallery null");

            images = new ArrayList<HashMap<String, String>>();
            PhotoLoader photoLoader = new PhotoLoader();
            photoLoader.loadPhotos(GalleryListView.this, getAccessToken(), getUserIdString(), eventId, new PhotoLoadListener() {
                @Override
                public void onPhotosLoaded(ArrayList<EventPhoto> photos) {
                    // Each EventPhoto becomes one map appended to the shared images list, and the
                    // adapter is told once afterwards. An empty result is handled like a failure:
                    // the list is hidden and the "no image found" text is shown.
                    if (photos.size() > 0) {
                        for (int i = 0; i < photos.size(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("imagelink", photos.get(i).getLargeImageUrl());
                            map.put("avatar", photos.get(i).getAvatar());
                            map.put("fromname", photos.get(i).getName());
                            map.put("capstion", photos.get(i).getMessage());
                            map.put("thumblink", photos.get(i).getThumbImageUrl());
                            map.put("facebook_photo_id", photos.get(i).getFacebookPhotoId());
                            images.add(map);
                        }
                        // The footer count check avoids removing a footer that is no longer
                        // attached.
                        if (mListview.getFooterViewsCount() > 0) {
                            mListview.removeFooterView(loadingFooter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        mListview.setVisibility(View.GONE);
                        noImageFound.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPhotosLoadFailed() {
                    mListview.setVisibility(View.GONE);
                    noImageFound.setVisibility(View.VISIBLE);
                }
            });
        } else {
            if (mListview.getFooterViewsCount() > 0) {
                mListview.removeFooterView(loadingFooter);
            }
        }
        // The adapter wraps the same images list object, so maps added by the loader callback
        // appear after notifyDataSetChanged without handing over a new list.
        adapter = new GalleryListViewAdapter(images,GalleryListView.this);
        mListview.setAdapter(adapter);
        // Row taps come back through this activity's onResult.
        adapter.setClickListener(GalleryListView.this);
        mListview.post(new Runnable() {

            @Override
            public void run() {

                // Turns the one-based position into a row index and skips it when out of range.
                // For example, requested_position 3 with five images selects row 2, while 0 or a
                // value above the list size does nothing. The size checked is that of images when
                // the runnable runs, which may still be empty while photos are loading.
                if(requestedPosition-1>=0&&requestedPosition-1< images.size()){
                    AppLog.d(TAG, "should scroll to position " + (requestedPosition-1));
                    mListview.setSelection(requestedPosition - 1);
                }

            }
        });
    }

    /**
     * Reads the user id from the LoginSession singleton; relies on activity having been set in
     * onCreate.
     */
    private String getUserIdString() {
        LoginSession loginSession = LoginSession.getInstance(activity);
        return loginSession.getUserId();
    }

    /**
     * Runs a CalendarHelper cleanup off the main thread and then closes the helper. It has no
     * onPostExecute, so it never updates the screen.
     */
    public class LoadImagesTask extends AsyncTask<Void, Boolean, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            CalendarHelper calendarHelper=new CalendarHelper(GalleryListView.this);
            calendarHelper.cleanUp();
            calendarHelper.close();
            return null;
        }
    }

    /**
     * Reads the event name, id, notification flag, requested position and an optional prebuilt
     * image list from the launching intent.
     */
    private void readIntentExtras() {
        // Everything sits in one try block. If any step throws, the remaining steps are skipped
        // and those fields keep their defaults; for images that means null, and so a network load
        // in onCreate.
        try {
            eventName = getIntent().getStringExtra("eventname");
            eventId = getIntent().getStringExtra("event_id");
            isFromNotification=getIntent().getBooleanExtra("isFromNotification",false);
            requestedPosition=getIntent().getIntExtra("requested_position",0);

            getSupportActionBar().setTitle("Images for " + eventName);
            // Unchecked cast; the extra is expected to be the same list of string maps that
            // onResult passes on.
            if(getIntent().getExtras().getSerializable("images")!=null){
                images = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("images");
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Installs the layout's toolbar as the action bar with a back arrow. If the layout has no
     * toolbar nothing is set, and the later getSupportActionBar calls depend on this having run.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Images");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);

        // Only the login started by startLoginForResult is handled here. RESULT_OK reports true to
        // permissionCallback, RESULT_CANCELED shows a failure toast and reports false, and any
        // other result code is ignored.
        if (requestCode == IMAGE_ADDITIONAL_PERMISSION_LOGIN) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (permissionCallback != null) {
                        permissionCallback.onLoginResult(true);
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.str_msg_login_failed), Toast.LENGTH_LONG).show();
                    if (permissionCallback != null) {
                        permissionCallback.onLoginResult(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Both android.R.id.home and the app's own R.id.home go back through onBackPressed, so
            // the result intent is always set.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.home:
                onBackPressed();
                return true;
            case R.id.top_bar_upload:
                try {
                    // The upload item runs these checks in order. No network shows a toast, and no
                    // access token shows the login dialog. If the stored publish flag is off, the
                    // chooser opens at once. If the flag is on, the chooser opens when the current
                    // token already has "publish_actions" or "should_post_facebook" is true;
                    // otherwise the extra permission is requested first.
                    if (NetworkUtils.isNetworkAvailable(GalleryListView.this)) {
                        if (getAccessToken() != null) {
                            if (PrefsHelper.getBoolean(GalleryListView.this, PrefKeys.publishPermissionKey, false)) {
                                if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                                    showUploadChooser();
                                } else {
                                    if (PrefsHelper.getBoolean(getApplicationContext(), "should_post_facebook", false)) {
                                        showUploadChooser();
                                    } else {
                                        // The chooser is shown only if the permission login
                                        // succeeds; a false result ends the flow with no message.
                                        requestAdditionalPermission(new LoginCallback() {
                                            @Override
                                            public void onLoginResult(boolean isLogin) {
                                                AppLog.d(TAG, "State : Gallry add get res");
                                                if (isLogin) {
                                                    showUploadChooser();
                                                }
                                            }
                                        }, "Publish");
                                    }
                                }
                            } else {
                                showUploadChooser();
                            }
                        } else {
                            showLoginDialog();
                        }
                    } else {
                        showToast("Couldn't Connect to the network.");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The item counts as handled even when an exception was caught and logged above.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Opens the URL in a custom tab with the page title shown; any exception is only logged,
     * leaving the screen as it was.
     */
    private void openUrl(String url) {
        try {
            CustomTabsHelper.openCustomTab(
                    GalleryListView.this,
                    new CustomTabsIntent.Builder().setShowTitle(true).build(),
                    Uri.parse(url),
                    new CustomTabFallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Login dialog on upload button click//
    public void showLoginDialog() {
        new LoginDialog(this, new LoginDialogListener() {
            @Override
            public void onOptionSelected(String type) {

                System.out.println("AELOGIN login dialog option selected " + type);

                // "google" and "fb" both start the login activity and continue to
                // requestPublishPermission on success. "privacy" and "terms" open the matching
                // pages, and any other type does nothing.
                switch (type) {
                    case "google":
                    case "fb":
                        startLoginForResult(new LoginCallback() {
                            @Override
                            public void onLoginResult(boolean isSuccess) {
                                if (isSuccess) {
                                    requestPublishPermission();
                                }
                            }
                        }, type);
                        break;
                    case "privacy":
                        openUrl("https://gatherings.example/privacy");
                        break;
                    case "terms":
                        openUrl("https://gatherings.example/conditions");
                        break;

                }
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    /**
     * Shows the AvatarDialog and then, whatever its result, repeats the upload menu's publish
     * checks to decide between opening the chooser directly and requesting the extra permission
     * first.
     */
    private void requestPublishPermission() {
        new AvatarDialog(activity, new AvatarDialogListener() {
            @Override
            public void onAvatarResult(boolean isChanged) {
                if (GalleryListView.this != null) {
                    if (PrefsHelper.getBoolean(GalleryListView.this, PrefKeys.publishPermissionKey, false)) {
                        if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                            showUploadChooser();
                        } else {
                            if (PrefsHelper.getBoolean(GalleryListView.this, "should_post_facebook", false)) {
                                showUploadChooser();
                            } else {
                                requestAdditionalPermission(new LoginCallback() {
                                    @Override
                                    public void onLoginResult(boolean ret) {
                                        try {
                                            showUploadChooser();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, "Publish");
                            }
                        }
                    } else {
                        showUploadChooser();
                    }

                }
            }
        });

    }

    /**
     * Stores the callback in permissionCallback and then asks for confirmation; only a dialog
     * result of position 1 starts LoginSession.login. A successful login reports true to the
     * stored callback, and a failed one shows a toast without calling it.
     */
    public void requestAdditionalPermission(final LoginCallback callback, String permission) {
        this.permissionCallback = callback;

        String msg = "Kindly provide us " + permission + " permission to perform this action.";
        ConfirmDialog dlg = new ConfirmDialog();
        dlg.show(GalleryListView.this, "Additional Permission Required",
                msg,
                "Allow", "Cancel",
                new DialogResultListener() {

                    @Override
                    public void onResult(int position) {
                        if (position == 1) {
                            LoginSession loginSession = LoginSession.getInstance(getApplicationContext());
                            loginSession.login(GalleryListView.this, new LoginSession.LoginCallback() {
                                @Override
                                public void onResult(boolean isSuccess, LoginSession.LoginError err) {
                                    if (isSuccess) {
                                        if (permissionCallback != null) {
                                            permissionCallback.onLoginResult(true);
                                        } else {
                                            permissionCallback.onLoginResult(false);

                                        }
                                    } else {
                                        Toast.makeText(GalleryListView.this, R.string.no_publish_permissiom, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with "shouldRefresh" set to the string "false", not a boolean,
        // so the caller must read it with getStringExtra.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("shouldRefresh", "false");
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Token from the LoginSession singleton; the upload menu treats null as not logged in and
     * shows the login dialog.
     */
    private String getAccessToken() {
        LoginSession loginSession = LoginSession.getInstance(this);
        return loginSession.getAccessToken();
    }

    /**
     * Offers camera or gallery, and both launch PhotoUpload with the event id, name, "isCapture"
     * and view name. The camera path checks the camera permission and then the storage permission,
     * while the gallery path starts with no check.
     */
    @SuppressLint("NewApi")
    private void showUploadChooser() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] str = {"Take a Photo", "Upload From Gallery"};
        builder.setCancelable(true);
        builder.setTitle("Select Image");
        builder.setItems(str,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFromNotification){
                            PrefsHelper.putBoolean(GalleryListView.this,"shouldGalleryListDestroy",false);
                        }
                        if (which == 0) {
                            int permResult = PermissionChecker.checkPermission(GalleryListView.this, Manifest.permission.CAMERA);
                            // PermissionChecker results 0, 1 and 3 let the flow continue, and 2
                            // takes the branch below. The storage check runs only after the camera
                            // check has passed.
                            if (permResult == 0
                                    || permResult == 1
                                    || permResult == 3) {

                                permResult = PermissionChecker.checkPermission(GalleryListView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (permResult == 0
                                        || permResult == 1
                                        || permResult == 3) {
                                    Intent intent = new Intent(GalleryListView.this, PhotoUpload.class);
                                    intent.putExtra("isCapture", true);
                                    intent.putExtra("event_id", eventId);
                                    // "" + eventName turns a null name into the string "null"
                                    // rather than a null extra.
                                    intent.putExtra("event_name", "" + eventName);
                                    intent.putExtra("view_name","GalleryListView");
                                    startActivity(intent);
                                } else if (permResult == 2) {
                                    // On the first result of 2, only the "is_1st_storage_perm"
                                    // flag is cleared. On later ones, the settings dialog appears
                                    // when shouldShowRequestPermissionRationale returns false.
                                    if (PrefsHelper.getBoolean(GalleryListView.this, "is_1st_storage_perm", true)) {
                                        PrefsHelper.putBoolean(GalleryListView.this, "is_1st_storage_perm", false);
                                    } else {
                                        boolean should = ActivityCompat.shouldShowRequestPermissionRationale(GalleryListView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        if (!should) {
                                            showPermissionSettingsDialog(getResources().getString(R.string.str_storage_turn_on));
                                        }
                                    }
                                }
                            } else if (permResult == 2) {
                                // Same first-time flag and rationale handling as the storage
                                // branch, using "is_1st_cam_perm" and the camera permission.
                                if (PrefsHelper.getBoolean(GalleryListView.this, "is_1st_cam_perm", true)) {
                                    PrefsHelper.putBoolean(GalleryListView.this, "is_1st_cam_perm", false);
                                } else {

                                    boolean should = ActivityCompat.shouldShowRequestPermissionRationale(GalleryListView.this, Manifest.permission.CAMERA);
                                    if (!should) {
                                        showPermissionSettingsDialog(getResources().getString(R.string.str_camera_turn_on));
                                    }

                                }
                            }
                        } else {
                            Intent intent = new Intent(GalleryListView.this, PhotoUpload.class);
                            intent.putExtra("event_name", "" + eventName);
                            intent.putExtra("isCapture", false);
                            intent.putExtra("event_id", eventId);
                            intent.putExtra("view_name","GalleryListView");
                            startActivity(intent);
                        }
                    }
                });
        builder.create().show();
    }
    /**
     * Only PERMISSIONS_REQUEST_CODE is handled, and only the first grant result is checked; a
     * grant opens the camera upload screen. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        try{
            switch (permsRequestCode) {
                case PERMISSIONS_REQUEST_CODE:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(GalleryListView.this, PhotoUpload.class);
                        intent.putExtra("isCapture", true);
                        intent.putExtra("event_name", ""+eventName);
                        intent.putExtra("event_id", eventId);
                        intent.putExtra("view_name","GalleryListView");
                        startActivity(intent);
                    }
                    break;
            }
        }catch (ArrayIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
    }




    /**
     * Builds a dialog whose "Turn on" button opens this app's details page in the system settings,
     * using a package URI from getPackageName(); "Cancel" only dismisses it.
     */
    private void showPermissionSettingsDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleGray);
            builder.setMessage(message);
            builder.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Called by the adapter for a row tap; passes the whole images list and the tapped position to
     * StyledViewActivity. An OutOfMemoryError while building or starting the intent is caught and
     * logged after a gc request, and the tap is dropped.
     */
    @Override
    public void onResult(int position) {
        try {
            Intent intent = new Intent(GalleryListView.this, StyledViewActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("position", position);
            startActivity(intent);

        } catch (OutOfMemoryError ex) {
            System.gc();
            ex.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the callback in permissionCallback and starts LoginActivity with the login type;
     * onActivityResult delivers the outcome under IMAGE_ADDITIONAL_PERMISSION_LOGIN.
     */
    public  void startLoginForResult(LoginCallback loginCallback, String type) {
        this.permissionCallback = loginCallback;

        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("screen", "Gallery");
        loginIntent.putExtra("login_type",type);

        startActivityForResult(loginIntent, IMAGE_ADDITIONAL_PERMISSION_LOGIN);

    }
    private void showToast(String msg) {

        // Cancels any earlier toast from this method before showing the new one, so repeated
        // messages replace each other rather than stacking.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }




}
