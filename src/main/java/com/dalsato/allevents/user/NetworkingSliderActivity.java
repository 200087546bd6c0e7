/*
 * Shows the users in the signed-in user's network in a horizontal, endlessly scrolling slider,
 * with the events of the centered user in a sliding panel below it. onCreate checks connectivity
 * and calls loadNetworkUsers, which posts a Volley request carrying the session email and token.
 * Its response fills the user lists and an event-id-to-event map, and setupAdapters then wires the
 * slider and the event list. Each time a card is centered, onCurrentItemChanged calls showUser,
 * which refills currentEvents and schedules a delayed list refresh. The gender menu copies
 * matching users from allNetworkUsers into networkUsers, and currentPosition indexes networkUsers
 * for the profile, follow and chat actions.
 */
package com.dalsato.allevents.user;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.activities.ChatviewNewActivity;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.adapter.NetworkUserAdapter;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.helpers.LoadingDialog;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.model.NetworkUser;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkingSliderActivity extends AppCompatActivity implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener {

    // filter type
    private static final String FILTER_FEMALE = "Female";
    private static final String FILTER_MALE = "Male";
    private static final String FILTER_All = "All";

    /**
     * Set the first time setupAdapters runs, so setupListeners is called only once; later adapter
     * rebuilds after a filter reuse the same panel and scroll listeners instead of adding
     * duplicates.
     */
    private boolean sliderSetUp;
    // slider adapter
    private InfiniteScrollAdapter pickerAdapter;
    // users currently shown in the slider
    private ArrayList<NetworkUser> networkUsers;
    // list of all loaded users
    private ArrayList<NetworkUser> allNetworkUsers;
    // true while users are being loaded
    private boolean loading = false;
    // current selected position
    private int currentPosition;
    // map of event id's of user and events loaded in memory
    private HashMap<String, Event> eventsById = new HashMap<>();
    // list of events for current selected user
    private ArrayList<Event> currentEvents;
    // adapter to load event list current selected user
    private EventListAdapter eventAdapter;
    // api version flag
    private boolean isApi16Plus;
    // for loading time
    private LoadingDialog progressHelper;

    // ui handler for refresh data runnable tasks
    private Handler uiHandler;
    // runnable task to refresh event listview
    private Runnable refreshTask;
    // runnable task to refresh icon
    private Runnable expandIconTask;


    /**
     * The bound views are assigned by ButterKnife.bind in onCreate, so they are null until that
     * call and must not be used before it.
     */
    @BindView(R.id.item_name)
    TextView currentItemName;

    @BindView(R.id.item_location)
    TextView currentLocation;

    @BindView(R.id.ae_networking_no_inernet)
    TextView txt_no_internet;

    @BindView(R.id.item_picker)
    DiscreteScrollView itemPicker;

    @BindView(R.id.item_btn_follow)
    FloatingActionButton fabFollow;

    @BindView(R.id.linear_network_slider)
    LinearLayout linear_slider;


    @BindView(R.id.img_network_expand)
    ImageView img_network_expand;

    @BindView(R.id.network_events_listview)
    ListView mEventList;


    @BindView(R.id.custom_pd)
    AEProgressbar pBar;

    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout layout;

    @BindView(R.id.shimmer_view_container_network)
    ShimmerFrameLayout shimmerFrameLayout;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because binding looks up each
        // @BindView id inside it.
        setContentView(R.layout.activity_shop);

        ButterKnife.bind(this);

        setupToolbar();

        // Must run before any showUser call, since isApi16Plus decides whether the shimmer
        // placeholder is used while events load.
        checkSdkVersion();

        final ImageView btnProfile = (ImageView) findViewById(R.id.item_btn_view_profile);

        final ImageView send_msg = (ImageView) findViewById(R.id.item_btn_comment);

        uiHandler = new Handler();
        mEventList.setDivider(null);
        progressHelper = LoadingDialog.getInstance();
        // The slider panel stays hidden until a load or a filter yields at least one user.
        setViewVisible(linear_slider, false);
        networkUsers = new ArrayList<>();
        allNetworkUsers = new ArrayList<>();
        currentEvents = new ArrayList<>();

        itemPicker.setOrientation(Orientation.HORIZONTAL);
        itemPicker.addOnItemChangedListener(this);
        btnProfile.setOnClickListener(this);
        send_msg.setOnClickListener(this);
        fabFollow.setOnClickListener(this);
        // A tap opens a profile only on the centered card: getRealPosition maps the endless
        // adapter's position back to an index in networkUsers, and a tap on a neighbouring card,
        // whose index differs from currentPosition, does nothing.
        itemPicker.addOnItemTouchListener(new RecyclerItemClickListener(this, itemPicker, new RecyclerItemClickListener.ClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (currentPosition == pickerAdapter.getRealPosition(position)) {

                openProfile();

            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

    }));

        // runnable task to refresh listview data
        refreshTask = new Runnable() {
            @Override
            public void run() {

                // Runs after showUser has refilled currentEvents, the same list the
                // EventListAdapter holds, so notifying the adapter is enough to show the new
                // user's events; the shimmer is stopped only on API 16+, where showUser started
                // it.
                eventAdapter.notifyDataSetChanged();

                if (isApi16Plus) {
                    shimmerFrameLayout.stopShimmerAnimation();
                    setViewVisible(shimmerFrameLayout, false);
                }
                setViewVisible(mEventList, true);
            }
        };

        // runnable task to refresh expand icon
        expandIconTask = new Runnable() {
            @Override
            public void run() {
                // The panel state is read when the task runs, not when it was posted, so after
                // several quick changes the icon matches the final state: "less" when collapsed or
                // anchored, "more" when expanded, and unchanged for any other state.
                switch (layout.getPanelState()) {
                    case COLLAPSED:
                        img_network_expand.setImageResource(R.drawable.ic_expand_less_black_24);
                        break;
                    case ANCHORED:
                        img_network_expand.setImageResource(R.drawable.ic_expand_less_black_24);
                        break;
                    case EXPANDED:
                        img_network_expand.setImageResource(R.drawable.ic_expand_more_black_24);
                        break;
                    default:
                        break;
                }
            }
        };

        // When offline no request is made; the slider stays hidden and the message remains, since
        // onCreate is the only place in this class that calls loadNetworkUsers.
        if (NetworkUtils.isNetworkAvailable(this)) {

            setViewVisible(pBar, true);
            loadNetworkUsers();

        } else {
            setViewVisible(pBar, false);
            setViewVisible(itemPicker, false);
            txt_no_internet.setText(R.string.no_internet_message);
            setViewVisible(txt_no_internet,true);
        }
    }

    // add listener to slider views
    private void setupListeners() {

        sliderSetUp = true;

        // Only COLLAPSED, ANCHORED and EXPANDED schedule an icon update, the same three states
        // expandIconTask handles; any other state, such as dragging, is ignored.
        layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                switch (newState) {
                    case COLLAPSED:
                        scheduleExpandIconUpdate();
                        break;
                    case ANCHORED:
                        scheduleExpandIconUpdate();
                        break;
                    case EXPANDED:
                        scheduleExpandIconUpdate();
                        break;
                    default:
                        break;
                }
            }
        });

        itemPicker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        itemPicker.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public void onScroll(float offset, RecyclerView.ViewHolder holder,
                                   RecyclerView.ViewHolder newHolder) {

            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder holder, int position) {

            }

        });
    }

    // call expand icon runnable task with little delay
    private void scheduleExpandIconUpdate() {

        // Removing the pending task first debounces the update: three state changes within 300 ms
        // cause a single run, 300 ms after the last change.
        img_network_expand.removeCallbacks(expandIconTask);
        img_network_expand.postDelayed(expandIconTask, 300);

    }

    // set up toolber view
    private void setupToolbar() {

        // The toolbar is looked up by id instead of being bound; if the layout lacks it, the title
        // and up button are simply not set.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle("Make New Friends");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

    }

    /**
     * Each gender item is ignored while the first load is running or before any user has loaded. A
     * filter never empties networkUsers, because filterUsersByGender replaces it only with a
     * non-empty result, so the menu keeps working after a filter that matched nobody.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionbar_male:
                item.setChecked(true);
                if (!loading) {
                    if (networkUsers.size() > 0) {
                        // The progress bar shown here is hidden again by filterUsersByGender in
                        // both of its branches.
                        setViewVisible(pBar, true);
                        setViewVisible(itemPicker, true);
                        setViewVisible(txt_no_internet, false);
                        filterUsersByGender(FILTER_MALE);

                    }
                }
                break;
            case R.id.actionbar_female:
                item.setChecked(true);
                if (!loading) {
                    if (networkUsers.size() > 0) {
                        setViewVisible(pBar, true);
                        setViewVisible(itemPicker, true);
                        setViewVisible(txt_no_internet, false);
                        filterUsersByGender(FILTER_FEMALE);

                    }
                }
                break;
            case R.id.actionbar_all:
                item.setChecked(true);

                if (!loading) {
                    if (networkUsers.size() > 0) {
                        setViewVisible(pBar, true);
                        setViewVisible(itemPicker, true);
                        setViewVisible(txt_no_internet, false);
                        filterUsersByGender(FILTER_All);
                    }
                }
                break;

            case R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    // filter users by connection gender
    private void filterUsersByGender(String filterType) {
        try {
            // For "All" the full list is used as it is; otherwise users with a null gender are
            // left out and the rest must match filterType exactly. For example, with genders Male,
            // null and Female, the Male filter yields one user.
            ArrayList<NetworkUser> filterUser = new ArrayList<>();


            if (filterType.equals(FILTER_All)) {
                filterUser = allNetworkUsers;
            } else {
                for (int i = 0; i < allNetworkUsers.size(); i++) {
                    if (allNetworkUsers.get(i).getGender() != null) {
                        if (allNetworkUsers.get(i).getGender().equals(filterType)) {
                            filterUser.add(allNetworkUsers.get(i));
                        }
                    }
                }
            }
            // A non-empty result replaces networkUsers in place and rebuilds both adapters. An
            // empty result hides the slider and the events but leaves networkUsers unchanged, so
            // the earlier users stay in place for the next filter.
            if (filterUser.size() > 0) {
                networkUsers.clear();
                networkUsers.addAll(filterUser);
                setupAdapters();
                setViewVisible(pBar, false);
                setViewVisible(itemPicker, true);
                setViewVisible(txt_no_internet, false);
                setViewVisible(linear_slider, true);
                setViewVisible(mEventList, true);
                if (layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    layout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
            else
            {
                setViewVisible(linear_slider, false);
                setViewVisible(pBar, false);
                setViewVisible(itemPicker, false);
                txt_no_internet.setText("No users found in your network." );
                setViewVisible(txt_no_internet, true);
                setViewVisible(mEventList, false);
                // Collapses the panel so an empty events area is not left showing.
                layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.network, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Every button needs connectivity; offline taps only show a toast. Any other view id that
        // uses this listener falls through to the "Wait" snackbar.
        if (NetworkUtils.isNetworkAvailable(this)) {
            switch (v.getId()) {
                case R.id.item_btn_view_profile:
                    openProfile();

                    break;
                case R.id.item_btn_follow:

                    try {

                        // A following value of "0" means the centered user is not followed yet, so
                        // the tap follows; any other value unfollows. An empty list or a null flag
                        // throws, and the exception is caught and only printed.
                        if (networkUsers.get(currentPosition).getFollowing().equals("0")) {
                            toggleFollow(true, networkUsers.get(currentPosition).getUserId());
                        } else {
                            toggleFollow(false, networkUsers.get(currentPosition).getUserId());
                        }

                    } catch (Exception e) {
                        System.out.println("network data erro " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.item_btn_comment:
                    try {

                        // Opens a chat with the centered user and asks ChatviewNewActivity to
                        // create a new user-type room named after that user.
                        Intent in = new Intent(this, ChatviewNewActivity.class);
                        in.putExtra("with_user_id", networkUsers.get(currentPosition).getUserId());
                        in.putExtra("is_new_room_create", true);
                        in.putExtra("chat_type", "user");
                        in.putExtra("room_name", networkUsers.get(currentPosition).getName());

                        in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        this.startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    showWaitMessage();
                    break;
            }

        } else {
            Toast.makeText(this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
        }
    }

    // open profile activity on click of view profile button
    private void openProfile() {
        // Reads the centered user through currentPosition; with an empty list the lookup throws
        // IndexOutOfBoundsException, which is caught and printed, so the tap does nothing.
        try {

            Intent in = new Intent(NetworkingSliderActivity.this, ProfileActivityNew.class);

            in.putExtra("user_name", networkUsers.get(currentPosition).getName());

            in.putExtra("user_thumb", networkUsers.get(currentPosition).getAvatar());

            in.putExtra("user_id", networkUsers.get(currentPosition).getUserId());

            in.putExtra("isfacebook", false);

            in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // set ui content to current selected user
    private void showUser(NetworkUser user, int position) {
        // The name, location and follow button update at once, but the events list only after the
        // delayed refresh below.
        currentItemName.setText(user.getName());
        currentLocation.setText(user.getLocation());

        // Callers pass networkUsers.get(position) as user, so both refer to the same object.
        // Primary color with the follow icon means not followed; green with the following icon
        // means followed, the same pair toggleFollow sets after a successful request.
        if (networkUsers.get(position).getFollowing().equals("0")) {
            fabFollow.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
            fabFollow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
        } else {
            fabFollow.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAEGreen)));
            fabFollow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.following));
        }


        if (layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            layout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }

        // Each event id of the user is looked up in eventsById, in the user's own order, into the
        // list the event adapter displays.
        currentEvents.clear();

        for (int i = 0; i < user.getEvents().size(); i++) {
            currentEvents.add(eventsById.get(user.getEvents().get(i)));
        }

        // loading time shimmer in api 16+
        if (isApi16Plus) {
            setViewVisible(mEventList, false);
            setViewVisible(shimmerFrameLayout, true);
            shimmerFrameLayout.startShimmerAnimation();
        }

        // Cancelling the pending refresh before posting it again means a fast swipe across several
        // users refreshes the list only once, 650 ms after the last user was centered.
        uiHandler.removeCallbacks(refreshTask);

        uiHandler.postDelayed(refreshTask, 650);
    }


    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int i) {

        // Any non-zero index is shown only when it differs from currentPosition, but index 0 is
        // always shown. Because currentPosition starts at 0 and is reset to 0 after a load, the
        // first user centered after an adapter rebuild would otherwise never be displayed.
        int position = pickerAdapter.getRealPosition(i);
        if (position != 0) {
            if (position != currentPosition) {
                currentPosition = position;
                showUser(networkUsers.get(position), position);
            }
        } else {
            currentPosition = position;
            showUser(networkUsers.get(position), position);
        }
    }

    private void showWaitMessage() {
        Snackbar.make(itemPicker, "Wait", Snackbar.LENGTH_SHORT).show();
    }

    private String getLoginEmail() {
        return LoginSession.getInstance(this).getEmail();
    }
    private String getLoginToken() {
        return LoginSession.getInstance(this).getToken();
    }

    /*
        function to fetch json data of network user from online server.
     */

    public void loadNetworkUsers() {
        // loading stays true until the success or error listener runs, and the gender menu is
        // blocked until then.
        loading = true;
        pBar.setVisibility(View.VISIBLE);

        // The endpoint comes from BuggyFile.composeString. The POST body holds the session email
        // and token, each added only when it is non-null.
        String urlNetworkUsers = new BuggyFile().composeString(83);

        final JSONObject params = new JSONObject();

        try {
            if (getLoginEmail() != null)
                params.put("email", getLoginEmail());
            if (getLoginToken() != null)
                params.put("ae_token", getLoginToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // request object
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, urlNetworkUsers, params,
                new Response.Listener<org.json.JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // A missing or null "data" field is treated as a refusal: the slider
                            // is hidden and the response's "message" text is shown instead.
                            if (!response.isNull("data")) {
                                ArrayList<NetworkUser> users = parseNetworkUsers(response.getJSONArray("data"));

                                if (!response.isNull("events")) {
                                    // eventsById is replaced only when the response has "events";
                                    // otherwise the previous map stays in use.
                                    eventsById = parseEvents(response.getJSONArray("events"));
                                }

                                if (users != null) {
                                    if (users.size() > 0) {
                                        // Both lists receive the same users; allNetworkUsers stays
                                        // the unfiltered source for later filters, while
                                        // networkUsers feeds the slider.
                                        networkUsers.clear();
                                        allNetworkUsers.clear();
                                        networkUsers.addAll(users);
                                        allNetworkUsers.addAll(users);
                                        setupAdapters();
                                        setViewVisible(linear_slider, true);
                                        setViewVisible(pBar, false);
                                        setViewVisible(itemPicker, true);
                                        setViewVisible(txt_no_internet, false);
                                        currentPosition = 0;

                                    } else {
                                        setViewVisible(linear_slider, false);
                                        setViewVisible(pBar, false);
                                        setViewVisible(itemPicker, false);
                                        txt_no_internet.setText("No users found in your netwrok." );
                                        setViewVisible(txt_no_internet, true);
                                    }
                                }

                                // Runs whenever "data" is present, including when it held no
                                // usable users.
                                scheduleToolbarCollapse();
                            } else
                            {
                                setViewVisible(linear_slider, false);
                                setViewVisible(pBar, false);
                                setViewVisible(itemPicker, false);
                                txt_no_internet.setText(response.opt("message").toString());
                                setViewVisible(txt_no_internet, true);
                            }
                        } catch (Exception e) {
                            System.out.println("network data err " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                        // Cleared after the try block, so an exception while parsing still lets
                        // the menu filters run afterwards.
                        loading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley failure, whether a timeout after the retries, an HTTP error or no
                // connection, shows the same no-internet message.
                setViewVisible(pBar, false);
                setViewVisible(itemPicker, false);
                txt_no_internet.setText(R.string.no_internet_message);
                setViewVisible(txt_no_internet, true);
                loading = false;
            }
        });

        // Sets a 50 s initial timeout and up to 3 retries; Volley grows the timeout by the 1.0
        // multiplier on each retry, so a stalled server can hold the request for several minutes
        // before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                1.0f));

        // The tag ties the request to this activity, so onDestroy can cancel it with
        // cancelAll(this) before the listeners touch views of a destroyed activity.
        jsonObjectRequest.setTag(this);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // common method to call FollowTask with required parameters
    private void toggleFollow(boolean follow, String userName) {

        // show the loading indicator while the follow task runs
        progressHelper.show(this);

        // followType 1 asks for a follow and 2 for an unfollow. userName receives the target's
        // user id from onClick.
        int followType;
        // set request type accordingly
        if (follow) {
            followType = 1;

        } else {
            followType = 2;

        }

        FollowCallback callback = new FollowCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onResult(boolean success) {
                // on task complete if follow success then update the following flag of user

                if (success) {

                    // On success the cached following flag of the user at currentPosition becomes
                    // "1" or "0", which onClick and showUser read next; on failure neither the
                    // flag nor the button changes.
                    if (follow) {
                        networkUsers.get(currentPosition).setFollowing("1");
                        fabFollow.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(NetworkingSliderActivity.this, R.color.colorAEGreen)));
                        fabFollow.setImageDrawable(ContextCompat.getDrawable(NetworkingSliderActivity.this, R.drawable.following));
                    } else {
                        networkUsers.get(currentPosition).setFollowing("0");
                        fabFollow.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(NetworkingSliderActivity.this, R.color.colorPrimary)));
                        fabFollow.setImageDrawable(ContextCompat.getDrawable(NetworkingSliderActivity.this, R.drawable.follow));
                    }

                }

                // The loading dialog is dismissed whatever the result, unless the activity is
                // already finishing.
                if (progressHelper != null && !isFinishing()) {
                    progressHelper.dismiss();
                }
            }
        };

        // FollowTask is started with the request type, the login email, the fixed role "Attendee",
        // the target user id and the callback above.
        new FollowTask(this, followType, getLoginEmail(), "Attendee", userName, true, callback).execute();

    }

    /**
     * check sdk version for animation
     */

    private void checkSdkVersion() {
        try {
            // JELLY_BEAN is API level 16; below it isApi16Plus stays false and showUser skips the
            // shimmer.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;

            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                isApi16Plus = true;
            } else {
                isApi16Plus = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // delayed toolbar update after the users are loaded
    private void scheduleToolbarCollapse() {
        try {
            // 800 ms after users load, collapses any expanded action view on the toolbar.
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbar.collapseActionView();
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // event click listener
    private class EventClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check ignores positions outside currentEvents; the tapped event is passed
            // alone in a one-element list to EventDetailSinglePage.
            try {
                // open full page event activity on event click
                if (position >= 0 && position < currentEvents.size()) {
                    ArrayList<Event> list = new ArrayList<>();
                    list.add(currentEvents.get(position));

                    Intent intent = new Intent(NetworkingSliderActivity.this,
                            EventDetailSinglePage.class);
                    intent.putExtra("position", position);
                    intent.putParcelableArrayListExtra("eventListData", list);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // set up slider and event list adapters
    private void setupAdapters() {
        // Each call re-anchors the panel and wraps networkUsers in a new endless adapter, so a
        // filter rebuilds the slider from the refilled list.
        layout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        pickerAdapter = InfiniteScrollAdapter.wrap(new NetworkUserAdapter(networkUsers));
        itemPicker.setAdapter(pickerAdapter);
        // Cards move in 166 ms, and the scale transformer shrinks cards away from the center down
        // to 80%.
        itemPicker.setItemTransitionTimeMillis(166);
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());


        // set up event list
        eventAdapter = new EventListAdapter(this, currentEvents);
        mEventList.setAdapter(eventAdapter);
        mEventList.setOnItemClickListener(new EventClickListener());

        // setup listeners
        if (!sliderSetUp)
            setupListeners();
    }

    /*
      Parse json data from online server into networkUser object list
    */
    private ArrayList<NetworkUser> parseNetworkUsers(JSONArray array) {

        // Entries whose first_name is null, missing or blank are skipped. An entry that is not an
        // object or fails to parse throws; the exception is caught and that entry alone is
        // dropped.
        ArrayList<NetworkUser> users = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            try {
                if (!array.optJSONObject(i).isNull("first_name") && !array.optJSONObject(i).opt("first_name").toString().trim().isEmpty()) {
                    users.add(new NetworkUser(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    /*
        Parse json data from online server into hashmap of event id and event object
    */

    private HashMap<String, Event> parseEvents(JSONArray array) {

        // Keys are each event's event_id as a string; a repeated id keeps the later event, and an
        // entry without event_id throws and is skipped.
        HashMap<String, Event> eventsMap = new HashMap<>();

        for (int i = 0; i < array.length(); i++) {
            try {
                eventsMap.put(array.getJSONObject(i).opt("event_id").toString(), new Event(array.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return eventsMap;
    }

    // show hide view according to flag
    private void setViewVisible(View v, boolean visible) {
        // Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is either
        // way.
        if (visible) {
            if (v.getVisibility() == View.GONE)
                v.setVisibility(View.VISIBLE);
        } else {
            if (v.getVisibility() == View.VISIBLE)
                v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Cancels every queued request tagged with this activity, which here is the users request
        // from loadNetworkUsers.
        if (getApplicationContext() != null)


            RequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);

    }



}
