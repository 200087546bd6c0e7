/*
 * Drives a stories screen that first settles on a location (a city query from a notification,
 * saved coordinates, or a live location fix), then posts story requests and merges each returned
 * JSON page into both the shared list and a cached JSON string. Fields such as page, isLoading,
 * resetList, the placeholder pair and storyRequestId are shared by the scroll listener, the
 * location callbacks and the network callbacks, and each handler reads and updates them. Each
 * story request is stamped with an id so that late responses from superseded requests are dropped.
 * Swipe refresh, a resume after media deletion, a place picked in the picker and a header reset
 * all clear the lists and restart through loadStoriesAtLocation.
 */
package com.dalsato.allevents.aestories;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.StoriesActivitiesAdapter;
import com.dalsato.allevents.adapter.StoriesAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.EndlessScrollListener;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.helper.StoryActionListener;
import com.dalsato.allevents.helper.WrapContentLinearLayoutManager;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.model.SelectedLocation;
import com.dalsato.allevents.model.StoryActivity;
import com.dalsato.allevents.model.StoryObj;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.LocationHelper;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main stories feed. The list pages in 30 stories at a time as the user scrolls, and an activity
 * strip above it is loaded for the same coordinates. This activity also handles the adapter's
 * profile clicks through onResult and its header reset through onResetClick.
 */
public class StoriesFeed extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DialogResultListener, StoryActionListener {

