/*
 * Shows another user's profile screen: the header comes from intent extras, then a POST fetches
 * the full profile and fills the name, location, images, follow and notification controls and a
 * stats fragment. With no login token, a delayed login dialog is shown first, and a successful
 * login result reloads the profile. A failed load leaves the screen with a toast. A server error
 * either shows the server message or opens the user's Facebook page, and then the screen closes.
 * Leaving for the share sheet, a chat or Facebook while opened from a notification first writes
 * "shouldUserProfileDestroy" as false. A successful load also enables the send-message menu item,
 * and the loaded profile URL unlocks the share and list actions.
 */
package com.dalsato.allevents.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.UserCurated;
import com.dalsato.allevents.activities.ChatviewNewActivity;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.CircleTransform;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {
    /**
     * userId starts as the intent's "user_id" and is replaced by the server's "user_id" after a
     * successful load. That is why a Facebook id passed in is later used as a plain user id for
     * chat, follow and the curated list.
     */
    private String userId, myUserId, userName, thumbUrl;
    boolean isFacebookUser;
    private LinearLayout progressLayout;
    private RelativeLayout gradientLayout;
    private TextView nameText, locationText;
    private ImageView thumbImage, coverImage;
    private Toast currentToast;
    private boolean isFollowing = false;
    /**
     * Matches the index of the notification dialog's choices, so the dialog can preselect it and
     * store the tapped index straight back.
     */
    private int notifySetting = 0; //0 on 1 off
    /**
     * Stays null until a profile load succeeds. The share and list menu actions check it to tell
     * whether loading has finished.
     */
    private String profileUrl = null;
    private String shareName = null;
    private com.dalsato.allevents.user.ResponsiveScrollView mainScroll;
    /**
     * Static and public, so it holds the last state of whichever instance scrolled most recently.
     * The scroll listener sets it and the end-scroll listener clears it.
     */
    public static boolean atBottom;
    private boolean openedFromNotification = false;
    /**
     * Read when the options menu is built. Becomes true only after a successful profile load,
     * which then rebuilds the menu.
     */
    private boolean canSendMessage = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login session gets every activity result first, before the login request code below
        // is checked.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);

        // Same request code startLogin passes to startActivityForResult. Success reloads the
        // profile with the new token; cancelling closes the screen, because a logged-out user has
        // nothing to see here.
        if (requestCode == 4688) {

            if (resultCode == RESULT_OK) {
                reloadAfterLogin();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuMain) {
        try {
            getMenuInflater().inflate(R.menu.user_menu, menuMain);
            // The send-message item is hidden until canSendMessage becomes true. Invalidating the
            // menu after a load calls this method again to show it.
            MenuItem sendMessageMenuItem = menuMain.findItem(R.id.top_bar_send_message);
            if (canSendMessage) {
                sendMessageMenuItem.setVisible(true);
            } else {
                sendMessageMenuItem.setVisible(false);
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menuMain);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.home:
                onBackPressed();
                return true;
            case R.id.top_bar_list:
                // A non-null profileUrl means the profile has loaded. Until then, both list and
                // share only show a "Please wait." toast.
                if (profileUrl != null) {
                    intent = new Intent(this, UserCurated.class);
                    intent.putExtra("with_user_id", userId);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Please wait.", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.top_bar_share:
                if (profileUrl != null) {
                    // Falls back to the word "user" when no name has been loaded, so the text
                    // never shows "null".
                    if (shareName == null) {
                        shareName = "user";
                    }
                    String shareBody = "Follow " + shareName + " on Meetwise and stay updated about events " + shareName + " is attending! " + profileUrl;

                    if (openedFromNotification) {
                        PrefsHelper.putBoolean(this, "shouldUserProfileDestroy", false);
                    }

                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, "Share using"));
                } else {
                    Toast.makeText(this, "Please wait.", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.top_bar_send_message:
                // userId is compared after the server has replaced it, so your own profile is
                // caught whether it was opened by user id or by another id the server resolves.
                if (userId.equals(myUserId))
                    Toast.makeText(this, "You can't send message to yourself. :)", Toast.LENGTH_LONG).show();
                else {
                    //create new chat room with user
                    //set create new room parameter
                    if (openedFromNotification) {
                        PrefsHelper.putBoolean(this, "shouldUserProfileDestroy", false);
                    }
                    // Starts a new chat room with this user. The room name is userName, taken from
                    // the intent or from the loaded first and last name.
                    intent = new Intent(this, ChatviewNewActivity.class);
                    intent.putExtra("with_user_id", userId);
                    intent.putExtra("is_new_room_create", true);
                    intent.putExtra("chat_type", "user");
                    intent.putExtra("room_name", userName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is optional in the layout. If it is missing, no support action bar is set,
        // and later calls such as getSupportActionBar().setTitle depend on one being present.
        if (toolbar != null) {
            toolbar.setTitle("Profile");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        setupToolbar();
        myUserId = LoginSession.getInstance(this).getUserId();
        userName = getIntent().getStringExtra("user_name");
        userId = getIntent().getStringExtra("user_id");
        thumbUrl = getIntent().getStringExtra("user_thumb");
        isFacebookUser = getIntent().getBooleanExtra("isfacebook", false);

        try {
            openedFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The calendar cleanup runs only when the screen was opened from a notification, on a
        // background thread so it does not block creation.
        if (openedFromNotification) {
            runPrefetch();
        }

        mainScroll = (ResponsiveScrollView) findViewById(R.id.uspv_mainscroll);

        thumbImage = (ImageView) findViewById(R.id.uspv_iv_thumb);
        coverImage = (ImageView) findViewById(R.id.uspv_image_cover);
        progressLayout = (LinearLayout) findViewById(R.id.userProfile_lay_progress);
        gradientLayout = (RelativeLayout) findViewById(R.id.uspv_lay_gradiant);

        Typeface proximaNovaRegularFont = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.otf");

        nameText = (TextView) findViewById(R.id.uspv_txt_name);
        nameText.setTypeface(proximaNovaRegularFont);
        // Shows the name passed in right away. The loaded first and last name overwrites it later.
        if (userName != null) {
            nameText.setText(userName);
            getSupportActionBar().setTitle(userName);
        } else {
            nameText.setText("");
        }

        // The thumbnail and cover load from the intent URL right away, so a picture shows before
        // the network call returns. The gradient overlay appears only once the cover has loaded.
        if (thumbUrl != null && !thumbUrl.equals("")) {
            Picasso.with(this).load(thumbUrl).transform(new com.dalsato.allevents.utill.CircleTransform(this, 10)).placeholder(R.drawable.placeholder_hex).error(R.drawable.placeholder_hex).into(thumbImage);
            Picasso.with(this).load(thumbUrl).transform(new RoundedTransform(15)).into(coverImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                    if (gradientLayout.getVisibility() == View.GONE) {
                        gradientLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

        locationText = (TextView) findViewById(R.id.uspv_txt_location);
        locationText.setTypeface(proximaNovaRegularFont);


        // With a token, the profile loads at once if the network is up. Without one, the login
        // dialog is posted 400 ms later, and dismissing it closes the screen.
        if(getLoginToken()!=null){
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadProfile(userId, getLoginToken(),isFacebookUser);
            } else {
                showToast("Couldn't Connect to the network.");
            }

        }else{
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            new LoginDialog(UserProfile.this, new LoginDialogListener() {
                                @Override
                                public void onOptionSelected(String type) {
                                    System.out.println("AELOGIN login dialog option selected " + type);
                                    if (NetworkUtils.isNetworkAvailable(UserProfile.this)) {
                                        // startLogin opens the login screen for a result, and the
                                        // result arrives in onActivityResult under the same
                                        // request code.
                                        startLogin(type);
                                    } else {
                                        showToast("Couldn't Connect to the network.");
                                    }
                                }

                                @Override
                                public void onDismissed() {
                                    finish();
                                }
                            });

                        }
                    }, 400);

        }


        mainScroll.setOnEndScrollListener(new ResponsiveScrollView.EndScrollListener() {
            @Override
            public void onEndScroll() {
                atBottom = false;
            }
        });

        mainScroll.setOnScrollChangeListener(new ResponsiveScrollView.ScrollChangeListener() {
            @Override
            public void onScrolled(int left, int top, int oldLeft, int oldTop) {
                // Uses the scroll view's last child as the content. Example: child bottom 2000,
                // view height 800 and scrollY 1200 give diff 0, so atBottom becomes true. Any
                // other value makes it false.
                View view = mainScroll.getChildAt(mainScroll.getChildCount() - 1);
                int diff = (view.getBottom() - (mainScroll.getHeight() + mainScroll.getScrollY()));

                atBottom = diff == 0;
            }
        });


    }

    /**
     * Runs the calendar helper's cleanup off the main thread and closes the helper afterwards. The
     * task returns nothing and has no post-execute step.
     */
    public class PrefetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            CalendarHelper ch = new CalendarHelper(UserProfile.this);
            ch.cleanUp();
            ch.close();
            return null;
        }
    }

    public void runPrefetch() {
        // Uses the shared thread pool executor, so the task runs in parallel rather than queuing
        // behind other serial AsyncTasks.
        new PrefetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sizes the fragment container to the screen height left over below the action bar, then
     * replaces its content with a new ProfileInfoFragment. Every value is passed as a string
     * argument, and a null value becomes "null" through the string concatenation.
     */
    private void showProfileFragment(String name, String userId, String followers_count,
                                     String org_following_count, String users_following_count,
                                     String events_attended_count) {

        FrameLayout fragmentView = (FrameLayout) findViewById(R.id.sample_content_fragment);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getFragmentHeight());
        fragmentView.setLayoutParams(params);

        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

        ProfileInfoFragment f = new ProfileInfoFragment();
        Bundle b = new Bundle();
        b.putCharSequence("name", name);
        b.putCharSequence("user_id", userId + "");
        b.putCharSequence("followers_count", followers_count + "");
        b.putCharSequence("org_following_count", org_following_count + "");
        b.putCharSequence("users_following_count", users_following_count + "");
        b.putCharSequence("events_attended_count", events_attended_count + "");
        f.setArguments(b);
        fragmentManager.replace(R.id.sample_content_fragment, f);
        fragmentManager.commit();
    }


    /**
     * Subtracts the action bar height and a fixed padding from the display height. Example: 1920
     * px high, a 168 px action bar and density 3 (75 px of padding) give 1677 px.
     */
    private int getFragmentHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels - getActionBarHeight() - getExtraPaddingPx();
    }

    private int getActionBarHeight() {
        // The bar's measured height is 0 before layout. In that case the theme's actionBarSize
        // attribute is converted to pixels instead, and 0 comes back if the attribute cannot be
        // resolved.
        int actionBarHeight = getSupportActionBar().getHeight();
        if (actionBarHeight != 0)
            return actionBarHeight;
        final TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        return actionBarHeight;
    }


    private int getExtraPaddingPx() {
        // 25 dp in pixels, rounded up. Density 1.5 gives 37.5, which becomes 38.
        return (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any toast still queued by showToast so it does not outlive the screen.
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * POSTs the id and the token as JSON, then handles the reply on the main thread. A reply with
     * error "1" leads away and finishes the screen. Any other reply fills the views and the stats
     * fragment. A network or server failure only hides the progress view and shows a toast. The
     * userId parameter is final because the error branch uses it to build the Facebook intent.
     */
    private void loadProfile(final String userId, String userToken,boolean isFacebookUser) {

        // The progress layout is hidden when a load succeeds or the request fails.
        if (progressLayout.getVisibility() == View.GONE) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        // This local profileUrl is the request endpoint. It shadows the field of the same name,
        // which is set from the response further down.
        String profileUrl = new BuggyFile().composeString(21);
        HashMap<String, String> params = new HashMap<String, String>();
        // Facebook users are looked up under "facebook_id", all others under "user_id", each with
        // the same id value.
        if(isFacebookUser){
            params.put("facebook_id", userId);
        }else{
            params.put("user_id", userId);
        }

        // The login token goes under the "email" key. It is left out when the token is null.
        if (userToken != null)
            params.put("email", userToken);
        JSONObject jObj = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, profileUrl, jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // parseProfile never returns null, but it can return a partial map. A
                        // missing key gives null here, and the exception that follows is caught by
                        // the outer catch, which only prints it.
                        HashMap<String, String> profile = parseProfile(response);
                        if (profile != null) {
                            try {
                                // Server-reported error. If "data" is the literal false, the
                                // server's message is shown. Otherwise, or if reading "data"
                                // throws, the Facebook page for the original id is opened. The
                                // screen finishes in every case.
                                if (profile.get("error").equals("1")) {

                                    if (openedFromNotification) {
                                        PrefsHelper.putBoolean(UserProfile.this, "shouldUserProfileDestroy", false);
                                    }

                                    try {
                                        if (response.get("data").toString().equals("false")) {
                                            Toast.makeText(UserProfile.this, "" + response.get("message"), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent facebook = buildFacebookIntent(userId);
                                            startActivity(facebook);
                                        }
                                    } catch (Exception e) {
                                        Intent facebook = buildFacebookIntent(userId);
                                        startActivity(facebook);
                                    }
                                    finish();
                                } else {

                                    // Enabling messaging and rebuilding the menu makes
                                    // onCreateOptionsMenu run again with canSendMessage true,
                                    // which shows the send-message item.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                canSendMessage = true;
                                                android.support.v4.app.ActivityCompat.invalidateOptionsMenu(UserProfile.this);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                    UserProfile.this.userId = profile.get("user_id");
                                    if (progressLayout.getVisibility() == View.VISIBLE) {
                                        progressLayout.setVisibility(View.GONE);
                                    }

                                    // The avatar from the server replaces the intent thumbnail
                                    // only when it is non-empty, so an empty avatar keeps the
                                    // picture already shown.
                                    if (profile.get("avatar") != null && !profile.get("avatar").equals("")){
                                        thumbUrl = profile.get("avatar");
                                        Picasso.with(UserProfile.this).load(profile.get("avatar")).transform(new com.dalsato.allevents.utill.CircleTransform(UserProfile.this, 10)).placeholder(R.drawable.placeholder_hex).into(thumbImage);
                                        Picasso.with(UserProfile.this).load(profile.get("avatar")).transform(new RoundedTransform(15)).into(coverImage, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                                if (gradientLayout.getVisibility() == View.GONE)
                                                    gradientLayout.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                                    }

                                    nameText.setText(profile.get("first_name") + " " + profile.get("last_name"));
                                    userName = profile.get("first_name") + " " + profile.get("last_name");
                                    getSupportActionBar().setTitle(profile.get("first_name") + " " + profile.get("last_name"));
                                    locationText.setText(profile.get("location"));

                                    // The server sends "is_following" either as the string "false"
                                    // or as a JSON object text. That object holds "notify_user" (1
                                    // maps to notifySetting 0, on) and "is_following" (1 shows the
                                    // Following state).
                                    if (profile.get("is_my_profile").equals("false")) {
                                        if (profile.get("is_following").equals("false")) {
                                            updateFollowButton(false, false);
                                        } else {
                                            try {
                                                if (new JSONObject(profile.get("is_following")).get("notify_user").toString().equals("1")) {
                                                    notifySetting = 0;
                                                } else {
                                                    notifySetting = 1;

                                                }
                                                // If the nested "is_following" is anything other
                                                // than 1, updateFollowButton is not called here, so
                                                // the button keeps its layout default and has no
                                                // click listener.
                                                if (new JSONObject(profile.get("is_following")).get("is_following").toString().equals("1")) {
                                                    updateFollowButton(true, false);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        RelativeLayout followLayout = (RelativeLayout) findViewById(R.id.uspv_lay_followBtn);
                                        if (followLayout.getVisibility() == View.GONE)
                                            followLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // Own profile: the follow layout is hidden. This call also
                                        // shows the notification layout, so the next line must
                                        // come after it to hide that layout again.
                                        updateFollowButton(true, true);
                                        updateNotificationButton(true);
                                    }
                                    // Setting the profileUrl field here is what unlocks the share
                                    // and curated-list menu actions.
                                    UserProfile.this.profileUrl = profile.get("profile_url");
                                    shareName = profile.get("first_name") + " " + profile.get("last_name");


                                    showProfileFragment(profile.get("first_name") + " " + profile.get("last_name"), profile.get("user_id"),
                                            profile.get("followers_count"), profile.get("org_following_count"), profile.get("users_following_count"),
                                            profile.get("events_attended_count"));


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                showToast("Couldn't load the profile. Please try again.");
            }
        });

        // Timeout of 50000 ms with up to 3 retries. With a backoff multiplier of 1.0, Volley grows
        // each retry's timeout by its own length.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0f);
        jsObjRequest.setRetryPolicy(policy);
        RequestManager.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Copies the "error" flag and the fields of "data" into a string map using toString, so nested
     * objects such as is_following come through as JSON text. On a JSON or null-pointer failure,
     * the map keeps only the entries put before the failing key and is still returned.
     */
    private HashMap<String, String> parseProfile(JSONObject jsonObject) {
        HashMap<String, String> profileMap = new HashMap<String, String>();


        try {
            profileMap.put("error", jsonObject.getString("error"));
            JSONObject dataObject = jsonObject.getJSONObject("data");
            profileMap.put("first_name", dataObject.get("first_name").toString());
            profileMap.put("id", dataObject.get("id").toString());
            profileMap.put("last_name", dataObject.get("last_name").toString());
            profileMap.put("gender", dataObject.get("gender").toString());
            profileMap.put("location", dataObject.get("location").toString());
            profileMap.put("hometown", dataObject.get("hometown").toString());
            profileMap.put("user_id", dataObject.get("user_id").toString());
            profileMap.put("profile_url", dataObject.get("profile_url").toString());
            profileMap.put("is_following", dataObject.get("is_following").toString());
            profileMap.put("is_my_profile", dataObject.get("is_my_profile").toString());
            profileMap.put("followers_count", dataObject.get("followers_count").toString());
            profileMap.put("org_following_count", dataObject.get("org_following_count").toString());
            profileMap.put("users_following_count", dataObject.get("users_following_count").toString());
            profileMap.put("events_attended_count", dataObject.get("events_attended_count").toString());
            profileMap.put("email", dataObject.get("email").toString());
            profileMap.put("created_on", dataObject.get("created_on").toString());
            profileMap.put("updated_on", dataObject.get("updated_on").toString());
            profileMap.put("avatar", dataObject.get("avatar").toString());
            profileMap.put("timezone", dataObject.get("timezone").toString());
            profileMap.put("query", dataObject.get("query").toString());
            profileMap.put("params", dataObject.get("params").toString());


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return profileMap;

    }

    /**
     * Returns the stored login token, or null when the user is not logged in.
     */
    private String getLoginToken() {
        return LoginSession.getInstance(this).getLoginToken();
    }

    /**
     * Sets up the follow toggle and redraws it. follow picks the Following or Follow look and the
     * isFollowing flag, and hide hides or shows the follow layout. The click listener is replaced
     * on every call and reads isFollowing when tapped, not the follow argument.
     */
    private void updateFollowButton(final boolean follow, final boolean hide) {
        final RelativeLayout followLayout = (RelativeLayout) findViewById(R.id.uspv_lay_follow);
        final Button followButton = (Button) findViewById(R.id.uspv_btn_follow);
        final ImageView followIcon = (ImageView) findViewById(R.id.uspv_img_follow);
        // The button itself is made unclickable, so taps reach the surrounding layout's listener
        // instead.
        followButton.setClickable(false);

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(UserProfile.this)) {

                    // The UI flips first, before the FollowTask result arrives. The task gets 2
                    // when currently following and 1 otherwise. On the follow path, a failed
                    // result switches the button back to Follow.
                    if (isFollowing) {

                        updateFollowButton(false, false);
                        new com.dalsato.allevents.detailview.FollowTask(UserProfile.this, 2, getLoginToken(), "Attendee", userId, true, new com.dalsato.allevents.detailview.FollowCallback() {

                            @Override
                            public void onResult(boolean followSuccess) {

                                if (followSuccess) {
                                    updateFollowButton(false, false);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        }).execute();

                    } else {

                        updateFollowButton(true, false);

                        new com.dalsato.allevents.detailview.FollowTask(UserProfile.this, 1, getLoginToken(), "Attendee", userId, true, new com.dalsato.allevents.detailview.FollowCallback() {

                            @Override
                            public void onResult(boolean followSuccess) {

                                if (followSuccess) {
                                    updateFollowButton(true, false);
                                } else {
                                    updateFollowButton(false, false);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        }).execute();

                    }

                } else {
                    showToast("Couldn't Connect to the network.");
                }
            }
        });


        // When called on the main thread, runOnUiThread runs this at once, so isFollowing and the
        // notification layout are updated before the caller continues.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {


                if (follow) {
                    followIcon.setBackgroundResource(R.drawable.following);
                    followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(UserProfile.this, R.color.app_theme_btn_green));

                    followButton.setText("Following");
                    // The follow and notification controls are linked: following shows the
                    // notification layout (hide false), not following hides it.
                    updateNotificationButton(false);

                    isFollowing = true;
                } else {
                    followIcon.setBackgroundResource(R.drawable.follow);
                    followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(UserProfile.this, R.color.app_theme_btn_blue));
                    followButton.setText("Follow");

                    updateNotificationButton(true);
                    isFollowing = false;
                }
                if (hide) {
                    if (followLayout.getVisibility() == View.VISIBLE) {
                        followLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (followLayout.getVisibility() == View.GONE) {
                        followLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

    }

    /**
     * The hide argument hides the notification layout when true and shows it when false. The icon
     * reflects notifySetting: 0 (on) gets one drawable, any other value gets the other. The click
     * listener opens the notification dialog.
     */
    private void updateNotificationButton(final boolean hide) {
        RelativeLayout notiLayout = (RelativeLayout) UserProfile.this.findViewById(R.id.uspv_lay_noti);
        ImageView notiIcon = (ImageView) UserProfile.this.findViewById(R.id.uspv_img_noti);
        if (notifySetting == 0)
            notiIcon.setBackgroundResource(R.drawable.ui_icon_016_g);
        else
            notiIcon.setBackgroundResource(R.drawable.ui_icon_016_b_c);

        if (hide) {
            if (notiLayout.getVisibility() == View.VISIBLE) {
                notiLayout.setVisibility(View.GONE);
            }
        } else {
            if (notiLayout.getVisibility() == View.GONE) {
                notiLayout.setVisibility(View.VISIBLE);
            }
        }
        notiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationDialog();
            }
        });

    }

    @SuppressLint("NewApi")
    private void showNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] seq = new CharSequence[2];
        seq[0] = "Turn on";
        seq[1] = "Turn off";
        builder.setCancelable(true);
        builder.setTitle("Notifications");
        // notifySetting preselects the choice. The tapped index becomes the new setting, so index
        // 0 "Turn on" stores 0, which matches the field's on/off encoding.
        builder.setSingleChoiceItems(seq, notifySetting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                boolean notify = true;
                notifySetting = item;
                if (item == 0) {
                    // Both branches keep the layout visible and only redraw the icon for the new
                    // setting.
                    updateNotificationButton(false);
                    notify = true;
                } else {
                    updateNotificationButton(false);
                    notify = false;
                }

                // Sends the chosen notify flag through the same FollowTask with 1 and ignores its
                // result, so the icon already shows the new choice even if the request fails.
                new com.dalsato.allevents.detailview.FollowTask(UserProfile.this, 1, getLoginToken(), "Attendee", userId, notify, new com.dalsato.allevents.detailview.FollowCallback() {

                    @Override
                    public void onResult(boolean followSuccess) {

                    }

                    @Override
                    public void onComplete() {
                    }
                }).execute();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void startLogin(String type) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("screen", "UserProfile");
        intent.putExtra("login_type", type);
        // The request code here must match the one onActivityResult checks.
        startActivityForResult(intent, 4688);
    }

    private void reloadAfterLogin() {
        String token = getLoginToken();

        // Does nothing without a token. Otherwise it marks the stored feed as invalid and reloads
        // the profile with the same id and type as before.
        if (token != null) {
            PrefsHelper.putBoolean(this, "isStoredFeedValid", false);
            loadProfile(userId, token, isFacebookUser);
        }
    }

    private Intent buildFacebookIntent(String fbid) {
        // Builds a web view intent for the given id on facebook.com.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + fbid));
    }

    private void showToast(String mesage) {
        // Cancels the previous toast, so rapid messages replace each other instead of queuing. The
        // stored toast is later cancelled in onDestroy.
        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = Toast.makeText(this, mesage, Toast.LENGTH_LONG);
        currentToast.show();
    }

}
