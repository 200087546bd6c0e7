/*
 * Shows an organizer's profile screen with cover, avatar, about text, follower and event counts
 * and short lists of upcoming and past events, and lets a logged-in user follow, set
 * notifications, send a message or share. onCreate binds the views, reads the organizer id and
 * name from the launching intent and, when online, calls setupViews, which wires the listeners and
 * starts loadProfile. The one POST response from loadProfile replaces the organizer and fills the
 * views. Actions that need an account go through a LoginDialog and startLogin, which stores a
 * LoginCallback that onActivityResult runs once LoginActivity returns. The follow button, the
 * notification dialog and the back-press result share the fields following, notifySetting and
 * followChanged.
 */
package com.dalsato.allevents.organizer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.dialogs.OrganizerMessenger;
import com.dalsato.allevents.adapter.EventListAdapter2;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.detailview.KenBurnsSupportView;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.helper.Analytics;
import com.dalsato.allevents.helper.ExpandableHeightListView;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helpers.CustomTabFallback;
import com.dalsato.allevents.helpers.CustomTabsHelper;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.CircleTransform;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry organizer_id and, optionally, organizer_name. On back
 * press the caller receives RESULT_OK with a string extra named shouldRefresh.
 */
public class OrganizerProfile extends AppCompatActivity {

    /**
     * Starts as a stub holding only the intent's id and name. loadProfile replaces it with one
     * built from the server's info object, so later reads see server values, including the share
     * text, the follow id and the More buttons.
     */
    private Organizer organizer;
    /**
     * Built once in onCreate from the intent id. onStart only uses it as a non-null guard before
     * indexing.
     */
    private Uri profileUri;
    /**
     * Copied from the intent in onCreate and not refreshed after loadProfile, so indexing keeps
     * the intent's name. An empty name turns indexing off in onStart.
     */
    private String organizerName;
    @BindView(R.id.orgp_tv_aboutme) TextView about_cap;
    @BindView(R.id.orgp_tv_pastevents) TextView past_cap;
    @BindView(R.id.orgp_tv_upcoming) TextView upcoming_cap;
    @BindView(R.id.orgp_lay_pastEvent) LinearLayout layPast;
    @BindView(R.id.orgp_lay_upcoming) LinearLayout layUpcoming;
    @BindView(R.id.orgp_lay_about) CardView layAbout;
    @BindView(R.id.orgp_pa_more) Button pa_more;
    @BindView(R.id.orgp_up_more) Button up_more;
    /**
     * These are the backing lists held by the two adapters. loadProfile appends to them and item
     * clicks index into them by list position, so their order must match what the adapters show.
     */
    private ArrayList<Event> upcomingEvents;
    private ArrayList<Event> pastEvents;
    private EventListAdapter2 upcomingAdapter;
    private EventListAdapter2 pastAdapter;
    /**
     * Local follow state. loadProfile and updateFollowState set it from the server. toggleFollow
     * flips it before its FollowTask reports back.
     */
    private boolean following = false;
    /**
     * True from the start of loadProfile until its response or error listener runs. The
     * send-message menu item is ignored while it is set.
     */
    private boolean loading;


    @BindView(R.id.org_profile_frg_main_slidingimage) KenBurnsSupportView mCover;
    @BindView(R.id.orgp_tv_aboutme_text) TextView mAbout;
    @BindView(R.id.orgp_tv_event_count) TextView mEventCount;

    @BindView(R.id.orgp_tv_title) TextView mTitle;
    @BindView(R.id.orgp_img_thumb) ImageView mThumb;
    @BindView(R.id.orgp_img_follow) ImageView mFollowIcon;
    @BindView(R.id.orgp_lay_btnFollow) Button mFollow;
    @BindView(R.id.orgp_lay_followBtn) RelativeLayout mFollowLay;
    @BindView(R.id.orgp_tv_follow_count) TextView mFollowCount;
    @BindView(R.id.orgp_progress_cover) AEProgressbar mProgressBar;
    private Typeface semiboldTypeface, regularTypeface;
    private Menu menu;
    /**
     * Only showMessage uses this reference. The other toasts in this class are created ad hoc and
     * never cancelled.
     */
    private Toast toast;
    private LoginCallback loginCallback;

    /**
     * Index of the checked option in showNotificationDialog: 0 is Turn on and 1 is Turn off.
     * loadProfile derives it inversely from notify_user: notify_user 1 gives 0, and any other
     * value gives 1. updateNotifyState picks the bell icon from it.
     */
    private int notifySetting=0;
    @BindView(R.id.org_profile_frg_main_follow_lay) RelativeLayout mFollowUserBtn;

