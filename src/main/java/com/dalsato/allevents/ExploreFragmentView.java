/*
 * Shows a city home feed of event category sections in a RecyclerView, first from JSON cached in
 * preferences and then from a POST to the server, with extra cards for top organizers and network
 * users loaded as the user scrolls to the end. On the first onActivityCreated, loadCachedData
 * restores the location and cached rows and then calls loadEvents, which leads to fetchEvents. A
 * successful fetch merges sections into the shared events list, loads city tags once and attaches
 * a fresh EndlessScrollListener, whose pageNumber picks the next extra card. The events list is
 * shared by reference with the adapter, loadingIndex marks the placeholder row, and isLoading
 * blocks scroll paging and swipe refresh while a request is outstanding. Filter callbacks from the
 * adapter update searchObject, which is passed to the search screen.
 */
package com.dalsato.allevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.activities.EventListNew;
import com.dalsato.allevents.adapter.ExploreRecyclerviewAdapter;
import com.dalsato.allevents.helper.CityChangeListener;
import com.dalsato.allevents.helper.CityMenuListener;
import com.dalsato.allevents.helper.CustomDateListener;
import com.dalsato.allevents.helper.FilterSelectListener;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.helper.WrapContentLinearLayoutManager;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.model.Category2;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.model.EventSearchObject;
import com.dalsato.allevents.model.ExploreItem;
import com.dalsato.allevents.model.NetworkUser;
import com.dalsato.allevents.model.OrganizerObjParcl;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragmentView extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CityMenuListener, CityChangeListener{
    /**
     * Set in onAttach only when the context is an Activity; callbacks cast it to EventsCitypage,
     * so the host is expected to be of that type.
     */
    Activity activity;
    private final String logTag = AppLog.tagFor("ExploreFragmentView");
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.relative_error) LinearLayout relative_error;
    @BindView(R.id.btn_retry) LinearLayout btn_retry;
    @BindView(R.id.loadingView) View mLoadingView;
    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.txt_no_internet) TextView txt_no_internet;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    private WrapContentLinearLayoutManager layoutManager;
    private ExploreRecyclerviewAdapter adapter;
    /**
     * Size of events after the last successful main fetch; the scroll listener pages only while
     * events.size() is at least this value.
     */
    private int loadedCount;
    private String city;
    private String region;
    /**
     * True while a main, organizer or network-user request is outstanding; it stops the scroll
     * listener from paging and makes onRefresh do nothing.
     */
    private boolean isLoading;
    /**
     * Set by loadEvents when rows already exist, so the next fetchEvents response replaces the
     * list instead of appending to it; reloadData clears it.
     */
    private boolean isRefreshing;
    /**
     * Tag set on the main, organizer and network-user requests; the cancelAll("exploreview") calls
     * use the same literal, so both must stay equal.
     */
    private final String cacheKey = "exploreview";
    /**
     * Cache key produced by getCacheKey for the most recent main request, kept so the error
     * handler can drop that entry from the Volley cache.
     */
    private String lastRequestUrl = "";
    /**
     * The same list instance is handed to the adapter in onCreate, so rows, placeholders and extra
     * cards are all added to or removed from it in place.
     */
    private ArrayList<ExploreItem> events;
    private ArrayList<OrganizerObjParcl> organizers;
    /**
     * Raised by the scroll listener and by fetchTopOrganizers(true); in onLoadMore the value 1
     * loads top organizers, 2 loads network users, and any other value loads nothing.
     */
    int pageNumber = 0;
    /**
     * Position of the loading placeholder row in events, or -1 when none has been added since the
     * last reset.
     */
    private int loadingIndex = -1;
    /**
     * Entries for the category popup: a local "All Events" entry with id "0" first, then the
     * server tags; filled once, when empty after a successful fetch.
     */
    private ArrayList<Category2> cityTags;
    /**
     * Holds the city, date range and category chosen through the filters; shared with the adapter
     * and sent to the search screen.
     */
    private EventSearchObject searchObject;
    /**
     * Chooses which placeholder view type addLoadingPlaceholder inserts.
     */
    private boolean hasLollipopFeatures;
    private boolean featuredAdded = false; //Whether the featured card has been added to the list
    /**
     * Lets loadCachedData run only on the first onActivityCreated; because the instance is
     * retained, later view creations keep the rows already in events.
     */
    private boolean firstLoad = true;
    /**
     * Written by the scroll listener on every scroll and reset to 0 on reload and refresh.
     */
    private int lastVisibleItem;
    /**
     * Kept so attachScrollListener can remove the previous listener before adding a new one;
     * otherwise several listeners could each trigger paging.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public ExploreFragmentView() {
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        if(context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.explore_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        ((EventsCitypage) getActivity()).hideKeyboardOnTouch(rootView, getActivity());
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        this.events = new ArrayList<>();
        this.organizers = new ArrayList<>();
        this.cityTags = new ArrayList<>();

        searchObject = new EventSearchObject();
        adapter = new ExploreRecyclerviewAdapter(getActivity().getApplicationContext(), events, searchObject, this, this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_explore_category, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the transformation method shows the error text exactly as set, without any
        // transformation the style would apply.
        txt_no_internet.setTransformationMethod(null);
        detectFeatureSupport();
        layoutManager = new WrapContentLinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Swipe colours are set here and reset after each successful fetch, because onRefresh
        // turns them transparent.
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        mSwipeLayout.setOnRefreshListener(this);
        // Turning off change animations avoids the cross-fade when existing rows are refreshed by
        // the adapter.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Registers the click helper with empty callbacks, so taps and long presses on rows
        // trigger nothing from this fragment.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Tapping the error panel reloads only when the network is up; the panel is disabled in
        // the "No events found" state, so taps do nothing there until a later load enables it
        // again.
        relative_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    reloadData();
                }
            }
        });
        if(firstLoad){
            loadCachedData();
        }
    }

    private void attachScrollListener() {
    // Replaces any earlier listener with a new one whose previousEnd starts at 0, so the end of
    // the list can trigger paging again after a reload.
    if(recyclerView != null){
        if(scrollListener != null){
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                try {
                    // Extra cards are requested only when the network is available; any exception
                    // from the requests is caught and printed.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        switch (pageNumber) {
                            case 1: //Top Organizers
                                fetchTopOrganizers(false);
                                break;
                            case 2: //Network users
                                // The network-users card needs a signed-in email; without one,
                                // page 2 is skipped and nothing more is loaded.
                                if (getUserEmail() != null) {
                                    loadTopNetworkUsers();
                                }
                                break;
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }
    }

    private void loadCachedData(){
            // Cleared first so this path never runs twice for the retained instance.
            firstLoad = false;
            setViewVisible(mLoadingView, true);
            //Load saved values
            if (new LocationPrefs(getActivity()).getRegion() != null) {
                setLocation(new LocationPrefs(getActivity()).getRegion(), new LocationPrefs(getActivity()).getCity());
            } else {
                setLocation("New York", "New York"); //Default city New York
                PrefsHelper.putString(getActivity(), "local_lat", "40.7488000000");
                PrefsHelper.putString(getActivity(), "local_lon", "-73.9846000000");
            }
            ExploreItem item;
            // Shows the list and hides the error panel before the cached rows are put back.
            setViewVisible(recyclerView, true);
            setViewVisible(relative_error, false);
            // Rebuilds the list from the two cached JSON strings written by fetchEvents and
            // fetchTopOrganizers; a missing key leaves that part out.
            events.clear();
            try {
                String jsonString = PrefsHelper.getString(getActivity(), "explore_data_cat", null);
                String jsonString2 = PrefsHelper.getString(getActivity(), "explore_data_top_org", null);
                ArrayList<ExploreItem> processedList;
                if (jsonString != null) {
                    // Parsed with append false, so no header card is added for the cached
                    // sections.
                    processedList = parseCategorySections(new JSONArray(jsonString), false);
                    for (int i = 0; i < processedList.size(); i++) {
                        item = processedList.get(i);
                        if(item.getViewType() == 0){item.setPriority(0);}
                        events.add(item);
                    }
                }
                if (jsonString2 != null) {
                    // Cached organizers become a single type-2 "Top Organizers" card placed after
                    // all section rows; the organizer list itself is held by the adapter.
                    ArrayList<OrganizerObjParcl> processedOrgList = parseOrganizers(new JSONObject(jsonString2));
                    if (processedOrgList.size() > 0) {
                        item = new ExploreItem(2, null, "Top Organizers", city, "toporg", false, "Top Organizer");
                        adapter.setOrganizers(processedOrgList);
                        events.add(item);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed cache stops the rebuild at that point, but the rows added before it
                // are still shown.
                AppLog.d(logTag, "explore local loaded " + " error " + " ");
            }
            (adapter).setItems(events);
            (adapter).resumeUpdates();

        // Scrolls to the top only when cached rows were shown.
        if(events.size() != 0){
            recyclerView.smoothScrollToPosition(0);
        }

        // Always refreshes from the network after the cache; when cached rows exist, loadEvents
        // sets isRefreshing so the response replaces them.
        loadEvents();
    }

    public void reloadData(){
        // Full reset: clears filters and rows, resets paging state, cancels pending requests and
        // fetches again from scratch.
        AppLog.d(logTag, "explore popular called");
        try{
            // Passing true also sets the category name back to "All Events".
            resetSearch(true);
        if(events != null && events.size() != 0){
            events.clear();
            (adapter).clearItems();
        }
        if(organizers != null && organizers.size() != 0){
            organizers.clear();
            (adapter).setOrganizers((ArrayList<OrganizerObjParcl>)null);
        }
        // Resets paging to its initial state, so the next scroll starts again from page 1.
        loadingIndex = -1;
        lastVisibleItem = 0;
        pageNumber = 0;
        loadedCount = 0;
        featuredAdded = false;
        isRefreshing = false;
        // A new scroll listener is needed so its previousEnd starts at 0 for the new list.
        attachScrollListener();
        // Cancels in-flight requests tagged with the cache key, so late responses from the old
        // city are not added to the new list.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("exploreview");

        //Load location
        if (new LocationPrefs(getActivity()).getRegion() != null) {
            setLocation(new LocationPrefs(getActivity()).getRegion(), new LocationPrefs(getActivity()).getCity());
        } else {
            setLocation("New York", "New York");
        }
        // With the list empty and isRefreshing false, fetchEvents adds a placeholder row and
        // appends the response.
        fetchEvents();
        setViewVisible(recyclerView, true);
        setViewVisible(relative_error, false);
        // Enables the panel again in case an earlier "No events found" result disabled it.
        if(!relative_error.isEnabled()){
            relative_error.setEnabled(true);
        }
        if(activity != null){
            ((EventsCitypage) activity).trackCityHomeViewed();
        }
        } catch (Exception e){
            // Any failure during the reset is logged and the reload stops at that point.
            AppLog.d(logTag, "explore popular called " + e.getLocalizedMessage());
        }

    }

    private void detectFeatureSupport() {
        // True on API level JELLY_BEAN and above; older devices get the type-8 placeholder, and
        // the overlay loading view is hidden.
        try {
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                hasLollipopFeatures = true;
            } else {
                hasLollipopFeatures = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEvents(){
        // Offline, only a toast is shown and the loading view is hidden; the rows already in the
        // list stay unchanged.
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            // Cancels earlier tagged requests so only one main fetch is in flight at a time.
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("exploreview");
            setViewVisible(mLoadingView, true);
            //Check if user has events fetched previously.
            if(events.size() > 0){
                isRefreshing = true;
            }
            fetchEvents();
            setViewVisible(recyclerView, true);
            setViewVisible(relative_error, false);
            if(!relative_error.isEnabled()){
                relative_error.setEnabled(true);
            }
            if(activity != null){
                ((EventsCitypage) activity).trackCityHomeViewed();
            }

        } else {
            Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
            setViewVisible(mLoadingView, false);
        }
    }


    private void addLoadingPlaceholder(boolean append){
        // Appends a loading row and records its index. Example: with 5 rows and append true on a
        // newer device, a type-7 row goes to index 5 and loadingIndex becomes 5.
        try {
            if(hasLollipopFeatures){
                // Type 9 is used for the first, empty-list load; type 7 is used for rows appended
                // below existing content.
                if(!append){
                    ExploreItem item = new ExploreItem(9, null, "", city, "local", false, "local");
                    events.add(item);
                } else {
                    ExploreItem item = new ExploreItem(7, null, "", city, "local", false, "local");
                    events.add(item);
                }


            } else {
                setViewVisible(mLoadingView, false);
                ExploreItem item = new ExploreItem(8, null, "", city, "local", false, "local");
                events.add(item);
            }
            // Always the last row, because the placeholder is added at the end.
            loadingIndex = (events.size() - 1);
            (adapter).refreshItems();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void removeLoadingPlaceholder(int orientation){ //Remove loading item
        // Removes the placeholder row at loadingIndex without ever removing a type-3 featured
        // card. With orientation 1 and a type-3 row at loadingIndex, the placeholder is taken to
        // be one below it. Example: loadingIndex 0, row 0 type 3, row 1 placeholder, so row 1 is
        // removed. Exceptions, such as an index past the end, are swallowed and nothing changes.
        try {
            if (loadingIndex != -1) { //Loading placeholder is available
                if(orientation == 1){
                    if(events.get(loadingIndex).getViewType() == 3){
                        if(events.get(loadingIndex + 1).getViewType() != 3){
                            events.remove(loadingIndex + 1);
                        }
                    } else {
                        if(events.get(loadingIndex).getViewType() != 3) {
                            events.remove(loadingIndex);
                        }
                    }
                } else {
                    // Any orientation other than 1 removes the entry at loadingIndex.
                    if(events.get(loadingIndex).getViewType() != 3) {
                        events.remove(loadingIndex);
                    }
                }

                // The adapter refresh is posted to the RecyclerView so it runs on the UI thread
                // after the current pass, not in the middle of it.
                recyclerView.post(new Runnable() {
                    public void run() {
                        ((adapter)).refreshItems();
                    }
                }); //Update events after removal of item
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending tagged requests so their callbacks do not run against a destroyed
        // fragment.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("exploreview");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings for the view being destroyed; the retained instance
        // binds again in the next onCreateView.
        unbinder.unbind();
    }

    public void fetchEvents(){
        // Sends the main sections request for the current city. Its response either appends to or
        // replaces events, depending on isRefreshing, and then drives the follow-up loads (city
        // tags, organizers) and the paging setup.
        isLoading = true;
        // On an empty list a placeholder row shows progress instead of the overlay view; when rows
        // exist the overlay is shown on top of them.
        if(events.size() == 0){
            addLoadingPlaceholder(false);
            setViewVisible(mLoadingView, false);
        } else {
            setViewVisible(mLoadingView, true);
        }
        // Also used to build the cache key and the error report, so it must hold the same city
        // that is sent in the body.
        final Map<String, String> jsonParams = new HashMap<>();
        String url = new BuggyFile().composeString(113);

        JSONObject params = new JSONObject();
        try {
            // With no city set, every field falls back to New York, and the search object is kept
            // in step with what is sent.
            if(city != null){
                params.put("city", city);
                jsonParams.put("city", city);
                searchObject.setRegion(region);
                searchObject.setCity(city);
            } else {
                params.put("city", "New York");
                jsonParams.put("city", "New York");
                searchObject.setRegion("New York");
                searchObject.setCity("New York");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jOLR = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            //Save response to local cache
                            PrefsHelper.putString(getActivity(), "explore_data_cat", response.getJSONArray("data").toString());

                            if(!response.isNull("city_info")) {
                                if (!response.getJSONObject("city_info").isNull("aestories_allowed")) {
                                    PrefsHelper.putString(getActivity(), "aestories_allowed", response.getJSONObject("city_info").get("aestories_allowed").toString());
                                    // A value of "1" makes the host add the stories fragment; any
                                    // other non-null value makes it refresh its fragments.
                                    if (response.getJSONObject("city_info").get("aestories_allowed").toString().equals("1")) {
                                        ((EventsCitypage) activity).addStoriesFragment();
                                    } else {
                                        ((EventsCitypage) activity).refreshFragmentsOnResume();
                                    }
                                }

                                //Save local country code
                                if (!response.getJSONObject("city_info").isNull("country_code")) {
                                    PrefsHelper.putString(getActivity(), "selected_country_code", response.getJSONObject("city_info").get("country_code").toString());
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        ExploreItem item;
                        try {
                            // append true puts one type-11 header card in front of the parsed
                            // sections.
                            ArrayList<ExploreItem> processedList = parseCategorySections(response.getJSONArray("data"), true);
                                if(processedList.size() > 0){
                                    // Appending keeps the existing rows; refreshing clears them
                                    // and builds the list again from this response.
                                    if(!isRefreshing){ //Load more events
                                        for (int i = 0; i < processedList.size(); i++) {
                                            item = processedList.get(i);
                                            events.add(item);
                                        }
                                        ((adapter)).resumeUpdates();
                                        removeLoadingPlaceholder(1); //Remove loading placeholder

                                        setViewVisible(mLoadingView, false);
                                    } else { //Reload Data
                                        events.clear();
                                        // featuredAdded is reset just before it is checked, so on
                                        // a refresh the type-3 featured card is inserted at the
                                        // top whenever EventsCitypage.cityUnset is true.
                                        featuredAdded = false; //Allow featured card for refresh
                                        if(EventsCitypage.cityUnset && !featuredAdded){
                                            item = new ExploreItem(3, null, "", city, "local", false, "local");
                                            events.add(0, item); //Add to topmost position
                                            featuredAdded = true;
                                        }
                                        for (int i = 0; i < processedList.size(); i++) {
                                            item = processedList.get(i);
                                            events.add(item);
                                        }
                                        ((adapter)).resumeUpdates();
                                        removeLoadingPlaceholder(1); //Remove loading placeholder
                                        setViewVisible(mLoadingView, false);
                                    }

                                } else {
                                    // An empty section list hides the list, disables the panel so
                                    // taps do not reload, and hides the retry button.
                                    setViewVisible(recyclerView, false);
                                    relative_error.setEnabled(false);
                                    txt_no_internet.setText("No events found");
                                    setViewVisible(relative_error, true);
                                    setViewVisible(btn_retry, false);
                                }

                            isLoading = false;
                            //Update events
                            loadedCount = events.size();
                            scrollToTop();
                            // Re-attaching resets previousEnd, so reaching the bottom of the new
                            // list can trigger page 1.
                            attachScrollListener();
                            // Restores the swipe colours that onRefresh made transparent.
                            mSwipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

                            // City tags are requested only once per instance; loadCityTags fills
                            // cityTags, so later responses skip this step.
                            if(cityTags.size() == 0){
                                loadCityTags();
                            }

                            // With fewer than 3 rows the list may be too short to scroll, so
                            // organizers are fetched at once. Example: 2 rows mean
                            // fetchTopOrganizers(true) moves pageNumber from 0 to 1 on success,
                            // and the next page triggered by scrolling is 2, the network users.
                            if(events.size() < 3){
                                fetchTopOrganizers(true);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Drops the cached entry for the failed request so a later request does not
                    // reuse it.
                    RequestManager.getInstance(getActivity()).getRequestQueue().getCache().remove(lastRequestUrl);
                    // Any failure replaces the whole list with the error panel and its retry
                    // button, even when rows were already shown.
                    txt_no_internet.setText(getErrorMessage(error));
                    setViewVisible(recyclerView, false);
                    setViewVisible(relative_error, true);
                    setViewVisible(btn_retry, true);
                    setViewVisible(mLoadingView, false);

                    Map<String, String> errorParams = new HashMap<String, String>();
                    // A server reply other than 404 sends a detailed report with code and
                    // messages; a 404 or no reply at all sends only the parameters.
                    if (error.networkResponse != null && !String.valueOf(error.networkResponse.statusCode).equals("404")) {
                        errorParams.put("params", jsonParams.toString());
                        errorParams.put("errorCode", String.valueOf(error.networkResponse.statusCode));
                        errorParams.put("errorMessage", error.getLocalizedMessage());
                        errorParams.put("errorMessage2", error.getMessage());
                        sendErrorReport("Android Cityhome GetEvents Error 1", errorParams);
                    } else {
                        errorParams.put("params", jsonParams.toString());
                        sendErrorReport("Android Cityhome GetEvents Error 2", errorParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public String getCacheKey() {
                String s = super.getCacheKey();

                //Append the parameters and remember the key for removal on error
                for(Map.Entry<String, String> entry : jsonParams.entrySet()) {
                    s += entry.getKey() + "=" + entry.getValue();
                }
                lastRequestUrl = s;
                return s;
            }
        };

        // 50000 ms initial timeout, 3 retries and a backoff multiplier of 1, so in Volley each
        // retry waits twice as long as the one before.
        jOLR.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1));
        // The tag lets cancelAll("exploreview") cancel this request.
        jOLR.setTag(cacheKey);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jOLR);
    }

    private void sendErrorReport(String title, Map<String, String> error){
        // Posts a report with a title and the error map as "message"; both success and failure
        // responses are ignored. The request has no tag, so cancelAll does not cancel it.
        try{
            JSONObject param = new JSONObject();
            try {
                param.put("title", "" + title);
                param.put("message", error);
                // The signed-in email, when there is one, is put into the same map that was placed
                // in the JSON.
                if (getUserEmail() != null) {
                    error.put("email", getUserEmail());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/index.php/users/notify_slack_push", param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1));
            RequestManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void scrollToTop() {
        // Posted so the scroll runs after pending list updates; the null check covers the case
        // where the view is gone by the time the runnable runs.
        try {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchTopOrganizers(final boolean newAppend) {
        // Adds a bottom placeholder and requests organizers for the city and the user's email,
        // plus the user's interest tags when any are saved. newAppend true also moves pageNumber
        // forward on success.
        isLoading = true;
        addLoadingPlaceholder(true);
        JSONObject params = new JSONObject();
        try {
            params.put("query", city);
            params.put("email", getUserEmail());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Get selected categories
        String myJson = PrefsHelper.getString(getActivity(), "user_interests", null);
        if(myJson != null){

            try {
                JSONArray jsonArray = new JSONArray(myJson);
                JSONArray categories = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = new JSONObject(jsonArray.get(i).toString());
                    categories.put(jsonObj.get("tag_text"));
                }
                if(myJson != null){
                    params.put("categories", categories);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        String url = new BuggyFile().composeString(61);
        JsonObjectRequest jOLR = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Caches the full response for loadCachedData, including error replies, which
                    // parseOrganizers then treats as empty.
                    PrefsHelper.putString(getActivity(), "explore_data_top_org", response.toString());
                    ArrayList<OrganizerObjParcl> processedList = parseOrganizers(response);
                    if(processedList != null){
                        if(processedList.size() > 0){
                            // Organizers are kept in the adapter, while the list gets a single
                            // type-2 card appended at the end.
                            ExploreItem item = new ExploreItem(2, null, "Top Organizers", city, "toporg", false, "Top Organizer");
                            adapter.setOrganizers(processedList);
                            events.add(item);
                            ((adapter)).resumeUpdates();
                        }
                    }

                    isLoading = false;
                    // The placeholder is removed only after the card was appended, so loadingIndex
                    // still points at the placeholder row and not at the new card.
                    removeLoadingPlaceholder(1);
                    if(newAppend){
                        pageNumber++;}
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    isLoading = false;
                    // Orientation 0 removes the entry at loadingIndex directly, unless it is a
                    // type-3 card.
                    removeLoadingPlaceholder(0);
                    // The error panel hides the whole list, including the sections that already
                    // loaded.
                    txt_no_internet.setText(getErrorMessage(error));
                    setViewVisible(recyclerView, false);
                    setViewVisible(relative_error, true);
                    setViewVisible(btn_retry, true);
                    setViewVisible(mLoadingView, false);
                    Map<String, String> errorParams = new HashMap<String, String>();
                    if (error.networkResponse != null && !String.valueOf(error.networkResponse.statusCode).equals("404")) {
                        errorParams.put("params", params.toString());
                        errorParams.put("errorCode", String.valueOf(error.networkResponse.statusCode));
                        errorParams.put("errorMessage", error.getLocalizedMessage());
                        errorParams.put("errorMessage2", error.getMessage());
                        errorParams.put("cityslug", city);
                        sendErrorReport("Android Cityhome TopOrg Error 1", errorParams);
                    } else {
                        errorParams.put("params", params.toString());
                        errorParams.put("cityslug", city);
                        sendErrorReport("Android Cityhome TopOrg Error 2", errorParams);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        jOLR.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1));
        jOLR.setTag(cacheKey);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jOLR);
    }

    private String getAuthToken() {
        // Returns the token from the login session; callers add it to a request only when it is
        // non-null.
        return LoginSession.getInstance(getActivity()).getToken();
    }



    private ArrayList<NetworkUser> parseNetworkUsers(JSONArray jsonArray) {
        // Builds one NetworkUser per array entry; an entry that fails to parse is skipped and the
        // rest are kept.
        ArrayList<NetworkUser> networkUsers = new ArrayList<NetworkUser>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                networkUsers.add(new NetworkUser(jsonArray.getJSONObject(i)));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return networkUsers;
    }

    final void loadTopNetworkUsers() {
        // Page-2 loader: adds a placeholder and requests users with the email and token when
        // present; a non-empty "data" array becomes one type-4 card appended to the list.
        isLoading = true;
        addLoadingPlaceholder(true);
        String url = new BuggyFile().composeString(83);

        JSONObject params = new JSONObject();
        try {
            if (getUserEmail() != null) {
                params.put("email", getUserEmail());
            }
            if (getAuthToken() != null) {
                params.put("ae_token", getAuthToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jOLR = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.isNull("data")) {
                        ArrayList<NetworkUser> processedList = parseNetworkUsers(response.getJSONArray("data"));
                        if (processedList != null) {
                            if (processedList.size() > 0) {
                                ExploreItem item = new ExploreItem(4, null, "Make New Friends", city, "topnetworkuser", false, "Make New Friends");
                                // The first 10 users are copied into a new list, because subList
                                // only returns a view of the parsed list.
                                adapter.setNetworkUsers(new ArrayList<NetworkUser>(processedList.subList(0, Math.min(10, processedList.size())))); //At most 10 users
                                events.add(item);
                                ((adapter)).resumeUpdates();
                            }
                        }
                    }
                    // Runs even when "data" is null or empty, so the placeholder is still removed
                    // and paging is unblocked.
                    isLoading = false;
                    removeLoadingPlaceholder(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    isLoading = false;
                    removeLoadingPlaceholder(0);
                    txt_no_internet.setText(getErrorMessage(error));
                    setViewVisible(recyclerView, false);
                    setViewVisible(relative_error, true);
                    setViewVisible(btn_retry, true);
                    setViewVisible(mLoadingView, false);
                    Map<String, String> errorParams = new HashMap<String, String>();
                    // The token is removed from the parameters before they go into the error
                    // report.
                    params.remove("ae_token");
                    if (error.networkResponse != null && !String.valueOf(error.networkResponse.statusCode).equals("404")) {
                        errorParams.put("params", params.toString());
                        errorParams.put("errorCode", String.valueOf(error.networkResponse.statusCode));
                        errorParams.put("errorMessage", error.getLocalizedMessage());
                        errorParams.put("errorMessage2", error.getMessage());
                        sendErrorReport("Android Cityhome Networking Error 1", errorParams);
                    } else {
                        errorParams.put("params", params.toString());
                        sendErrorReport("Android Cityhome Networking Error 2", errorParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        jOLR.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1));
        jOLR.setTag(cacheKey);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jOLR);
    }

    private ArrayList<ExploreItem> parseCategorySections(JSONArray jsonArray, boolean append) {
        // Turns each server section into a type-1 row holding at most 10 events, or 15 for
        // "featured". A section missing "events", "title", "tag_text" or "tag_keywords" is
        // skipped. With append true, a single type-11 header card comes before the first section
        // built. Example: 3 valid sections with append true give 4 rows, header first.
        ArrayList<ExploreItem> groupings = new ArrayList<>();
        boolean headerAdded = false;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonArrayEvents = jsonObject.getJSONArray("events");
                    int limit = 10;
                    if(jsonObject.get("tag_text").equals("featured")){ limit = 15;}
                    ArrayList<Event> blockEvents = parseEvents(jsonArrayEvents);
                    ExploreItem item = new ExploreItem(1, new ArrayList<Event>(blockEvents.subList(0, Math.min(limit, blockEvents.size()))), jsonObject.get("title").toString(), city, jsonObject.get("tag_keywords").toString(), true, jsonObject.get("tag_text").toString());
                    ExploreItem headerItem = null;
                    if(jsonObject.has("tag_slug")){
                        // A non-empty "tag_slug" becomes the row's subtype; an empty or missing
                        // one leaves it unset.
                        if(!jsonObject.opt("tag_slug").toString().isEmpty()) {
                            item.setSubType(jsonObject.opt("tag_slug").toString());
                        }
                    }
                    // Featured sections get priority 0.
                    if(jsonObject.get("tag_text").equals("featured")){ item.setPriority(0);
                    }
                    if(append){
                        headerItem = new ExploreItem(11, new ArrayList<Event>(), "", city, "", false, "");
                    }
                    //Disable collapsible trending and nearby
                    if(jsonObject.get("tag_text").equals("nearby") || jsonObject.get("tag_text").equals("trending")){
                        item.setCollapsible(false);
                    }

                    //Add top heading card
                    if(headerItem != null && !headerAdded){
                        groupings.add(headerItem);
                        headerAdded = true;
                    }
                    groupings.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return groupings;
    }


    private ArrayList<Event> parseEvents(JSONArray jsonArray) {
        // Builds one Event per array entry, skipping entries that fail to parse; an empty array
        // gives an empty list.
        ArrayList<Event> events = new ArrayList<Event>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    events.add(new Event(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return events;
    }

    public ArrayList<OrganizerObjParcl> parseOrganizers(JSONObject response) {
        // Returns organizers only when the "error" field is the string "0"; a missing field, any
        // other value or a malformed array gives an empty or partial list, never null.
        ArrayList<OrganizerObjParcl> result = new ArrayList<>();
        try {
            if (response.getString("error").equals("0")) {
                JSONArray jsonArray = response.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        result.add(new OrganizerObjParcl(jsonArray.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public void setLocation(String region, String city){
        // Stores the location used for requests and new rows, and copies it into the search object
        // when that exists; in onCreate order the search object is created before any call here.
        this.city = city;
        this.region = region;
        if(searchObject != null){
            searchObject.setRegion(region);
            searchObject.setCity(city);
        }
    }

    final String getUserEmail() {
       // Email from the login session; callers skip user-specific steps when it is null.
       return LoginSession.getInstance(getActivity()).getEmail();
    }

    private String getErrorMessage(VolleyError error){
        // Only replies that carry a body are checked: status 500 and 503 get their own messages,
        // and every other case keeps the connection message.
        String errorMessage = "Check your internet connection"; //default
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
            switch(error.networkResponse.statusCode){
                case 500:
                    errorMessage = "Aw, Snap! Something went wrong!";
                    break;
                case 503:
                    errorMessage = "We are under heavy load right now. Try again in a few minutes";
                    break;
            }
        }
        } catch (Exception e){
            e.printStackTrace();
        }
        return errorMessage;
    }

    private void setViewVisible(View v, boolean b) {
        // Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is in
        // both directions.
        if (b) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        } else if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void openCitySelector() {
        ((EventsCitypage) activity).showCitySelector();
    }

    @Override
    public void onRefresh() {
        mSwipeLayout.setRefreshing(false);
        mSwipeLayout.setColorSchemeResources(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
        if(!isLoading){
            // Resets paging like reloadData, but keeps the rows and filters; with rows present,
            // loadEvents replaces them when the response arrives.
            loadingIndex = -1;
            lastVisibleItem = 0;
            pageNumber = 0;
            loadedCount = 0;
            featuredAdded = false;
            loadEvents();
        }
    }

    public int indexOfCategory(List<Category2> tags, String value){
        // Returns the position of the first tag whose name equals value exactly, and 0 when none
        // matches. Example: tags ["All Events", "Music"] with value "Music" give 1, and "Sports"
        // gives 0, the local "All Events" entry.
        int index = -1;
        for(Category2 item: tags){
            index++;
            if(item.getName().equals(value)){
                return index;
            }
        }
        return 0;
    }

    @Override
    public void onFilterClicked(String filterName, View viewCaller, final FilterSelectListener listener) {
        try {
            switch (filterName) { //Show filter menu
                case "category_filter":
                    // Menu id -1 tells showFilterMenu to build the items from cityTags instead of
                    // inflating a resource.
                    showFilterMenu(viewCaller, -1, new FilterSelectListener() {
                        @Override
                        public void onFilterSelected(String filterName) {
                            if (listener != null) {
                                listener.onFilterSelected(filterName);
                            }
                            //Set searchobject update category list header
                            int position = indexOfCategory(cityTags, filterName);
                            searchObject.setCategoryId(cityTags.get(position).getId());
                            searchObject.setCategoryName(cityTags.get(position).getName());
                            // Choosing a tag named "all events" in any case clears the label. Otherwise the
                            // tag's display name is used when it has one, and the old label stays
                            // when it has none.
                            if (cityTags.get(position).getName().toLowerCase().equals("all events")) {
                                searchObject.setCategoryLabel("");
                            } else if (cityTags.get(position).getDisplayName() != null) {
                                searchObject.setCategoryLabel(cityTags.get(position).getDisplayName());
                            }
                        }
                    });
                    break;
                case "date_filter":
                    showFilterMenu(viewCaller, R.menu.menu_explore_filter_date, new FilterSelectListener() {
                        @Override
                        public void onFilterSelected(String filterName) {
                            // Any title containing "Custom" opens the host's date picker; the
                            // values it returns are stored unchanged, and the range is joined as
                            // year-month-day without padding.
                            if (filterName.contains("Custom")) {
                                //Open datepicker
                                ((EventsCitypage) getActivity()).openCalendarPicker(new CustomDateListener() {
                                    @Override
                                    public void onDateSet(String displayText, int startYear, int startMonth, int startDay,
                                                          int endYear, int endMonth, int endDay) {
                                        searchObject.setStartDay(String.valueOf(startDay));
                                        searchObject.setStartMonth(String.valueOf(startMonth));
                                        searchObject.setStartYear(String.valueOf(startYear));
                                        searchObject.setEndDay(String.valueOf(endDay));
                                        searchObject.setEndMonth(String.valueOf(endMonth));
                                        searchObject.setEndYear(String.valueOf(endYear));
                                        searchObject.setStartDate(startYear + "-" + startMonth + "-" + startDay);
                                        searchObject.setEndDate(endYear + "-" + endMonth + "-" + endDay);
                                        searchObject.setDateLabel(displayText);
                                        if (listener != null) {
                                            listener.onFilterSelected(displayText);
                                        }
                                    }
                                });
                            } else {
                                // Other titles are lowercased so they match the keys handled in
                                // setDateFilter.
                                setDateFilter(filterName.toLowerCase(), listener);
                            }
                        }
                    });
                    break;
                case "city_name":
                    ((EventsCitypage) getActivity()).showCitySelector();
                    break;
                case "search":
                    //Open searchactivity
                    try {
                        // Opens the search screen with the current search object as an extra.
                        Intent searchIntent = new Intent(getActivity().getApplicationContext(), EventListNew.class);
                        searchIntent.putExtra("event_search_obj", searchObject);
                        startActivity(searchIntent);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setDateFilter(String keyName, FilterSelectListener listener) {
        // Fills the search object's date range from a lowercase key and notifies the listener with
        // the city name; unknown keys change nothing. Calendar months are zero-based, so 1 is
        // added. Example: for "today" on March 5 the month is "3", the day is "5", and the dates
        // are built without zero padding.
        switch (keyName) {
            case "today":
                Calendar calendarToday = Calendar.getInstance();
                searchObject.setStartYear(String.valueOf(calendarToday.get(Calendar.YEAR)));
                searchObject.setStartMonth(String.valueOf(calendarToday.get(Calendar.MONTH) + 1));
                searchObject.setStartDay(String.valueOf(calendarToday.get(Calendar.DAY_OF_MONTH)));
                searchObject.setEndYear(String.valueOf(calendarToday.get(Calendar.YEAR)));
                searchObject.setEndMonth(String.valueOf(calendarToday.get(Calendar.MONTH) + 1));
                searchObject.setEndDay(String.valueOf(calendarToday.get(Calendar.DAY_OF_MONTH)));
                searchObject.setStartDate(searchObject.getStartYear() + "-" + searchObject.getStartMonth() + "-" + searchObject.getStartDay());
                searchObject.setEndDate(searchObject.getEndYear() + "-" + searchObject.getEndMonth() + "-" + searchObject.getEndDay());
                // Capitalizes the key for the label, so "today" becomes "Today".
                searchObject.setDateLabel(keyName.substring(0, 1).toUpperCase() + keyName.substring(1)); //Capitalize
                if (listener != null) {
                    listener.onFilterSelected(searchObject.getCity());
                }
                break;
            case "tomorrow":
                Calendar calenda = Calendar.getInstance();
                // Moves one day forward; Calendar rolls over month and year ends.
                calenda.add(Calendar.DATE, 1);
                searchObject.setStartYear(String.valueOf(calenda.get(Calendar.YEAR)));
                searchObject.setStartMonth(String.valueOf(calenda.get(Calendar.MONTH) + 1));
                searchObject.setStartDay(String.valueOf(calenda.get(Calendar.DAY_OF_MONTH)));
                searchObject.setEndYear(String.valueOf(calenda.get(Calendar.YEAR)));
                searchObject.setEndMonth(String.valueOf(calenda.get(Calendar.MONTH) + 1));
                searchObject.setEndDay(String.valueOf(calenda.get(Calendar.DAY_OF_MONTH)));
                searchObject.setStartDate(searchObject.getStartYear() + "-" + searchObject.getStartMonth() + "-" + searchObject.getStartDay());
                searchObject.setEndDate(searchObject.getEndYear() + "-" + searchObject.getEndMonth() + "-" + searchObject.getEndDay());
                searchObject.setDateLabel(keyName.substring(0, 1).toUpperCase() + keyName.substring(1)); //Capitalize
                if (listener != null) {
                    listener.onFilterSelected(searchObject.getCity());
                }
                break;
            case "this weekend":
                Calendar calendarW = Calendar.getInstance();
                // Sets Saturday within the calendar's current week, which depends on the locale's
                // first day of the week; the end date is the following day.
                calendarW.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                searchObject.setStartYear(String.valueOf(calendarW.get(Calendar.YEAR)));
                searchObject.setStartMonth(String.valueOf(calendarW.get(Calendar.MONTH) + 1));
                searchObject.setStartDay(String.valueOf(calendarW.get(Calendar.DAY_OF_MONTH)));
                calendarW.add(Calendar.DATE, 1); //Sunday to endDay
                searchObject.setEndYear(String.valueOf(calendarW.get(Calendar.YEAR)));
                searchObject.setEndMonth(String.valueOf(calendarW.get(Calendar.MONTH) + 1));
                searchObject.setEndDay(String.valueOf(calendarW.get(Calendar.DAY_OF_MONTH)));
                searchObject.setStartDate(searchObject.getStartYear() + "-" + searchObject.getStartMonth() + "-" + searchObject.getStartDay());
                searchObject.setEndDate(searchObject.getEndYear() + "-" + searchObject.getEndMonth() + "-" + searchObject.getEndDay());
                searchObject.setDateLabel(keyName.substring(0, 1).toUpperCase() + keyName.substring(1)); //Capitalize
                if (listener != null) {
                    listener.onFilterSelected(searchObject.getCity());
                }
                break;
            case "all dates":
                // Clears dates and category id but keeps the category name.
                resetSearch(false);
                if (listener != null) {
                    listener.onFilterSelected(searchObject.getCity());
                }
                break;
        }
    }

    private void resetSearch(boolean category){
        // Sets all date parts and dates to "0", the label to "All Dates" and the category id to
        // "0"; the name becomes "All Events" only when category is true. When no search object
        // exists, a new one is created without these values.
        try{
        if(searchObject != null) {
            searchObject.setStartDay("0");
            searchObject.setStartMonth("0");
            searchObject.setStartYear("0");
            searchObject.setEndDay("0");
            searchObject.setEndMonth("0");
            searchObject.setEndYear("0");
            searchObject.setStartDate("0");
            searchObject.setEndDate("0");
            searchObject.setDateLabel("All Dates");
            if(category){
                searchObject.setCategoryName("All Events");
            }
            searchObject.setCategoryId("0");
        } else {
            searchObject = new EventSearchObject();
        }} catch(Exception e){
            e.printStackTrace();
        }
    }


    private void showFilterMenu(View view, int menu, final FilterSelectListener listener) {
        // Shows a popup from either a menu resource or the city tag names, and passes the tapped
        // item's title to the listener.
        try {
            PopupMenu popup = new PopupMenu(getActivity(), view);

            if (menu != -1) {
                popup.getMenuInflater().inflate(menu, popup.getMenu());
            } else {
                for (int i = 0; i < cityTags.size(); i++) { //Create menu
                    popup.getMenu().add(cityTags.get(i).getName());
                }
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener != null) {
                        listener.onFilterSelected(item.getTitle().toString());
                    }
                    return true;
                }
            });
            // Dismisses the menu once more when it is dismissed; the popup is not used again after
            // that.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    menu.dismiss();
                }
            });
            popup.show();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void loadCityTags() {
        // Adds the local "All Events" entry (id "0") first and then requests the server tags,
        // using the region, country and city from preferences only when they are saved. Errors are
        // ignored, so on failure the menu holds only the local entry.
        JSONObject params = new JSONObject();
        Category2 obj = new Category2();
        obj.setName("All Events");
        obj.setId("0");
        cityTags.add(obj);
        String url = new BuggyFile().composeString(128);
        try {
            if (PrefsHelper.getString(getActivity(), "local_region_code", null) != null) {
                params.put("region_code", PrefsHelper.getString(getActivity(), "local_region_code", null));
            }
            if (PrefsHelper.getString(getActivity(), "local_country", null) != null) {
                params.put("country", PrefsHelper.getString(getActivity(), "local_country", null));
            }
            if (PrefsHelper.getString(getActivity(), "local_city", null) != null) {
                params.put("city", PrefsHelper.getString(getActivity(), "local_city", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jOLR = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try { //Cache response
                    // Caches the raw response under "explore_tags" before parsing; a parse failure
                    // keeps the tags added so far.
                    PrefsHelper.putString(getActivity().getApplicationContext(), "explore_tags", response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray jsonArray = response.getJSONArray("item");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Category2 obj = new Category2(jsonArray.getJSONObject(i));
                        cityTags.add(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // One retry. The request has no tag, so the cancelAll calls do not cancel it.
        jOLR.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        RequestManager.getInstance(getActivity()).addToRequestQueue(jOLR);
    }

    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Pages when the user reaches the end of the list: it computes one past the last visible
         * position and calls onLoadMore once per distinct end position, while nothing is loading
         * and the network is up.
         */
        int firstVisibleItem, visibleItemCount, totalItemCount;
        /**
         * End position that last triggered a load, which keeps the same end from triggering twice.
         */
        private int previousEnd = 0;
        private LinearLayoutManager scrollLayoutManager;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.previousEnd = 0;
            this.scrollLayoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            visibleItemCount = view.getChildCount();
            totalItemCount = scrollLayoutManager.getItemCount();
            firstVisibleItem = scrollLayoutManager.findFirstVisibleItemPosition();
            // First visible position plus child count, which equals the item count at the bottom.
            // Example: first visible 7, 3 children, 10 items give 10, which triggers a load.
            lastVisibleItem = firstVisibleItem + visibleItemCount;

            //Load the next page once the end of the list is reached
            if (!isLoading && (lastVisibleItem) == totalItemCount) {
                if (previousEnd != lastVisibleItem) {
                    // Pages only while the list has at least as many rows as after the last main
                    // fetch; pageNumber is raised before onLoadMore is called, so page 1 comes
                    // first.
                    if ((events.size() >= loadedCount) && NetworkUtils.isNetworkAvailable(activity)) {
                        previousEnd = lastVisibleItem;
                        pageNumber++;
                        onLoadMore(pageNumber);
                    }
                }
            }
        }

        /**
         * Receives the new page number; the implementation in attachScrollListener reads the
         * pageNumber field instead of this argument.
         */
        public abstract void onLoadMore(int current_page);
    }

}
