/*
 * Keeps two lists shared with their adapters, a page counter and a JSON cache of every story
 * loaded since the last reload, and fetches both lists from the server. reload clears this state
 * and requests page 1 plus the activity strip. The scroll listener raises the page and requests
 * more, and each stories response adds to both the list and the cache. Only one stories request
 * runs at a time. A reload asked for during a request is remembered and started when that request
 * ends, and that request's result is then dropped.
 */
package com.dalsato.allevents.aestories;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.StoriesActivitiesAdapter;
import com.dalsato.allevents.adapter.StoriesAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.EndlessScrollListener;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.helper.StoryActionListener;
import com.dalsato.allevents.helper.WrapContentLinearLayoutManager;
import com.dalsato.allevents.model.SelectedLocation;
import com.dalsato.allevents.model.StoryActivity;
import com.dalsato.allevents.model.StoryObj;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stories page of the home pager: the activity strip and the stories around the user
 * (route 96), 30 at a time as the list is scrolled. Until a place is chosen it shows friends'
 * stories near the last known position ("Recent Stories"); a chosen place (updateLocation) shows
 * everyone's stories within the chosen radius, until the header's reset.
 */
public class StoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DialogResultListener, StoryActionListener {

    /**
     * Header title used whenever no place is chosen.
     */
    private static final String RECENT = "Recent Stories";

    private RecyclerView recyclerView, recyclerViewActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noStoryText;
    private ProgressBar loadingView;
    private StoriesAdapter storiesAdapter;
    private StoriesActivitiesAdapter activitiesAdapter;
    private EndlessScrollListener scrollListener;
    /**
     * Final because the adapters hold these same lists; they are cleared and refilled, never
     * replaced.
     */
    private final ArrayList<StoryObj> stories = new ArrayList<>();
    private final ArrayList<StoryActivity> activities = new ArrayList<>();
    /**
     * Holds the JSON text of the stories loaded since the last reload, and is handed to the
     * stories adapter after each page.
     */
    private StoryCache storiesCache;
    /**
     * placeName stays null until updateLocation and is set back to null by onResetClick; radius
     * starts at "200" and is sent exactly as given.
     */
    private String latitude, longitude, placeName, radius = "200";
    private String title = RECENT;
    /**
     * isLoading guards the stories request, resetList marks that the next response replaces the
     * list rather than extending it, and reloadPending records a reload asked for during a
     * request.
     */
    private boolean isLocationFiltered, isLoading, resetList, reloadPending;
    /**
     * The page sent with each stories request, starting at 1.
     */
    private int page = 1;

    public static StoriesFragment newInstance() {
        StoriesFragment fragment = new StoriesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stories, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_stories);
        recyclerViewActivity = (RecyclerView) view.findViewById(R.id.recycler_stories_activities);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        noStoryText = (TextView) view.findViewById(R.id.story_feed_no_txt);
        loadingView = (ProgressBar) view.findViewById(R.id.stories_progress);

        storiesCache = new StoryCache();
        // The adapter takes the current flag and title, so a place set through updateLocation
        // before this view existed still shows in the header.
        storiesAdapter = new StoriesAdapter(getActivity(), stories, isLocationFiltered, storiesCache, title, this);
        storiesAdapter.setResetListener(this);
        activitiesAdapter = new StoriesActivitiesAdapter(activities);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(storiesAdapter);
        recyclerViewActivity.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewActivity.setAdapter(activitiesAdapter);
        recyclerViewActivity.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerViewActivity,
                new RecyclerItemClickListener.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped StoryActivity is passed whole as an extra.
                        Intent intent = new Intent(getActivity(), StoriesFeedByActivity.class);
                        intent.putExtra("activity", activities.get(position));
                        startActivity(intent);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
        // Asks for the next page only when no request is running and the network is up; the
        // listener's own page number p is not used.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int p, int totalItemsCount, RecyclerView view) {
                if (!isLoading && NetworkUtils.isNetworkAvailable(getActivity())) {
                    page++;
                    loadStories();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Starts from the place last saved in prefs, which updateLocation writes; when that is
        // missing or its latitude is "0", the LocationPrefs values are used instead.
        latitude = PrefsHelper.getString(getActivity(), "last_lat", null);
        longitude = PrefsHelper.getString(getActivity(), "last_lon", null);
        if (latitude == null || longitude == null || latitude.equals("0")) {
            LocationPrefs store = new LocationPrefs(getActivity());
            latitude = store.getLatitude();
            longitude = store.getLongitude();
        }
        reload();
        return view;
    }

    /** The chosen place, for the place picker to start from; null while no place is chosen. */
    public SelectedLocation getSelectedLocation() {
        // A null placeName is what marks that no place is chosen.
        if (placeName == null) {
            return null;
        }
        SelectedLocation location = new SelectedLocation();
        location.setPlaceName(placeName);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setRadius(radius);
        return location;
    }

    /** Shows the stories within range (km) of the place, under the given header title. */
    public void updateLocation(String lat, String lng, String placeName, String title, String range) {
        this.latitude = lat;
        this.longitude = lng;
        this.placeName = placeName;
        this.title = title;
        this.radius = range;
        // From now on, stories are requested with with_friends set to "0".
        isLocationFiltered = true;
        // Saved so that a later onCreateView starts from this place.
        PrefsHelper.putString(getActivity(), "last_lat", lat);
        PrefsHelper.putString(getActivity(), "last_lon", lng);
        // Before onCreateView the adapter is null: the values are kept here and used when the view
        // is built.
        if (storiesAdapter != null) {
            storiesAdapter.updateHeader(title, true);
            reload();
        }
    }