    /**
     * Tag for the debug lines written by the location callbacks and the GPS dialog.
     */
    private final String logTag = AppLog.tagFor(StoriesFeed.class);
    @BindView(R.id.recycler_stories)
    RecyclerView recyclerView;
    @BindView(R.id.recycler_stories_activities)
    RecyclerView recyclerViewActivity;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fab_add_story_feed)
    FloatingActionButton fab_add_story;
    @BindView(R.id.story_feed_no_txt)
    TextView txt_no_story_found;
    @BindView(R.id.sc_progress)
    AEProgressbar mLoading;
    private StoriesAdapter storiesAdapter;
    private StoriesActivitiesAdapter activitiesAdapter;
    /**
     * Handed by reference to the stories adapter, so every add, remove or clear here must be
     * followed by an adapter notification; while a page loads, its last element can be a
     * placeholder StoryObj marked done.
     */
    private ArrayList<StoryObj> stories = new ArrayList<>();
    /**
     * Shared with the activities adapter in the same way; refilled only from a non-empty
     * activities response.
     */
    private ArrayList<StoryActivity> activities = new ArrayList<>();
    /**
     * Kept as strings because they go straight into request JSON; null means no location is known
     * yet, and the string "0" is treated as unusable by loadStoriesAtLocation.
     */
    private String latitude,longitude;
    /**
     * One-based page number; raised by onLoadMore, lowered again when that page fails, and set
     * back to 1 by loadIfNeeded and by a picked place.
     */
    private int page = 1;
    /**
     * When true, the first loadStoriesAtLocation call skips the activity strip and clears this
     * flag, so later loads fetch activities again.
     */
    private boolean isFromNotification;
    private int selectedActivityIndex = 0;
    private String cityQuery;
    /**
     * Paired with placeholderIndex: true while a placeholder row sits in the list waiting for the
     * next page.
     */
    private boolean hasLoadingPlaceholder;
    /**
     * Position of the placeholder row in stories, or -1 when there is none.
     */
    private int placeholderIndex = -1;
    /**
     * Holds the JSON text of every story page loaded since the last reset; a null value marks the
     * next response as the first page.
     */
    private StoryCache storiesCache;
    /**
     * When true, the next successful story response replaces the list instead of appending, and a
     * failure shows its error text in place of the list.
     */
    public boolean resetList;
    private String title = "Recent Stories";
    private boolean isLocationFiltered;
    /**
     * Non-null only after the place picker returned a place; it is sent back to the picker so the
     * picker opens with the current choice.
     */
    private String placeName = null;
    /**
     * Selects the request filter in loadStories: true sends with_friends "0" with no radius, false
     * sends with_friends "1" plus a radius.
     */
    public boolean showAllStories;
    /**
     * Guards against overlapping story loads; set before a request is sent and cleared on the
     * success path of the array response and in onError.
     */
    public boolean isLoading;
    /**
     * Id of the latest story request. Responses of any earlier request are ignored.
     */
    private int storyRequestId;
    /**
     * Kept as a field so reloads and a picked place can call resetState and restart endless paging
     * from the top.
     */
    private EndlessScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_user_stories);
        // Binding has to happen before any bound view field is touched below.
        ButterKnife.bind(this);
        setupToolbar();
        // Read before loadStoriesAtLocation runs, because that method consults the flag on the
        // first load.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        storiesCache = new StoryCache();
        // The adapter receives the shared stories list and the cache, and this activity serves as
        // its profile-click listener; showAllStories is still false at this point.
        storiesAdapter = new StoriesAdapter(this, stories, showAllStories, storiesCache, title, this);
        activitiesAdapter = new StoriesActivitiesAdapter(activities);


        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        recyclerView.setHasFixedSize(true);
        // using a linear layout manager for my recycler view
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The endless scroll listener below casts this manager to LinearLayoutManager, so it must
        // stay a subclass of it.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(storiesAdapter);

        // Turning off change animations avoids cross-fades when rows are rebound in place after
        // the data is replaced.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof DefaultItemAnimator)
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        recyclerViewActivity.setHasFixedSize(true);
        recyclerViewActivity.setItemAnimator(new DefaultItemAnimator());
        recyclerViewActivity.setAdapter(activitiesAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Tapping an activity opens a feed filtered to that activity, passing the tapped
        // StoryActivity as an extra; with no network, only a toast is shown.
        recyclerViewActivity.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerViewActivity, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (NetworkUtils.isNetworkAvailable(StoriesFeed.this)) {
                        selectedActivityIndex = position;
                        Intent storiesByActivity = new Intent(StoriesFeed.this, StoriesFeedByActivity.class);
                        storiesByActivity.putExtra("activity", activities.get(selectedActivityIndex));
                        startActivity(storiesByActivity);

                    } else {
                        Toast.makeText(StoriesFeed.this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        // Fires near the end of the list. Example: with 30 stories loaded and no load running,
        // page goes from 1 to 2, a placeholder is appended at index 30, and loadStories runs about
        // half a second later.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int totalItemsCount, int firstVisibleItem, RecyclerView view) {
                if (!isLoading) {
                    page++;
                    isLoading = true;
                    // placeholder row shown as progress while the next page loads
                    StoryObj progbar = new StoryObj();
                    progbar.setDone(true);
                    stories.add(progbar);
                    // The insert notification is posted rather than made directly, because
                    // RecyclerView rejects adapter changes made from inside a scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            storiesAdapter.notifyItemInserted(stories.size());
                        }
                    });
                    hasLoadingPlaceholder = true;
                    // Recorded so the response or error handler removes exactly this row, which is
                    // the last element at this moment.
                    placeholderIndex = stories.size() - 1;
                    // A Handler created here binds to the main looper, so loadStories runs on the
                    // UI thread after the delay gives the placeholder time to appear.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            StoriesFeed.this.loadStories();
                        }
                    }, 500);

                }
            }


        };
        recyclerView.addOnScrollListener(scrollListener);
        storiesAdapter.setResetListener(this);


        /* Using cityname params only when intent comes from notification else use saved lat and lon*/
        if (isFromNotification && getIntent().getStringExtra("city_query") != null) {
            cityQuery = getIntent().getStringExtra("city_query");
        }
        // Falls back to the coordinates saved when a place was last picked in the picker.
        if (latitude == null) {
            latitude = PrefsHelper.getString(getApplicationContext(), "last_lat", null);
        }
        if (longitude == null) {
            longitude = PrefsHelper.getString(getApplicationContext(), "last_lon", null);
        }


        // Online: the list stays hidden until the first page arrives, and loadStoriesAtLocation
        // either uses the known coordinates or waits for a location fix.
        if (NetworkUtils.isNetworkAvailable(this)) {
            hasLoadingPlaceholder = false;
            placeholderIndex = -1;
            setViewVisible(recyclerView, false);
            loadStoriesAtLocation();
        } else {
            txt_no_story_found.setText(getString(R.string.no_internet));
            setViewVisible(recyclerView, false);
            setViewVisible(mLoading, false);
            setViewVisible(txt_no_story_found, true);
        }
        //Add story is only for loggedIn users;
        if (getAccessToken() != null) {
            fab_add_story.setVisibility(View.VISIBLE);
        }
        fab_add_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(StoriesFeed.this)) {
                    if (getAccessToken() != null) {
                        Intent publishIntent = new Intent(StoriesFeed.this, PublishStories.class);
                        StoriesFeed.this.startActivity(publishIntent);
                    }
                } else {
                    Toast.makeText(StoriesFeed.this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Choosing yes, which arrives as result 1, sets the isautolocationFeed preference before
     * opening location settings, so onStart requests a fresh fix when the user comes back. Any
     * other result stops location updates, and with action 1 it also closes this screen.
     */
    private void showGpsDisabledDialog(final int action) {

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(this, "GPS is disabled", "This app wants to change your device settings.\n"
                + "Use GPS, Wi-Fi, and cell networks for location", "Yes", "No", new DialogResultListener() {
            @Override
            public void onResult(int i) {
                if (i == 1) {
                    try {
                        AppLog.d(logTag, "gps callback location again");
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        PrefsHelper.putBoolean(StoriesFeed.this, "isautolocationFeed", true);
                        StoriesFeed.this.startActivity(settingsIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LocationHelper.getInstance(StoriesFeed.this).stop();
                    if (action == 1) {
                        StoriesFeed.this.finish();
                    }

                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is consumed at once so the reload happens a single time per return from
        // settings; both lists are emptied and the spinner is shown until the new fix arrives.
        if (PrefsHelper.getBoolean(StoriesFeed.this, "isautolocationFeed", false)) {
            PrefsHelper.putBoolean(StoriesFeed.this, "isautolocationFeed", false);
            if (activities.size() > 0) {
                activities.clear();
                activitiesAdapter.notifyDataSetChanged();
            }
            if (stories.size() > 0) {
                stories.clear();
                storiesAdapter.notifyDataSetChanged();
            }
            setViewVisible(recyclerView, false);
            setViewVisible(recyclerViewActivity, false);
            setViewVisible(mLoading, true);
            requestLocation();
        }
    }

    /**
     * Same flow as the waiting branch of loadStoriesAtLocation: a fix replaces the coordinates,
     * stops updates and, if no load is running, reloads with resetList set. Status 1 opens the GPS
     * dialog in its finish-on-decline mode, status 2 shows a searching toast, and other statuses
     * are ignored.
     */
    private void requestLocation() {
        LocationHelper.getInstance(this).setCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {

                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                LocationHelper.getInstance(StoriesFeed.this).stop();
                if (!isLoading) {
                    if (NetworkUtils.isNetworkAvailable(StoriesFeed.this)) {
                        resetList = true;
                        isLoading = true;
                        loadStoriesAtLocation();
                    } else {
                        txt_no_story_found.setText(getString(R.string.no_internet));
                        setViewVisible(recyclerView, false);
                        setViewVisible(mLoading, false);
                        setViewVisible(txt_no_story_found, true);
                    }

                }
            }

            @Override
            public void onStatus(int reqLocationAgain) {
                if (reqLocationAgain == 1) {
                    showGpsDisabledDialog(1);
                } else {
                    if (reqLocationAgain == 2) {
                        Toast.makeText(StoriesFeed.this, "Searching for GPS...", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestStarted() {

                AppLog.d(logTag, "story feed gps callback location req started");
            }

        });
        LocationHelper.getInstance(this).start();
    }

    /**
     * Builds the request body from the shared state. The city query is used for one request only,
     * because it is nulled once sent, so the following pages send latitude and longitude instead.
     * If anything before the token throws, the token stays null and the request is still sent with
     * whatever was put so far.
     */
    private void loadStories() {
        isLoading = true;
        JSONObject storyParams = new JSONObject();
        String storyToken = null;
        try {
            storyParams.put("page", page);
            storyParams.put("count", "30");
            storyParams.put("activity_id", "0");
            if (showAllStories)
                storyParams.put("with_friends", "0");
            else {
                storyParams.put("with_friends", "1");
                storyParams.put("radius", "200");
            }
            if (cityQuery != null) {
                storyParams.put("city_query", cityQuery);
                cityQuery = null;
            } else {
                storyParams.put("latitude", latitude);
                storyParams.put("longitude", longitude);
            }
            storyToken = new BuggyFile().composeString(96);

        } catch (Exception e) {
            e.printStackTrace();
        }
        requestStories(storyParams, storyToken);


    }

    private void requestStories(JSONObject storyParams, String storyToken) {
        // Every call raises the counter and captures its own id, and each callback returns early
        // unless its id is still the latest. Example: request 3 is running when a place is picked;
        // the counter moves to 4 and the new request takes 5, so the response for 3 is dropped.
        final int requestId = ++storyRequestId;
        new ApiRequest(this, new ApiRequest.StoriesCallback() {
            @Override
            public void onArrayResponse(int requestCode, JSONArray response) {
                if (requestId != storyRequestId) return;
                if (response != null) {
                    JSONArray storyArray = null;
                    try {
                        // An empty cache means this is the first page after a reset, so the raw
                        // response is stored as is and storyArray stays null. Otherwise the cached
                        // text is parsed so that the new objects can be appended to it.
                        if (storiesCache.getData() == null) {
                            storiesCache.setData(response.toString());
                        } else {
                            storyArray = new JSONArray(storiesCache.getData());
                            System.out.println("story obj before adding " + storyArray.length());
                        }
                        List<StoryObj> storyList = new ArrayList<>();
                        // Each object is parsed into a StoryObj for the list and, on later pages,
                        // also appended to the cached array. Example: a cache of 30 plus a
                        // response of 30 yields 60 cached objects.
                        for (int i = 0; i < response.length(); i++) {
                            storyList.add(new StoryObj(response.getJSONObject(i)));
                            if (storyArray != null)
                                storyArray.put(response.getJSONObject(i));
                        }
                        // The placeholder is removed before the new rows are appended, while
                        // placeholderIndex still points at it, so the new stories follow the last
                        // real one.
                        if (hasLoadingPlaceholder) {
                            if (placeholderIndex != -1) {
                                stories.remove(placeholderIndex);

                            }
                            hasLoadingPlaceholder = false;
                        }
                        // On a reset load the old list, placeholder already gone, is replaced by
                        // this page.
                        if (resetList)
                            stories.clear();

                        stories.addAll(storyList);
                        // Later pages pass the grown cache to the adapter through setStoryData;
                        // the first page only notifies the adapter.
                        if (storyArray != null) {
                            storiesCache.setData(storyArray.toString());
                            storiesAdapter.setStoryData(storiesCache);
                        } else {
                            storiesAdapter.notifyDataSetChanged();
                        }
                        setViewVisible(recyclerView, true);
                        setViewVisible(mLoading, false);
                        setViewVisible(txt_no_story_found, false);
                        isLoading = false;
                        if (resetList) {
                            resetList = false;
                        }


                    } catch (Exception e) {
                        System.out.println("story obj before adding " + e.getLocalizedMessage());
                    }


                }

            }

            @Override
            public void onObjectResponse(int requestCode, JSONObject response) {
                // This object response carries coordinates; they replace the current ones and the
                // activity strip is loaded for them, while the story list is not touched.
                if (requestId != storyRequestId) return;
                try {

                    latitude = response.get("latitude").toString();
                    longitude = response.get("longitude").toString();

                    if (NetworkUtils.isNetworkAvailable(StoriesFeed.this)) {
                        loadActivities(latitude, longitude);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int requestCode, String error) {
                if (requestId != storyRequestId) return;
                isLoading = false;
                // A failed page rolls back its placeholder and its page number, so the next scroll
                // asks for the same page again. Example: page 3 fails, page drops back to 2, and
                // the next onLoadMore raises it to 3 again.
                if (hasLoadingPlaceholder) {
                    // The failed page is asked for again on the next scroll.
                    page--;
                    if (placeholderIndex != -1) {
                        stories.remove(placeholderIndex);

                    }
                    storiesAdapter.notifyDataSetChanged();
                    hasLoadingPlaceholder = false;
                }
                // Only a reset load replaces the screen with the error text; a failed extra page
                // leaves the loaded stories visible.
                if (resetList) {
                    txt_no_story_found.setText(error);
                    setViewVisible(recyclerView, false);
                    setViewVisible(mLoading, false);
                    setViewVisible(txt_no_story_found, true);
                }

            }

        }).post(storyParams, storyToken);
    }

    /**
     * Installs the layout toolbar as the support action bar, so its back arrow and menu items
     * reach onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbarStory = (Toolbar) findViewById(R.id.toolbar);
        toolbarStory.setVisibility(View.VISIBLE);
        if (toolbarStory != null) {
            toolbarStory.setTitle("Happening stories");
            toolbarStory.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbarStory);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both the app's own home id and the platform home id act as back.
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                return true;
            // Opens the place picker for a result under request code 1245, passing the current
            // place when one was picked before.
            case R.id.story_feed_current_location:

                if (NetworkUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(StoriesFeed.this, SelectLocationActivity.class);
                    try {
                        if (placeName != null) {
                            SelectedLocation selectedLocation = new SelectedLocation();
                            selectedLocation.setPlaceName(placeName);
                            selectedLocation.setLatitude(latitude);
                            selectedLocation.setLongitude(longitude);
                            intent.putExtra("selected_loc_object", selectedLocation);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    StoriesFeed.this.startActivityForResult(intent, 1245);
                } else {
                    Toast.makeText(this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Only an OK result that carries place_name is handled; lat and long are then read
            // from the same intent with toString, so those extras are expected to be present.
            case 1245:
                if (resultCode == RESULT_OK && data.getSerializableExtra("place_name") != null) {
                    try {
                        placeName = data.getSerializableExtra("place_name").toString();
                        title = "Happening Stories from " + data.getSerializableExtra("place_name").toString();
                        latitude = data.getSerializableExtra("lat").toString();
                        longitude = data.getSerializableExtra("long").toString();
                        hasLoadingPlaceholder = false;
                        placeholderIndex = -1;
                        // Clearing the cache makes the next response count as a first page.
                        storiesCache.setData(null);
                        activities.clear();
                        activitiesAdapter.notifyDataSetChanged();
                        stories.clear();
                        isLocationFiltered = true;
                        // The header switches to the picked place and its filtered state before
                        // the new stories arrive.
                        storiesAdapter.updateHeader(title, isLocationFiltered);
                        resetList = true;
                        setViewVisible(recyclerView, false);
                        setViewVisible(recyclerViewActivity, false);
                        setViewVisible(mLoading, true);
                        setViewVisible(txt_no_story_found, false);
                        // Paging restarts from the top for the new place.
                        scrollListener.resetState();
                        // A story request still running belongs to the old place and is ignored.
                        storyRequestId++;
                        isLoading = false;
                        if (!isLoading) {
                            if (NetworkUtils.isNetworkAvailable(StoriesFeed.this)) {
                                resetList = true;
                                page = 1;
                                isLoading = true;
                                // A picked place shows all stories, so the request sends
                                // with_friends "0" and no radius.
                                showAllStories = true;

                                loadStoriesAtLocation();
                            } else {
                                txt_no_story_found.setText(getString(R.string.no_internet));
                                setViewVisible(recyclerView, false);
                                setViewVisible(mLoading, false);
                                setViewVisible(txt_no_story_found, true);
                            }

                        }

                        // Saved under the keys that onCreate reads, so the next launch starts at
                        // this place.
                        PrefsHelper.putString(getApplicationContext(), "last_lat", latitude);
                        PrefsHelper.putString(getApplicationContext(), "last_lon", longitude);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is in both
     * directions.
     */
    private void setViewVisible(View view, boolean shouldVisible) {
        if (shouldVisible) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads the token from the login session; a null result is treated as logged out by the
     * add-story button.
     */
    public String getAccessToken() {
        LoginSession loginSession = LoginSession.getInstance(this);
        return loginSession.getAccessToken();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen leaves view; a new fix is requested only
        // through the settings flag in onStart or through a later load that lacks coordinates.
        LocationHelper.getInstance(this).stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The deletion flag is consumed even when a load is running or the device is offline, and
        // in that case no reload happens.
        if (PrefsHelper.getBoolean(StoriesFeed.this, "isStoryMediaDeleted", false)) {
            PrefsHelper.putBoolean(StoriesFeed.this, "isStoryMediaDeleted", false);
            if (!isLoading && NetworkUtils.isNetworkAvailable(StoriesFeed.this))
                reloadFeed();
        }
    }

    /**
     * Resolves coordinates in order: the fields, then the saved local_lat and local_lon keys, then
     * a live fix. Coordinates equal to the string "0" show the error text instead of loading. The
     * notification case skips the activity strip on its first call only. Exceptions here are
     * swallowed.
     */
    private void loadStoriesAtLocation() {
        try {
            if (null == latitude) {
                latitude = PrefsHelper.getString(getApplicationContext(), "local_lat", null);
            }
            if (null == longitude) {
                longitude = PrefsHelper.getString(getApplicationContext(), "local_lon", null);
            }

            if (latitude != null && longitude != null) {
                if (!latitude.equals("0") && !longitude.equals("0")) {
                    setViewVisible(txt_no_story_found, false);
                    if (!isFromNotification)
                        loadActivities(latitude, longitude);
                        //Reset to normal after set
                    else
                        isFromNotification = false;
                    loadStories();

                } else {
                    isLoading = false;
                    txt_no_story_found.setText(getString(R.string.try_catch_error));
                    setViewVisible(recyclerView, false);
                    setViewVisible(mLoading, false);
                    setViewVisible(txt_no_story_found, true);
                }
            } else {
                // No story request runs while a location fix is awaited.
                isLoading = false;
                // When the fix arrives, this method runs again with the coordinates now set, so it
                // takes the loading branch on that pass.
                LocationHelper.getInstance(this).setCallback(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationReceived(Location location) {

                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                        LocationHelper.getInstance(StoriesFeed.this).stop();
                        if (!isLoading) {
                            if (NetworkUtils.isNetworkAvailable(StoriesFeed.this)) {
                                resetList = true;
                                isLoading = true;
                                loadStoriesAtLocation();
                            } else {
                                txt_no_story_found.setText(getString(R.string.no_internet));
                                setViewVisible(recyclerView, false);
                                setViewVisible(mLoading, false);
                                setViewVisible(txt_no_story_found, true);
                            }

                        }
                    }

                    @Override
                    public void onStatus(int reqLocationAgain) {
                        if (reqLocationAgain == 1) {
                            showGpsDisabledDialog(1);
                        } else {
                            if (reqLocationAgain == 2) {
                                Toast.makeText(StoriesFeed.this, "Searching for GPS...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onRequestStarted() {

                        AppLog.d(logTag, "story feed gps callback location req started");
                    }

                });
                LocationHelper.getInstance(this).start();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.menu_story_feed, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The parameters shadow the fields, so the request uses the coordinates passed in by the
     * caller.
     */
    private void loadActivities(String latitude, String longitude) {
        JSONObject ll = new JSONObject();
        try {

            ll.put("latitude", latitude);
            ll.put("longitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest(this, new ApiRequest.ActivitiesCallback() {
            @Override
            public void onArrayResponse(int requestCode, JSONArray response) {
                // The strip is replaced only when the response has at least one activity; an empty
                // response keeps the current list, which is already empty after a reload, so the
                // strip stays hidden. Errors are ignored.
                try {
                    List<StoryActivity> newActivityList = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        newActivityList.add(new StoryActivity(response.getJSONObject(i)));
                    }
                    if (newActivityList.size() > 0) {
                        activities.clear();
                        activities.addAll(newActivityList);
                        activitiesAdapter.notifyDataSetChanged();
                        setViewVisible(recyclerViewActivity, true);
                    }

                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

            }

            @Override
            public void onError(int requestCode, String error) {


            }
        }).fetchActivities(ll);
    }

    @Override
    public void onResult(int position) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                Intent toUserProfile = new Intent(StoriesFeed.this, ProfileActivityNew.class);
                toUserProfile.putExtra("user_name", stories.get(position).getUserName());
                if (null != stories.get(position).getAvatar())
                    toUserProfile.putExtra("user_thumb", stories.get(position).getAvatar());
                else
                    toUserProfile.putExtra("user_thumb", "https://graph.facebook.com/100000000000000/picture?type=large");
                toUserProfile.putExtra("user_id", stories.get(position).getUserId());
                toUserProfile.putExtra("isfacebook", false);
                startActivity(toUserProfile);
            } else {
                Toast.makeText(this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is dismissed at once because the feed's own loading view shows
        // progress; a refresh during a load or while offline does nothing else.
        swipeRefreshLayout.setRefreshing(false);
        if (!isLoading && NetworkUtils.isNetworkAvailable(StoriesFeed.this))
            reloadFeed();
    }

    /**
     * Clears the picked place name, placeholder, cache and both lists, shows the loading view and
     * resets paging before loading page 1 again; exceptions are swallowed.
     */
    public void reloadFeed() {
        try {
            placeName = null;
            hasLoadingPlaceholder = false;
            placeholderIndex = -1;
            storiesCache.setData(null);
            activities.clear();
            activitiesAdapter.notifyDataSetChanged();
            stories.clear();
            storiesAdapter.notifyDataSetChanged();
            showLoadingState();
            scrollListener.resetState();
            loadIfNeeded();
        } catch (Exception ignored) {

        }
    }

    private void showLoadingState() {
        setViewVisible(recyclerView, false);
        setViewVisible(recyclerViewActivity, false);
        setViewVisible(mLoading, true);
        setViewVisible(txt_no_story_found, false);
    }

    /**
     * Starts a fresh first-page load with resetList set, unless a load is already running; when
     * offline, the no-internet text replaces the list.
     */
    private void loadIfNeeded() {
        if (!isLoading) {
            if (NetworkUtils.isNetworkAvailable(StoriesFeed.this)) {
                page = 1;
                resetList = true;
                isLoading = true;
                loadStoriesAtLocation();
            } else {
                txt_no_story_found.setText(getString(R.string.no_internet));
                setViewVisible(recyclerView, false);
                setViewVisible(mLoading, false);
                setViewVisible(txt_no_story_found, true);
            }
        }
    }

    @Override
    public void onResetClick() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                placeName = null;
                isLocationFiltered = false;
                showAllStories = false;
                title = "Recent Stories";
                storiesAdapter.updateHeader(title, isLocationFiltered);
                reloadFeed();
            } else {
                Toast.makeText(this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
