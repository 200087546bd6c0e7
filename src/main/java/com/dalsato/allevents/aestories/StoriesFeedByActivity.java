/*
 * Shows the stories for one activity as a list under a map, and reloads them for whatever area the
 * map camera settles on. onCreate takes the activity id and coordinates from one of two places: a
 * notification intent, which first fetches the activity details, or a serialized activity extra.
 * After that the map reports camera idles to onCameraIdle(), which clears the list and calls
 * loadStories(); its response, handled in fetchStories(), fills the shared stories list, the story
 * cache and the map markers. The loading, skipRefresh, skipCameraMove, replaceList and
 * loadMorePending flags are shared across these callbacks. They decide whether an idle reloads,
 * whether a response replaces or extends the list, and whether the camera is refitted.
 */
package com.dalsato.allevents.aestories;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.StoriesAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.EndlessScrollListener;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.model.StoryActivity;
import com.dalsato.allevents.model.StoryObj;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the map callbacks itself, so every camera, marker and map click event arrives on this
 * activity; onResult from DialogResultListener opens a profile for the story at a given position.
 */
public class StoriesFeedByActivity extends AppCompatActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener, DialogResultListener, OnMapReadyCallback {

    @BindView(R.id.recycler_stories)
    RecyclerView recyclerView;
    @BindView(R.id.story_feed_no_txt)
    TextView txt_no_story_found;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.sc_progress)
    AEProgressbar mLoading;
    @BindView(R.id.confirm_address_map_wrapper)
    RelativeLayout rlMapLayout;

    /**
     * Stays null when onCreate returns early because neither intent extra is present.
     */
    private StoriesAdapter adapter;
    /**
     * Built in onCreate but attached only when a replacing response arrives in fetchStories(), so
     * paging starts after the first full load; a failed replacing load detaches it again.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Stays "0" when a notification carries no activity_id.
     */
    private String activityId = "0";
    /**
     * cityQuery is sent once, on the next loadStories(), and is then cleared so later loads use
     * latitude and longitude; the coordinates are kept as strings because they go into the request
     * as they are.
     */
    private String cityQuery, longitude, latitude;
    /**
     * Camera target of the last reload; both are null until the first qualifying camera idle,
     * which therefore always counts as a move.
     */
    private Double lastLatitude, lastLongitude;

    private StoryCache storyCache;
    /**
     * skipRefresh makes the next camera-idle callback onCameraIdle() skip one reload, so camera
     * moves made by this code don't refetch. skipCameraMove makes the next programmatic camera fit
     * be skipped once; onCameraMoveStarted(REASON_GESTURE) and onMyLocationButtonClick() set it.
     */
    public boolean loading, skipRefresh, skipCameraMove;
    private boolean fromNotification = false;
    /**
     * True from the moment a placeholder row is appended until the response or the error handler
     * removes it.
     */
    private boolean loadMorePending;
    /**
     * When true, the next successful response clears the list before adding its page, then resets
     * this to false.
     */
    public boolean replaceList;
    /**
     * offset grows by 30 per successful response and gates load-more: after a first page of 12
     * stories offset is 30, which is more than the list size of 12, so onLoadMore() fetches
     * nothing further.
     */
    private int page = 1, offset = 0;
    /**
     * Set only on the notification path. While it is set, onCameraIdle() waits for a camera target
     * with nonzero coordinates instead of reloading.
     */
    private boolean awaitingMapLocation = false;
    /**
     * Position of the placeholder row in stories, or -1 when none was added.
     */
    private int placeholderIndex = -1;
    private GoogleMap map;
    /**
     * The one list shared with the adapter; it is changed in place and the adapter is notified,
     * and it is never reassigned.
     */
    private List<StoryObj> stories = new ArrayList<>();

    /**
     * Does not read the new intent, so the activity keeps the id and coordinates it was created
     * with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_stories_by_activity);
        ButterKnife.bind(this);
        setupToolbar();
        storyCache = new StoryCache();
        // On the notification path every value comes from a string extra, and the activity details
        // are fetched; that response sets the title and starts the first load.
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (fromNotification) {
            if (getIntent().getStringExtra("city_query") != null) {
                cityQuery = getIntent().getStringExtra("city_query");
            }
            if (getIntent().getStringExtra("activity_id") != null) {
                activityId = getIntent().getStringExtra("activity_id");
            }
            if (getIntent().getStringExtra("activity_name") != null) {
                mToolbar.setTitle(getIntent().getStringExtra("activity_name"));
            }
            if (getIntent().getStringExtra("latitude") != null) {
                latitude = getIntent().getStringExtra("latitude");
            }
            if (getIntent().getStringExtra("longitude") != null) {
                longitude = getIntent().getStringExtra("longitude");
            }
            loadActivityById();
        } else if (getIntent().getSerializableExtra("activity") != null) {
            StoryActivity activity = (StoryActivity) getIntent().getSerializableExtra("activity");
            mToolbar.setTitle(activity.getName());
            activityId = activity.getId();
            latitude = String.valueOf(activity.getLatitude());
            longitude = String.valueOf(activity.getLongitude());
        } else {
            // Without either extra the screen stays bare: no adapter, no scroll listener and no
            // map request.
            return;
        }
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        adapter = new StoriesAdapter(this, stories, false, storyCache, "Recent Stories", this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setFeedClickDisabled(true);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations keeps rows from cross-fading whenever the list is
        // refreshed.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Prevent the app bar from being dragged
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(behavior);
        // Both handlers do nothing, and feed clicks are also disabled on the adapter, so a row tap
        // has no effect here.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Loads the next page only while offset is no larger than the list; a short page leaves
        // offset ahead of the size and paging stops.
        this.scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int lastPage, int totalItemsCount, RecyclerView recyclerView) {
                if (StoriesFeedByActivity.this.offset <= StoriesFeedByActivity.this.stories.size()) {
                    StoriesFeedByActivity.this.page = lastPage + 1;
                    StoriesFeedByActivity.this.page = StoriesFeedByActivity.this.page + 1;
                    StoriesFeedByActivity.this.loading = true;
                    // Append a loading placeholder, then fetch the next page
                    StoryObj storyObj = new StoryObj();
                    storyObj.setDone(true);
                    StoriesFeedByActivity.this.stories.add(storyObj);
                    StoriesFeedByActivity.this.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(StoriesFeedByActivity.this.stories.size());
                        }
                    });
                    StoriesFeedByActivity.this.loadMorePending = true;
                    // The placeholder was appended last, so its index is size minus one; the
                    // response handler removes it by this index.
                    StoriesFeedByActivity.this.placeholderIndex = StoriesFeedByActivity.this.stories.size() - 1;
                    // The 500 ms delay keeps the spinner visible first. loading is already true,
                    // so onCameraIdle() starts no reload in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadStories(false);
                        }
                    }, 500);
                }
            }
        };
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the request for the current activityId and location, shows the spinner and hides the
     * list and message, and stores replace in replaceList for the response handler to read; the
     * count of 30 matches the step that offset grows by.
     */
    private void loadStories(boolean replace) {
        this.loading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("activity_id", this.activityId);
            if (this.cityQuery != null) {
                params.put("city_query", this.cityQuery);
                // Clearing cityQuery makes every later page and reload use the coordinates
                // instead.
                this.cityQuery = null;
            } else {
                params.put("latitude", this.latitude);
                params.put("longitude", this.longitude);
            }
            params.put("with_friends", "0");
            params.put("page", this.page);
            params.put("count", "30");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.replaceList = replace;
        // The same endpoint serves the first page and every later page; only page and location
        // differ.
        String url = new BuggyFile().composeString(96);
        setViewVisible(this.recyclerView, false);
        setViewVisible(this.mLoading, true);
        setViewVisible(this.txt_no_story_found, false);
        fetchStories(params, url);
    }

    /**
     * Sends the request; the callbacks run later and read replaceList, loadMorePending and
     * placeholderIndex as they are at that time, not as they were when the request was made.
     */
    private void fetchStories(JSONObject params, String url) {
        new ApiRequest(this, new ApiRequest.StoriesCallback() {
            @Override
            public void onArrayResponse(int status, JSONArray response) {
                // A null response changes nothing: loading stays true and the spinner stays shown.
                if (response != null) {
                    try {
                        JSONArray cachedArray = null;
                        // The cache holds the raw JSON of every story shown, in list order. The
                        // first page is stored as is, and later pages are appended to a copy that
                        // is then written back. Callers that replace the list null the cache
                        // first, as onCameraIdle() and refreshStories do, or the new page lands
                        // after the old JSON.
                        if (storyCache.getData() == null) {
                            storyCache.setData(response.toString());
                        } else {
                            cachedArray = new JSONArray(storyCache.getData());
                        }
                        List<StoryObj> newStories = new ArrayList<>();
                        for (int index = 0; index < response.length(); index++) {
                            newStories.add(new StoryObj(response.getJSONObject(index)));
                            if (cachedArray != null) {
                                cachedArray.put(response.getJSONObject(index));
                            }
                        }
                        // The placeholder is removed before the new page is added, so the page
                        // follows the last real story.
                        if (loadMorePending) {
                            if (placeholderIndex != -1) {
                                stories.remove(placeholderIndex);
                            }
                            loadMorePending = false;
                        }
                        // Removing the listener before adding it keeps exactly one copy attached,
                        // since RecyclerView accepts the same listener twice.
                        if (replaceList) {
                            replaceList = false;
                            stories.clear();
                            recyclerView.removeOnScrollListener(scrollListener);
                            recyclerView.addOnScrollListener(scrollListener);
                        }
                        stories.addAll(newStories);
                        // After a first page the adapter is only notified; after later pages it is
                        // handed the grown cache instead.
                        if (cachedArray != null) {
                            storyCache.setData(cachedArray.toString());
                            adapter.setStoryData(storyCache);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        offset += 30;
                        setViewVisible(recyclerView, true);
                        setViewVisible(mLoading, false);
                        setViewVisible(txt_no_story_found, false);
                        loading = false;
                        // Markers are redrawn from the whole list, so each page adds its pins to
                        // the ones already shown.
                        updateMapMarkers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onObjectResponse(int status, JSONObject response) {
                try {
                    latitude = response.get("latitude").toString();
                    longitude = response.get("longitude").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 12.0f));
            }

            @Override
            public void onError(int status, String message) {
                // Clears loading so camera idles can reload again. On a replacing load, the error
                // message takes the place of the list and paging is detached; a pending
                // placeholder is removed in either case.
                try {
                    StoriesFeedByActivity.this.loading = false;
                    if (replaceList) {
                        txt_no_story_found.setText(message);
                        setViewVisible(recyclerView, false);
                        setViewVisible(txt_no_story_found, true);
                        recyclerView.removeOnScrollListener(scrollListener);
                    }
                    setViewVisible(mLoading, false);
                    if (loadMorePending) {
                        if (placeholderIndex != -1) {
                            stories.remove(placeholderIndex);
                        }
                        adapter.notifyDataSetChanged();
                        loadMorePending = false;
                    }
                } catch (Exception unused) {
                }
            }
        }).post(params, url);
    }

    /**
     * Redraws one pin per story. With one story the camera centres on it at zoom 12; with three
     * stories all three coordinates go into a bounds fit; an empty list leaves the map cleared.
     */
    private void updateMapMarkers() {
        if (this.map != null) {
            try {
                this.map.clear();
                if (this.stories.size() == 1) {
                    LatLng latLng = new LatLng(Double.parseDouble(this.stories.get(0).getLatitude()), Double.parseDouble(this.stories.get(0).getLongitude()));
                    addMarker(latLng, this.stories.get(0).getLocationName(), R.drawable.map_pin_small);
                    if (this.skipCameraMove) {
                        this.skipCameraMove = false;
                    } else {
                        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
                    }
                } else if (!this.stories.isEmpty()) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < this.stories.size(); i++) {
                        LatLng latLng2 = new LatLng(Double.parseDouble(this.stories.get(i).getLatitude()), Double.parseDouble(this.stories.get(i).getLongitude()));
                        addMarker(latLng2, this.stories.get(i).getLocationName(), R.drawable.map_pin_small);
                        builder.include(latLng2);
                    }
                    zoomToBounds(builder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits for a global layout of the map wrapper, because a bounds update with explicit size
     * needs the map view measured; the fit uses the map view's width and height with 100 px
     * padding.
     */
    public void zoomToBounds(final LatLngBounds.Builder builder) {
        try {
            this.rlMapLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (map != null) {
                        // The camera idle caused by this fit must not trigger a reload from
                        // onCameraIdle().
                        skipRefresh = true;
                        if (skipCameraMove) {
                            skipCameraMove = false;
                        } else {
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), findViewById(R.id.map).getWidth(), findViewById(R.id.map).getHeight(), 100));
                        }
                        // Removed after the first pass that sees a map, so each call fits at most
                        // once; while map is null the listener stays and tries again on the next
                        // layout.
                        rlMapLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 0.5 anchor centres the icon on the coordinate instead of standing it above it.
     */
    protected Marker addMarker(LatLng latLng, String title, int iconRes) {
        return this.map.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).title(title).icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    /**
     * The default title set here is replaced by the activity name once it is known.
     */
    private void setupToolbar() {
        if (this.mToolbar != null) {
            this.mToolbar.setTitle("Happening stories");
            this.mToolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(this.mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Both the platform home id and the app's own home id act as back.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.home) {
                return super.onOptionsItemSelected(menuItem);
            }
        }
        onBackPressed();
        return true;
    }

    /**
     * Only GONE and VISIBLE are switched; an INVISIBLE view is left as it is.
     */
    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registers this activity for every map callback, then moves the camera unless the screen came
     * from a notification; the idle that follows that move starts the first load.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            try {
                this.map = googleMap;
                this.map.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) this);
                this.map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) this);
                this.map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
                this.map.setOnCameraMoveStartedListener((GoogleMap.OnCameraMoveStartedListener) this);
                this.map.setOnCameraMoveListener((GoogleMap.OnCameraMoveListener) this);
                this.map.setOnCameraMoveCanceledListener((GoogleMap.OnCameraMoveCanceledListener) this);
                this.map.setOnMapClickListener((GoogleMap.OnMapClickListener) this);
                if (!this.fromNotification) {
                    this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude)), 12.0f));
                }
                this.map.getUiSettings().setZoomControlsEnabled(true);
                String coarsePermission = "android.permission.ACCESS_COARSE_LOCATION";
                String finePermission = "android.permission.ACCESS_FINE_LOCATION";
                // Either fine or coarse permission is enough.
                if (ActivityCompat.checkSelfPermission(this, finePermission) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, coarsePermission) == PackageManager.PERMISSION_GRANTED) {
                    this.map.setMyLocationEnabled(true);
                    this.map.getUiSettings().setMyLocationButtonEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Sets awaitingMapLocation so camera idles don't reload while the activity details are
     * fetched; the success callback resets the page, offset and list and starts a replacing load
     * itself.
     */
    private void loadActivityById() {
        this.awaitingMapLocation = true;
        JSONObject params = new JSONObject();
        try {
            params.put("activity_id", this.activityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(this, new ApiRequest.ObjectCallback() {
            @Override
            public void onSuccess(int status, JSONObject response) {
                StoryActivity activity = new StoryActivity(response);
                mToolbar.setTitle(activity.getName());
                if (NetworkUtils.isNetworkAvailable(StoriesFeedByActivity.this)) {
                    replaceList = true;
                    offset = 0;
                    page = 1;
                    stories.clear();
                    adapter.notifyDataSetChanged();
                    loadStories(true);
                    return;
                }
                // With no network the details are shown only as the title, and the message
                // replaces the list.
                txt_no_story_found.setText(getString(R.string.no_internet));
                setViewVisible(recyclerView, false);
                setViewVisible(mLoading, false);
                setViewVisible(txt_no_story_found, true);
            }

            @Override
            public void onFailure(int status, String message) {
            }
        }).fetchActivityDetail(params);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The camera move that follows a marker tap must not trigger a reload from onCameraIdle().
        this.skipRefresh = true;
        // Returning false keeps the map's default marker behaviour, which moves the camera to the
        // marker and shows its title.
        return false;
    }

    /**
     * pos indexes stories directly; an out-of-range position ends in the catch below with nothing
     * opened.
     */
    @Override
    public void onResult(int pos) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                Intent intent = new Intent(this, ProfileActivityNew.class);
                intent.putExtra("user_name", this.stories.get(pos).getUserName());
                if (this.stories.get(pos).getAvatar() != null) {
                    intent.putExtra("user_thumb", this.stories.get(pos).getAvatar());
                } else {
                    // A fixed picture is used when the story has no avatar.
                    intent.putExtra("user_thumb", "https://graph.facebook.com/100000000000000/picture?type=large");
                }
                intent.putExtra("user_id", this.stories.get(pos).getUserId());
                intent.putExtra("isfacebook", false);
                startActivity(intent);
                return;
            }
            Toast.makeText(this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reloads the stories around the new camera target once the map stops moving
    @Override
    public void onCameraIdle() {
        // Nothing happens while a load is running; otherwise a pending skipRefresh is used up
        // first, then the network check, the notification wait and the moved-target check decide
        // whether to reload.
        if (!this.loading) {
            if (this.skipRefresh) {
                this.skipRefresh = false;
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                if (this.awaitingMapLocation) {
                    // Both coordinates must be nonzero. The first such idle only clears the flag
                    // and does not reload, since loadActivityById() starts its own load.
                    if (!(this.map.getCameraPosition().target.latitude == 0.0d || this.map.getCameraPosition().target.longitude == 0.0d)) {
                        this.awaitingMapLocation = false;
                    }
                } else if (this.lastLatitude == null && this.lastLongitude == null
                        || this.lastLatitude.doubleValue() != this.map.getCameraPosition().target.latitude
                        || this.lastLongitude.doubleValue() != this.map.getCameraPosition().target.longitude) {
                    this.lastLatitude = this.map.getCameraPosition().target.latitude;
                    this.lastLongitude = this.map.getCameraPosition().target.longitude;
                    // Cancels queued requests tagged story_feed so that an older response does not
                    // fill the list after the new one.
                    RequestManager.getInstance(this).getRequestQueue().cancelAll("story_feed");
                    this.latitude = String.valueOf(this.lastLatitude);
                    this.longitude = String.valueOf(this.lastLongitude);
                    // Nulling the cache makes fetchStories() store the new first page on its own
                    // rather than append it.
                    this.storyCache.setData(null);
                    this.stories.clear();
                    this.adapter.notifyDataSetChanged();
                    setViewVisible(this.recyclerView, false);
                    setViewVisible(this.mLoading, true);
                    setViewVisible(this.txt_no_story_found, false);
                    // After 500 ms the reload replaces the list from offset 0.
                    new Handler().postDelayed(new TimerTask() {
                        @Override
                        public void run() {
                            replaceList = true;
                            offset = 0;
                            loadStories(true);
                        }
                    }, 500);
                }
            } else {
                this.txt_no_story_found.setText(getString(R.string.no_internet));
                setViewVisible(this.recyclerView, false);
                setViewVisible(this.mLoading, false);
                setViewVisible(this.txt_no_story_found, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true isStoryMediaDeleted preference is reset to false and triggers a refresh, but only
        // when nothing is loading and the network is up.
        if (PrefsHelper.getBoolean(this, "isStoryMediaDeleted", false)) {
            PrefsHelper.putBoolean(this, "isStoryMediaDeleted", false);
            if (!this.loading && NetworkUtils.isNetworkAvailable(this)) {
                refreshStories();
            }
        }
    }

    /**
     * Reloads the same location from page 1 at once, clearing the pending requests, cache and list
     * the way a camera move does.
     */
    private void refreshStories() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                RequestManager.getInstance(this).getRequestQueue().cancelAll("story_feed");
                this.storyCache.setData(null);
                this.stories.clear();
                this.adapter.notifyDataSetChanged();
                setViewVisible(this.recyclerView, false);
                setViewVisible(this.mLoading, true);
                setViewVisible(this.txt_no_story_found, false);
                this.replaceList = true;
                this.offset = 0;
                this.page = 1;
                loadStories(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only a move the user made sets the flag; other reasons are ignored.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            this.skipCameraMove = true;
        }
    }

    /**
     * Returning false lets the map move to the user's location, and the flag keeps the next fit
     * from moving it back.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        this.skipCameraMove = true;
        return false;
    }

    /**
     * Only camera starts and idles matter, so moves and cancels do nothing.
     */
    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraMoveCanceled() {
    }
}