    /**
     * Null until loadProfile's response copies it from the organizer. While it is null, the share
     * item only shows a wait toast.
     */
    private String shareUrl=null;


    /**
     * Set by every toggleFollow on a non-zero id and never cleared. After a follow followed by an
     * unfollow, onBackPressed still reports shouldRefresh as true.
     */
    private boolean followChanged= false;

    /**
     * Only replaces the stored intent. onCreate does not run again, so the screen keeps showing
     * the profile loaded at creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // Registers the profile with Firebase App Indexing and starts a view action, but only
            // when the intent supplied a non-empty name. The success and failure listeners do
            // nothing, and any exception is printed and ignored.
            if(!organizerName.equals("") &&profileUri!=null)
            {
                Indexable action = Indexables.digitalDocumentBuilder().setName(organizerName).setUrl("https://happeningshub.example/org/"+organizer.getId()).build();
                Task<Void> result = FirebaseAppIndex.getInstance().update(action);
                result.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });
                result.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
                // Starts the same view action that onStop ends. Both sides build it through
                // getIndexAction, so the name and URL match as long as the organizer id has not
                // changed in between.
                FirebaseUserActions.getInstance().start(getIndexAction());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // Ends the action started in onStart. It runs even when onStart skipped indexing
            // because the name was empty, and any exception it raises is printed and dropped.
            FirebaseUserActions.getInstance().end(getIndexAction());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a new view action from organizerName and the current organizer id on each call.
     * loadProfile replaces organizer, so by onStop the id may come from the server's info object.
     */
    private Action getIndexAction(){
        return com.google.firebase.appindexing.builders.Actions.newView(organizerName, "https://happeningshub.example/org/"+organizer.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // LoginSession sees every result first so it can complete its own sign-in flows. Only
        // request code 4688, the one startLogin uses, reaches the stored callback.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);
        if(requestCode==4688){
            try {
                // RESULT_OK runs the pending callback with true. RESULT_CANCELED shows a failure
                // toast and passes false. Any other result code leaves the callback uncalled.
                if (resultCode == RESULT_OK) {
                    if (loginCallback != null)
                        loginCallback.onLoginResult(true);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(OrganizerProfile.this, getString(R.string.str_msg_login_failed), Toast.LENGTH_LONG).show();
                    if (loginCallback != null)
                        loginCallback.onLoginResult(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        // Keeps the menu reference and clears the menu before inflating. That way the repeat call
        // at the end of loadProfile's response rebuilds the items instead of adding duplicates. A
        // missing menu resource is printed and leaves the menu empty.
        menu=_menu;
        menu.clear();
        try {
            getMenuInflater().inflate(R.menu.organizer_menu, menu);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
        return true;
    }

    private void logPageView(){
        try{
            // Tracks a page view only when the organizer id is not "0" and the name is non-empty,
            // and passes the name through NetworkUtils.cleanText first. It is called from
            // loadProfile's response, so it sees the server's organizer whenever parsing
            // succeeded.
            if(!organizer.getId().equals("0") && !organizer.getName().isEmpty()){
                HashMap<String ,Object> analyticsData=new HashMap<>();
                analyticsData.put("organizer_id",organizer.getId());
                analyticsData.put("organizer_name", NetworkUtils.cleanText(organizer.getName()));
                Analytics.getInstance(getApplicationContext()).track("organizer page viewed",analyticsData);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the platform home id and the app's own home id go back through onBackPressed, so
        // the refresh result is set either way. Handled items return true, and any other item goes
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                onBackPressed();
                break;
            case R.id.top_bar_send_message:
                // Ignored while loading is true, that is, until loadProfile's response or error
                // listener has run.
                if(!loading) {
                    sendMessage();
                }
                break;
            case R.id.top_bar_share:
                // shareUrl exists only after loadProfile's response. A null name becomes an empty
                // string inside the shared message.
                if (shareUrl != null) {
                    String name = "";
                    if (organizer.getName() != null) {
                        name = organizer.getName();
                    }
                    String message = "Follow " + name + " on Happenings Hub and stay updated about their upcoming events " + shareUrl;
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(sendIntent, "Share using"));
                } else {
                    Toast.makeText(OrganizerProfile.this, "Please wait.", Toast.LENGTH_SHORT).show();
                }
                break;
                        default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }



    /**
     * Opens the link in a custom tab with the page title shown, passing a CustomTabFallback to
     * CustomTabsHelper. Any exception is printed.
     */
    private void openUrl(String url){
        try {
            //add CUstomTabs
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setShowTitle(true);
            CustomTabsIntent intent=intentBuilder.build();
            CustomTabsHelper.openCustomTab(OrganizerProfile.this,intent, Uri.parse(url),new CustomTabFallback());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendMessage(){
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // A non-null email from LoginSession counts as logged in and opens
                // OrganizerMessenger directly. Otherwise the login dialog appears, and the
                // messenger opens only after a successful login. A null organizer name is sent as
                // an empty string.
                if (getUserEmail() != null) {
                    if (organizer.getName() != null){
                        new OrganizerMessenger(OrganizerProfile.this, organizer.getId(), organizer.getName(), null);
                    }else {
                        new OrganizerMessenger(OrganizerProfile.this, organizer.getId(), "", null);

                    }
                } else {
                    new LoginDialog(OrganizerProfile.this, new LoginDialogListener() {
                        @Override
                        public void onOptionSelected(String option) {
                            System.out.println("AELOGIN login dialog option selected " + option);
                            // fb and google both start LoginActivity with that option as
                            // login_type and a callback that opens the messenger on success.
                            // privacy and terms open the matching pages, and any other option does
                            // nothing.
                            switch (option) {
                                case "fb":
                                case "google":
                                    startLogin(new LoginCallback() {
                                        @Override
                                        public void onLoginResult(boolean result) {
                                            if (result) {
                                                    if (organizer.getName() != null){
                                                        new OrganizerMessenger(OrganizerProfile.this, organizer.getId(), organizer.getName(), null);
                                                    }else {
                                                        new OrganizerMessenger(OrganizerProfile.this, organizer.getId(), "", null);
                                                    }
                                                }
                                            }
                                        }, option);
                                    break;
                                case "privacy":
                                    openUrl("https://happeningshub.example/privacy");
                                    break;
                                case "terms":
                                    openUrl("https://happeningshub.example/conditions");
                                    break;
                            }

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                }
            } else {
                showMessage("Couldn't Connect to the network.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets shouldRefresh as the string "true" or "false", not a boolean, so the caller must
        // read it with getStringExtra. The result has to be set before super.onBackPressed
        // finishes the activity.
        Intent output=new Intent();
        if(followChanged){
            output.putExtra("shouldRefresh","true");
        }else {
            output.putExtra("shouldRefresh","false");
        }

        setResult(RESULT_OK,output);
        super.onBackPressed();
    }

    private void setupToolbar(){
        // Does nothing when the layout has no toolbar. Otherwise the toolbar becomes the action
        // bar with up navigation, which arrives in onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Profile");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organiser_profile_new);
        // ButterKnife.bind must come after setContentView, because the bound fields are looked up
        // in the inflated layout.
        ButterKnife.bind(this);
        setupToolbar();
        // The stub organizer carries the intent id until loadProfile replaces it. When
        // organizer_name is absent the name is an empty string, which also turns off indexing in
        // onStart.
        organizer=new Organizer();
        organizer.setId(getIntent().getStringExtra("organizer_id"));
        if(getIntent().getExtras().containsKey("organizer_name")){
            organizer.setName(getIntent().getStringExtra("organizer_name"));
        }else{
            organizer.setName("");
        }
        profileUri=Uri.parse("https://happeningshub.example/org/"+organizer.getId());
        organizerName=organizer.getName();

        // Both typefaces must be loaded before setupCaptions and setupViews, which apply them.
        semiboldTypeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Semibold.otf"); // font file should be inside asset folder
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.otf"); // font file should be inside asset folder

        setupCaptions();

        // Without a network only a message is shown. No listeners are attached, no profile request
        // is sent, and onResume does not retry.
        if (NetworkUtils.isNetworkAvailable(OrganizerProfile.this)) {
            setupViews();
        } else {
            showMessage("Couldn't Connect to the network.");
        }
    }






    /**
     * Sets the fonts and texts of the three section captions. It runs even offline, before
     * setupViews and loadProfile decide which sections to show.
     */
    public void setupCaptions(){

        about_cap.setTypeface(semiboldTypeface);
        about_cap.setText(R.string.tag_about);
        past_cap.setTypeface(semiboldTypeface);
        past_cap.setText(R.string.tag_past);
        upcoming_cap.setTypeface(semiboldTypeface);
        upcoming_cap.setText(R.string.tag_upcoming);
    }

    /**
     * Styles the header, wires the follow, list, More and counter click handlers, creates the
     * adapters over empty lists and starts loadProfile. The event sections start hidden, and
     * loadProfile shows those that have events.
     */
    public void setupViews(){

        mTitle.setTypeface(semiboldTypeface);
        mTitle.setText(organizer.getName());

        mAbout.setTypeface(regularTypeface);
        mAbout.setLineSpacing(20, 1.0f);

        TextView mDisplayFollowers=(TextView) findViewById(R.id.orgp_tv_follow_text);
        mDisplayFollowers.setTypeface(regularTypeface);

        TextView mDisplayEvents=(TextView) findViewById(R.id.orgp_tv_events_text);
        mDisplayEvents.setTypeface(regularTypeface);

        mFollowCount.setTypeface(semiboldTypeface);
        mEventCount.setTypeface(semiboldTypeface);

        mDisplayFollowers.setText("Followers");
        mDisplayEvents.setText("Events");

        // The button itself is made unclickable so taps reach the surrounding mFollowLay listener,
        // which checks the network and login before calling toggleFollow.
        mFollow.setClickable(false);
        mFollowLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(OrganizerProfile.this)) {
                    if (getUserEmail() != null) {
                        toggleFollow(organizer.getId(), mFollowIcon);
                    } else {
                        // Without an account, the same login dialog as in sendMessage is shown.
                        // After a successful fb or google login, the follow is toggled.
                        new LoginDialog(OrganizerProfile.this, new LoginDialogListener() {
                            @Override
                            public void onOptionSelected(String option) {
                                System.out.println("AELOGIN login dialog option selected " + option);
                                switch (option) {
                                    case "fb":
                                    case "google":
                                        startLogin(new LoginCallback() {
                                            @Override
                                            public void onLoginResult(boolean result) {
                                                if (result) {
                                                    toggleFollow(organizer.getId(), mFollowIcon);
                                                }
                                            }
                                        }, option);
                                        break;
                                    case "privacy":
                                        openUrl("https://happeningshub.example/privacy");
                                        break;
                                    case "terms":
                                        openUrl("https://happeningshub.example/conditions");
                                        break;
                                }

                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                    }
                } else {
                    showMessage("Couldn't Connect to the network.");
                }
            }
        });

        // The adapters keep these exact list objects. loadProfile must add to them rather than
        // reassign them, or notifyDataSetChanged would not take effect.
        upcomingEvents=new ArrayList<Event>();
        pastEvents=new ArrayList<Event>();


        ExpandableHeightListView pastList=(ExpandableHeightListView) findViewById(R.id.org_profile_list_past_events);
        ExpandableHeightListView upcomingList=(ExpandableHeightListView) findViewById(R.id.org_profile_list_up_events);

        upcomingAdapter=new EventListAdapter2(getApplicationContext(),upcomingEvents);
        pastAdapter=new EventListAdapter2(getApplicationContext(),pastEvents);
        upcomingList.setAdapter(upcomingAdapter);
        pastList.setAdapter(pastAdapter);


        upcomingList.setExpanded(true);
        pastList.setExpanded(true);


        // Checked again even though onCreate already checked, so a connection lost between the two
        // checks only shows a short toast.
        if(NetworkUtils.isNetworkAvailable(this)) {
            loadProfile();
        }
        else {
            Toast.makeText(this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
        }


        upcomingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The detail page takes a list plus a position, so the tapped event is wrapped
                    // in a one-item list at position 0. A stale position throws
                    // IndexOutOfBoundsException, which is caught and printed.
                    ArrayList<Event> event = new ArrayList<>();
                    event.add(upcomingEvents.get(position));
                    Intent eventDetail = new Intent(OrganizerProfile.this, EventDetailSinglePage.class);
                    eventDetail.putParcelableArrayListExtra("eventListData", event);
                    eventDetail.putExtra("position", 0);
                    startActivity(eventDetail);
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        pastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ArrayList<Event> event = new ArrayList<>();
                    event.add(pastEvents.get(position));
                    Intent eventDetail = new Intent(OrganizerProfile.this, EventDetailSinglePage.class);
                    eventDetail.putExtra("position", 0);
                    eventDetail.putParcelableArrayListExtra("eventListData", event);
                    startActivity(eventDetail);
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        up_more.setTypeface(semiboldTypeface);
        up_more.setText(R.string.tag_More);
        pa_more.setTypeface(semiboldTypeface);
        pa_more.setText(R.string.tag_More);
        // up_more passes type true and pa_more passes type false, matching their fallback titles
        // Upcoming Events and Past Events. The organizer name is used as the title whenever it is
        // not null.
        up_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent organizerEvents = new Intent(OrganizerProfile.this, OrganizerEvents.class);
                if(organizer.getName()!=null){
                    organizerEvents.putExtra("titlestring",organizer.getName());
                }else{
                    organizerEvents.putExtra("titlestring","Upcoming Events");
                }
                organizerEvents.putExtra("type",true);
                organizerEvents.putExtra("organizer_id",organizer.getId());
                startActivity(organizerEvents);
            }
        });

        pa_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent organizerEvents = new Intent(OrganizerProfile.this, OrganizerEvents.class);
                if(organizer.getName()!=null){
                    organizerEvents.putExtra("titlestring",organizer.getName());
                }else{
                    organizerEvents.putExtra("titlestring","Past Events");
                }
                organizerEvents.putExtra("type",false);
                organizerEvents.putExtra("organizer_id",organizer.getId());
                startActivity(organizerEvents);
            }
        });

        //set visibility of Components
        setViewVisible(layUpcoming,false);
        // Together with the layUpcoming call above, all four event views start hidden. loadProfile
        // shows only those whose list came back non-empty.
        setViewVisible(upcoming_cap,false);
        setViewVisible(layPast,false);
        setViewVisible(past_cap,false);

        RelativeLayout eventsCount=(RelativeLayout)findViewById(R.id.orgp_lay_eventscount);

        mFollowUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Opens the followers list only when the follower count text is not "0". At
                    // zero, the first tap disables the button, and nothing in this class enables
                    // it again.
                    if(!mFollowCount.getText().equals("0")) {
                        try {
                            Intent organizerFollowers = new Intent(OrganizerProfile.this, OrganizerFollowers.class);
                            if(organizer.getName()!=null){
                                organizerFollowers.putExtra("titlestring",organizer.getName());
                            }else{
                                organizerFollowers.putExtra("titlestring","Followers");
                            }
                            organizerFollowers.putExtra("type",true);
                            organizerFollowers.putExtra("organizer_id",organizer.getId());
                            startActivity(organizerFollowers);
                        }catch (Exception e){e.printStackTrace();}
                    }else{
                        mFollowUserBtn.setEnabled(false);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        // The total-events counter opens OrganizerEvents with type true, the same as the upcoming
        // More button, with Events as the fallback title.
        eventsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent organizerEvents = new Intent(OrganizerProfile.this, OrganizerEvents.class);
                    if (organizer.getName() != null) {
                        organizerEvents.putExtra("titlestring", organizer.getName());
                    } else {
                        organizerEvents.putExtra("titlestring", "Events");
                    }
                    organizerEvents.putExtra("type", true);
                    organizerEvents.putExtra("organizer_id", organizer.getId());
                    startActivity(organizerEvents);
                }catch (Exception e){e.printStackTrace();}
            }
        });

    }

    /**
     * Switches only between VISIBLE and GONE. An INVISIBLE view is left as it is in both
     * directions, and a view already in the target state is untouched.
     */
    private void setViewVisible(View view, boolean shouldShow){
        if(shouldShow){
            if(view.getVisibility()==View.GONE){
                view.setVisibility(View.VISIBLE);
            }
        }else{
            if(view.getVisibility()==View.VISIBLE){
                view.setVisibility(View.GONE);
            }
        }
    }

    private void loadProfile(){
        // Sets loading and shows the progress bar. The response listener and the error listener
        // each reset both.
        loading=true;
        setViewVisible(mProgressBar,true);
        // The endpoint string comes from BuggyFile.composeString.
        String url = new BuggyFile().composeString(55);

        // The body always carries organizer_id. email and ae_token are added only when
        // LoginSession has them, so an anonymous request has neither.
        final Map<String, String> requestMap = new HashMap<>();
        requestMap.put("organizer_id", organizer.getId());
        if(getUserEmail() != null){
            requestMap.put("email",getUserEmail());
        }
        if(getUserToken() != null){
            requestMap.put("ae_token",getUserToken());
        }
        // Parsing fills only the local upEvents and paEvents. The UI block below runs even when
        // error is not "0" or parsing throws. In that case it renders the stub organizer with
        // empty lists, so both sections stay hidden.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(requestMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Event> upEvents=new ArrayList<Event>();
                ArrayList<Event> paEvents=new ArrayList<Event>();

                try {
                    // Only an error value of "0" counts as success. data is reparsed from its
                    // text, so it works whether the server sends it as a nested object or as a
                    // JSON string.
                    if (response.getString("error").equals("0")) {
                        JSONObject data = new JSONObject(response.get("data").toString());

                        // organizer is replaced here. Later reads, including getId in toggleFollow
                        // and in the More buttons, come from info rather than from the intent.
                        organizer = new Organizer(data.getJSONObject("info"));

                        try {
                            // A missing or null count becomes 0. A count that is not an integer
                            // throws into the catch below, which skips is_following and both event
                            // arrays.
                            if (!data.isNull("upcoming_count")) {
                                organizer.setUpcomingCount(Integer.parseInt(data.opt("upcoming_count").toString()));
                            } else {
                                organizer.setUpcomingCount(0);
                            }

                            if (!data.isNull("past_count")) {
                                organizer.setPastCount(Integer.parseInt(data.opt("past_count").toString()));
                            } else {
                                organizer.setPastCount(0);
                            }

                            // is_my_profile is read as text, so only a value whose text is true,
                            // in any letter case, marks the user's own profile. A missing key
                            // throws and skips the rest of the parsing.
                            organizer.setMyProfile(Boolean.parseBoolean(data.get("is_my_profile").toString()));
                            // is_following is either the text false or an object holding
                            // is_following and notify_user numbers. For example, is_following 1
                            // with notify_user 0 means the user follows, and notifySetting later
                            // becomes 1.
                            if(data.get("is_following").toString().equals("false")){
                                organizer.setFollowing(false);
                            }else{
                                boolean isFollowing = Integer.parseInt(data.optJSONObject("is_following").opt("is_following").toString())!=0;
                                int notifyUser = Integer.parseInt(data.optJSONObject("is_following").opt("notify_user").toString());
                                organizer.setFollowing(isFollowing);
                                organizer.setNotifyUser(notifyUser);
                            }
                            following=organizer.isFollowing();
                            JSONArray upcomingJson = new JSONArray(data.get("upcoming_events").toString());
                            // A malformed event is skipped on its own, so the rest of the array
                            // still loads.
                            for (int i = 0; i < upcomingJson.length(); i++) {
                                try {
                                    upEvents.add(new Event(upcomingJson.getJSONObject(i)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            JSONArray pastJson = new JSONArray(data.get("past_events").toString());
                            for (int i = 0; i < pastJson.length(); i++) {
                                try {
                                    paEvents.add(new Event(pastJson.getJSONObject(i)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
               }catch (Exception e){
                e.printStackTrace();
            }

                try{
                        logPageView();
                        setViewVisible(mProgressBar,false);

                        // The single cover URL is passed to the Ken Burns view as a two-element
                        // array. The gradient overlay appears only after loading succeeds. A null
                        // or empty cover leaves both untouched.
                        if (organizer.getCoverImage()!=null && !organizer.getCoverImage().equals("")) {
                            String image = organizer.getCoverImage();
                            String[] coverImages=new String[]{image,image};
                            mCover.setImages(coverImages, new KenBurnsSupportView.LoadListener() {
                                @Override
                                public void onLoaded() {
                                    View grad=findViewById(R.id.orgp_lay_gradiant);
                                    if(grad.getVisibility()==View.GONE){
                                        grad.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }

                    mTitle.setText(organizer.getName());

                    shareUrl=organizer.getShareUrl();

                    if (organizer.getThumbUrl() != null && !organizer.getThumbUrl().equals("")) {
                        // Picasso shows a placeholder while loading and applies CircleTransform to
                        // the thumbnail. A null or empty URL leaves the bound image as it was.
                        Picasso.with(com.dalsato.allevents.organizer.OrganizerProfile.this).
                                load(organizer.getThumbUrl()).transform(new CircleTransform(OrganizerProfile.this, 10)).
                                placeholder(R.drawable.placeholder_hex).
                                into(mThumb);
                    }

                    // The follower button's click handler later compares this text against "0".
                    mFollowCount.setText(organizer.getFollowersCount());

                    // Only a null about hides the About card. An empty string still shows the
                    // card, blank.
                    if (organizer.getAbout() == null) {
                        setViewVisible(layAbout,false);
                        setViewVisible(about_cap,false);
                    } else {
                        setViewVisible(layAbout,true);
                        setViewVisible(about_cap,true);
                        mAbout.setText(organizer.getAbout());
                    }

                    try {
                        // The counter shows upcoming plus past counts, so 4 upcoming and 7 past
                        // show 11. An exception here blanks the counter.
                        int totEvCount = organizer.getUpcomingCount() + organizer.getPastCount();
                        mEventCount.setText("" + totEvCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mEventCount.setText("");
                    }

                    // On another user's profile, the follow button is shown, and the bell is shown
                    // too when following. On the user's own profile, updateFollowState hides the
                    // follow button. The updateNotifyState(true) call must come after it, because
                    // updateFollowState(true, …) itself makes the bell visible.
                    if (!organizer.isMyProfile()) {
                        if (organizer.isFollowing()) {
                            // notify_user 1 maps to option 0 (Turn on), and any other value maps
                            // to option 1 (Turn off). It must be set before updateFollowState so
                            // the bell icon reflects it.
                            if(organizer.getNotifyUser()==1){
                                notifySetting=0;
                            }else{
                                notifySetting=1;
                            }
                            updateFollowState(true,false);
                        } else {
                            updateFollowState(false,false);
                        }
                        RelativeLayout followLay=(RelativeLayout)findViewById(R.id.orgp_lay_followBtn);
                        if(followLay.getVisibility()==View.GONE){
                            followLay.setVisibility(View.VISIBLE);
                        }
                    }else{
                        updateFollowState(true,true);
                        updateNotifyState(true);
                    }


                    // Both lists are appended to rather than replaced, which relies on loadProfile
                    // running once per setupViews.
                    if(upEvents.size() == 0){
                        setViewVisible(layUpcoming,false);
                        setViewVisible(upcoming_cap,false);
                    }else{
                        for (int i = 0; i < upEvents.size(); i++) {
                            upcomingEvents.add(upEvents.get(i));
                        }
                        upcomingAdapter.notifyDataSetChanged();
                        // More stays only when the server reports over three events. For example,
                        // upcoming_count 3 hides it and 5 keeps it. Nothing in this class shows a
                        // hidden More button again.
                        if(organizer.getUpcomingCount()<=3){
                            setViewVisible(up_more,false);
                        }
                        setViewVisible(layUpcoming,true);
                        setViewVisible(upcoming_cap,true);
                    }

                    if(paEvents.size() == 0){
                        setViewVisible(layPast,false);
                        setViewVisible(past_cap,false);
                    }else{
                        setViewVisible(layPast,true);
                        setViewVisible(past_cap,true);
                        for (int i = 0; i < paEvents.size(); i++) {
                            pastEvents.add(paEvents.get(i));
                        }
                        pastAdapter.notifyDataSetChanged();
                        if(organizer.getPastCount()<=3){
                            setViewVisible(pa_more,false);
                        }
                    }

                    // Rebuilds the options menu from the reference saved by onCreateOptionsMenu,
                    // now that the profile has loaded.
                    onCreateOptionsMenu(menu);
                }catch (Exception e){e.printStackTrace();}
                // loading is cleared after the UI block whether parsing and rendering succeeded or
                // failed.
                loading=false;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
               // Reached on a network or server error once Volley's retries are used up. Loading
               // and the progress bar are reset, and the event sections stay hidden.
               loading=false;
               setViewVisible(mProgressBar,false);
               showMessage("Couldn't Connect to the network.");
            }
        });
        // Volley adds the timeout times the multiplier on each retry, so with 1.0 the timeout
        // doubles: 50, 100, 200 and 400 seconds across the first try and the 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0F));
        // The request goes on the shared RequestManager queue. Volley delivers the listeners on
        // the main thread, so they may touch views directly.
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * A null email is treated everywhere in this class as not logged in.
     */
    private String getUserEmail(){
        return LoginSession.getInstance(this).getEmail();
    }

    /**
     * Ignored for id "0". It flips following and the button's look at once, then sends a
     * FollowTask with 1 when following and 2 when unfollowing. The callbacks update only the
     * following field, not the button.
     */
    private void toggleFollow(String organizer_id, ImageView followImage) {
        try {
            if (!organizer_id.equals("0")) {
                followChanged=true;
                if (!following) {
                    following = true;
                    followImage.setBackgroundResource(R.drawable.following);
                    mFollow.setTextColor(ContextCompat.getColor(this, R.color.app_theme_btn_green));
                    mFollow.setText("Following");
                    // Following shows the notification bell and unfollowing hides it, the same as
                    // in updateFollowState.
                    updateNotifyState(false);
                    new FollowTask(OrganizerProfile.this, 1, getUserEmail(), "organizer", organizer_id, new FollowCallback() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onResult(boolean _following) {
                            following = _following;
                        }
                    }).execute();
                } else {
                    following = false;
                    followImage.setBackgroundResource(R.drawable.follow);
                    mFollow.setTextColor(ContextCompat.getColor(this, R.color.app_theme_navigationbar));
                    mFollow.setText("Follow");
                    updateNotifyState(true);
                    new FollowTask(OrganizerProfile.this, 2, getUserEmail(), "organizer", organizer_id, new FollowCallback() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onResult(boolean _following) {
                            following = !_following;
                        }
                    }).execute();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void startLogin(LoginCallback callback, String loginType) {
        // The callback is held in a single field, so a later startLogin replaces any pending
        // callback. onActivityResult runs it when request code 4688 returns.
        loginCallback=callback;
        Intent loginIntent = new Intent(OrganizerProfile.this, LoginActivity.class);
        loginIntent.putExtra("screen", "organizerprofile");
        loginIntent.putExtra("login_type", loginType);
        startActivityForResult(loginIntent, 4688);
    }

    /**
     * Sets following plus the button's text, colour and icon to the given state, and shows the
     * bell only when following. When hide is true, as on the user's own profile, it hides the
     * whole follow button. Both branches apply the same 10 dp side padding.
     */
    private void updateFollowState(boolean follow, boolean hide){

        if(follow) {
            mFollow.setTextColor(ContextCompat.getColor(this, R.color.app_theme_btn_green));
            mFollow.setText("Following");
            mFollowIcon.setBackgroundResource(R.drawable.following);
            mFollowLay.setPadding((int) NetworkUtils.dpToPx(10.0f, OrganizerProfile.this),
                    0,
                    (int) NetworkUtils.dpToPx(10.0f, OrganizerProfile.this),
                    0);
            mFollowLay.requestLayout();
            following=true;
            updateNotifyState(false);
        }else{
            following=false;
            mFollow.setTextColor(ContextCompat.getColor(this, R.color.app_theme_btn_blue));
            mFollow.setText("Follow");
            mFollowIcon.setBackgroundResource(R.drawable.follow);
            mFollowLay.setPadding((int) NetworkUtils.dpToPx(10.0f, OrganizerProfile.this),
                    0,
                    (int) NetworkUtils.dpToPx(10.0f, OrganizerProfile.this),
                    0);
            mFollowLay.requestLayout();
            updateNotifyState(true);
        }

        if(hide) {
            if (mFollowLay.getVisibility() == View.VISIBLE) {
                mFollowLay.setVisibility(View.GONE);
            }
        }else{
            if(mFollowLay.getVisibility()==View.GONE){
                mFollowLay.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateNotifyState(boolean hide){
        // The bell icon follows notifySetting: 0 gives one drawable and any other value the other.
        // The click listener is set again on every call, replacing the previous one.
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.orgp_lay_noti);
        ImageView imageView=(ImageView)findViewById(R.id.orgp_img_noti);
        if(notifySetting==0){
            imageView.setBackgroundResource(R.drawable.ui_icon_016_g);
        }else{
            imageView.setBackgroundResource(R.drawable.ui_icon_016_b_c);
        }

        if(hide) {
            if (layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
            }
        }else{
            if(layout.getVisibility()==View.GONE){
                layout.setVisibility(View.VISIBLE);
            }
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show dialog to change notification
                showNotificationDialog();
            }
        });
    }

    @SuppressLint("NewApi")
    private void showNotificationDialog(){
        // Pre-checks the current notifySetting. Choosing option 0 (Turn on) stores notify_user 1
        // and sends setNotify true, while option 1 stores 0 and sends false. Both choices keep the
        // bell visible and send a FollowTask with action 1 plus that flag, and the callbacks
        // ignore the result.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] options={"Turn on","Turn off"};
        builder.setCancelable(true);
        builder.setTitle("Notifications");
        builder.setSingleChoiceItems(options, notifySetting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                organizer.setNotifyUser(which == 1 ? 0 : 1);
                notifySetting =which;
                boolean setNotify;
                if(which==0){
                    setNotify=true;
                    updateNotifyState(false);
                }else{
                    setNotify=false;
                    updateNotifyState(false);
                }
                new FollowTask(OrganizerProfile.this, 1, getUserEmail(), "organizer", organizer.getId(),setNotify, new FollowCallback() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onResult(boolean _following) {

                    }
                }).execute();
                dialog.dismiss();
            }
        });

        AlertDialog _dialog=builder.create();
        _dialog.show();

    }

    /**
     * Cancels the previous toast first, so repeated messages replace one another instead of
     * queueing.
     */
    private void showMessage(String _message){
        if(toast!=null){
            toast.cancel();
        }
        toast=Toast.makeText(this,_message,Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Sent as ae_token in loadProfile only when it is not null.
     */
    private String getUserToken(){
        return LoginSession.getInstance(this).getToken();
    }
}