    public void updateRadius(String range) {
        this.radius = range;
        // The same null check applies: a radius set before the view exists is simply used by the
        // first reload.
        if (storiesAdapter != null) {
            reload();
        }
    }

    /** Reloads the list; with resetLocation the chosen place is dropped first. */
    public void refresh(boolean resetLocation) {
        if (resetLocation) {
            onResetClick();
        } else if (storiesAdapter != null) {
            reload();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the loading view shown by reload takes its place.
        swipeRefreshLayout.setRefreshing(false);
        reload();
    }

    @Override
    public void onResetClick() {
        // Clearing placeName makes getSelectedLocation return null; the current coordinates are
        // kept, and friends' stories are loaded around them.
        placeName = null;
        title = RECENT;
        isLocationFiltered = false;
        if (storiesAdapter != null) {
            storiesAdapter.updateHeader(title, false);
            reload();
        }
    }

    /** Opens the profile of the story's author. */
    @Override
    public void onResult(int position) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), ProfileActivityNew.class);
        // position is taken as an index into the shared stories list.
        intent.putExtra("user_name", stories.get(position).getUserName());
        intent.putExtra("user_thumb", stories.get(position).getAvatar());
        intent.putExtra("user_id", stories.get(position).getUserId());
        intent.putExtra("isfacebook", false);
        startActivity(intent);
    }

    /** Empties the lists and loads page 1 at the current place. */
    private void reload() {
        // A reload during a running stories request is deferred, not dropped; runPendingReload
        // starts it when that request ends.
        if (isLoading) {
            reloadPending = true;
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.no_internet));
            return;
        }
        // With no usable position nothing is requested, and an error text is shown instead.
        if (latitude == null || longitude == null || latitude.equals("0")) {
            showMessage(getString(R.string.try_catch_error));
            return;
        }
        page = 1;
        // The old stories stay on screen until the first response clears them, because resetList
        // tells the handler to do so.
        resetList = true;
        // Emptying the cache here keeps stories from the previous place out of the new cache.
        storiesCache.setData(null);
        // Lets the endless listener fire again from the top of the new list.
        scrollListener.resetState();
        noStoryText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The activity strip is reloaded on each reload, but it is not covered by isLoading or
        // reloadPending.
        loadActivities();
        loadStories();
    }

    /** A chosen place shows everyone's stories; otherwise friends' ones. */
    private void loadStories() {
        // Set before the request is sent and cleared in both callbacks, so the scroll listener and
        // reload can check it.
        isLoading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("count", "30");
            params.put("activity_id", "0");
            // with_friends is "1" while no place is chosen and "0" after updateLocation.
            params.put("with_friends", isLocationFiltered ? "0" : "1");
            params.put("radius", radius);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(getActivity(), new ApiRequest.StoriesCallback() {
            @Override
            public void onArrayResponse(int requestCode, JSONArray response) {
                isLoading = false;
                // A reload asked for during this request starts now, and this stale response is
                // ignored.
                if (runPendingReload()) {
                    return;
                }
                // If the fragment is detached, or the response is null, nothing on screen is
                // touched.
                if (!isAdded() || response == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                try {
                    // Example: page 1 returns 30 stories, so the cache holds 30; page 2 returns
                    // 10, so the cache is rebuilt from its text plus those 10 and holds 40. On a
                    // reset, the old text is ignored.
                    JSONArray cached = storiesCache.getData() == null || resetList ? new JSONArray() : new JSONArray(storiesCache.getData());
                    if (resetList) {
                        stories.clear();
                        resetList = false;
                    }
                    for (int i = 0; i < response.length(); i++) {
                        stories.add(new StoryObj(response.getJSONObject(i)));
                        cached.put(response.getJSONObject(i));
                    }
                    storiesCache.setData(cached.toString());
                    storiesAdapter.setStoryData(storiesCache);
                    storiesAdapter.notifyDataSetChanged();
                    // An empty page 1 shows the no-stories text; an empty later page changes
                    // nothing visible, since the list already has stories.
                    if (stories.isEmpty()) {
                        showMessage(getString(R.string.stories_none));
                    } else {
                        noStoryText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onObjectResponse(int requestCode, JSONObject response) {
            }

            @Override
            public void onError(int requestCode, String error) {
                isLoading = false;
                if (runPendingReload()) {
                    return;
                }
                // A failed later page steps page back, so the next scroll asks for the same page
                // again; a failed page 1 leaves resetList true and shows the error.
                if (!resetList) {
                    page--;
                }
                if (isAdded() && resetList) {
                    showMessage(error);
                }
            }
        }).post(params, new BuggyFile().composeString(96));
    }

    private void loadActivities() {
        JSONObject params = new JSONObject();
        try {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(getActivity(), new ApiRequest.ActivitiesCallback() {
            @Override
            public void onArrayResponse(int requestCode, JSONArray response) {
                // Each successful fetch replaces the whole strip; an item that fails to parse is
                // skipped on its own.
                if (!isAdded() || response == null) {
                    return;
                }
                activities.clear();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        activities.add(new StoryActivity(response.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                activitiesAdapter.notifyDataSetChanged();
                // The strip is hidden when it has no items.
                recyclerViewActivity.setVisibility(activities.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(int requestCode, String error) {
            }
        }).fetchActivities(params);
    }

    private boolean runPendingReload() {
        // Skipped when nothing is pending or the fragment is detached; in the detached case the
        // flag stays set.
        if (!reloadPending || !isAdded()) {
            return false;
        }
        reloadPending = false;
        reload();
        return true;
    }

    /**
     * Used for every empty or error state: the list and spinner hide, and only the text shows.
     */
    private void showMessage(String message) {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noStoryText.setText(message);
        noStoryText.setVisibility(View.VISIBLE);
    }
}
