/*
 * Shows paged event search results in a list, with a loading footer while more pages may follow.
 * performSearch resets the paging state and requests page 0. After that, the scroll listener asks
 * for the next page whenever the list comes to rest at its end. canLoadMore is false while a
 * request is in flight, and endReached is set once a short page arrives; together they gate
 * further requests. Each response is parsed into the events list that the adapter reads. Page 0
 * replaces the list and later pages append to it. The hosting activity must be an AllSearchPager,
 * because the code casts to it for keyboard and tracking calls.
 */
package com.dalsato.allevents.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEventsFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.list_events_alt_txt)
    TextView altTv;

    @BindView(R.id.list_events_listview)ListView mListview;

    /**
     * The adapter is built on this same list, so results are changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Event> events;
    private EventListAdapter adapter;

    /**
     * performSearch uses this tag with cancelAll, so responses from an earlier query cannot add to
     * a new result list.
     */
    private final String requestTag = "searchEvents";

    /**
     * Written to the saved state and restored from it. It is reset to "" on a failed request and
     * by clearSearch.
     */
    public String currentQuery = "";
    private View footerView;
    /**
     * Zero-based page index. The scroll listener raises it before requesting, and the error
     * handler lowers it again so the same page is asked for on the next attempt.
     */
    private int page = 0;
    /**
     * Set when a response holds fewer than 50 events, and cleared only by performSearch.
     */
    private boolean endReached = false;
    /**
     * Cleared in loadEvents and set again by the response or error handler, so only one page
     * request is in flight at a time.
     */
    private boolean canLoadMore = true;
    /**
     * Only performSearch sets this. Scroll-triggered page loads reuse it.
     */
    private String searchQuery;
    private String logTag = AppLog.tagFor(SearchEventsFragment.class);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public SearchEventsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_searchevents, container, false);
        unbinder = ButterKnife.bind(this,rootView);
        events = new ArrayList<Event>();
        adapter = new EventListAdapter(getActivity(), events);
        // The list is passed as the parent so the footer gets list layout params, but it is not
        // attached here.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.item_loading, mListview,
                false);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        mListview.addFooterView(footerView);
        mListview.setAdapter(adapter);

        mListview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops clicks on the loading footer, whose position equals events.size().
                if (position >= 0 && position < events.size()) {
                    try {
                        Event event = events.get(position);
                        // This local list shadows the field. The intent carries only the clicked
                        // event, plus its index in the full list.
                        ArrayList<Event> events = new ArrayList<Event>();
                        events.add(event);
                        Intent i = new Intent(getActivity(), EventDetailSinglePage.class);
                        i.putExtra("position", position);
                        i.putParcelableArrayListExtra("eventListData", events);
                        getActivity().startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            // onScrollStateChanged gets no item counts, so the values from the latest onScroll are
            // cached here.
            private int firstVisibleItem, visibleItemCount, totalItemCount, scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                maybeLoadNextPage();
                ((AllSearchPager) getActivity()).hideKeyboard();

            }

            // requests the next page once the list has come to rest at its end
            private void maybeLoadNextPage() {
                // Example: with 50 events plus the footer, totalItemCount is 51. Scrolling to
                // firstVisibleItem 45 with 6 visible gives 51 >= 51, so an idle list loads page 1.
                // The visibleItemCount check stops this from firing before the list has been laid
                // out.
                if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE &&
                        (firstVisibleItem + visibleItemCount >= totalItemCount)
                        && canLoadMore && !endReached) {
                    AppLog.d(logTag, "scroll request initiated");
                    page += 1;
                    loadEvents(searchQuery, page);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;

            }
        });

        // Only the query text and page are restored. The events list starts empty after
        // recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentQuery")) {
                currentQuery = savedInstanceState.getString("currentQuery");
            }
            if (savedInstanceState.containsKey("mPage")) {
                page = savedInstanceState.getInt("mPage");
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentQuery", currentQuery);
        outState.putInt("mPage", page);
    }

    /**
     * The final page parameter shadows the field. That is why the error handler writes
     * SearchEventsFragment.this.page.
     */
    public void loadEvents(final String query, final int page) {
        try {
            if (getActivity() != null) {
                ((AllSearchPager) getActivity()).trackSearch("event");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the loading row and blocks scroll-triggered loads until the response or error
        // handler sets canLoadMore back to true.
        addFooter();
        canLoadMore = false;
        LocationPrefs locationPrefs = new LocationPrefs(getActivity());

        JSONObject request = new JSONObject();
        try {
            request.put("label", query);
            JSONObject params = new JSONObject();
            params.put("category", "");
            // City, latitude and longitude come from the stored location preferences. The other
            // filters are sent as empty strings.
            params.put("city-query", locationPrefs.getCityQuery());
            params.put("keyword", "");
            params.put("sdate", "");
            params.put("edate", "");
            params.put("latitude", locationPrefs.getLatitude());
            params.put("longitude", locationPrefs.getLongitude());
            request.put("params", params);
            request.put("req_type","search");
            request.put("page", page);
            request.put("version","v1");
            // The session token is sent only when LoginSession returns a non-null one.
            if (getSessionToken() != null) {
                request.put("ae_token", getSessionToken());
            }
        } catch (JSONException e) {
            AppLog.e(logTag, "something went wrong while making search object for event search");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BuggyFile buggyFile = new BuggyFile();
        // The endpoint URL comes from composeString(22) and is used as returned.
        String searchEventsURl = buggyFile.composeString(22);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                searchEventsURl, request,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            ArrayList<Event> parsedEvents = new ArrayList<>();
                            int receivedCount = 0;
                            // An "error" value of "0" means success. Android's getString turns a
                            // JSON array into its text, so only a literal 0 in "events" matches
                            // the no-results branch.
                            if (response.getString("error").equals("0")) {
                                if (!response.getJSONObject("data").getString("events").equals("0")) {
                                    JSONArray events = response.getJSONObject("data").getJSONArray("events");
                                    receivedCount = events.length();
                                    parsedEvents = parseEvents(events);
                                }else {
                                    removeFooter();
                                }
                            }else if (altTv != null){
                                altTv.setText("something went wrong");
                            }
                            // a page with fewer than 50 events is the last one
                            if (receivedCount < 50) {
                                // An error response also lands here, because receivedCount stays
                                // 0.
                                endReached = true;
                                removeFooter();
                            }
                            // Page 0 replaces the list so earlier results are not kept. Later
                            // pages append.
                            if (page == 0) {
                                events.clear();
                            }
                            events.addAll(parsedEvents);
                            adapter.notifyDataSetChanged();
                            // The empty-result message appears only when the whole list is empty,
                            // not when a later page brings nothing.
                            if (events.size() == 0 && altTv != null) {
                                altTv.setText("No events found for \"" + query + "\"");
                                altTv.setVisibility(View.VISIBLE);
                            }
                            canLoadMore = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.d(logTag, "removing footer on error response ");
                        try {
                            removeFooter();
                            if (altTv != null) {
                                altTv.setText(NetworkUtils.getErrorMessage(error));
                                altTv.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing currentQuery means the failed query is not saved into the
                        // instance state.
                        currentQuery = "";
                        // Undoes the increment made by the scroll listener, for example page 3
                        // becomes 2, so the next scroll at the end asks for page 3 again.
                        if (page > 0) {
                            SearchEventsFragment.this.page = page - 1;
                        }
                        canLoadMore = true;
                    }

                }
        );

        jsObjRequest.setTag((Object) requestTag);
        // Waits 50 seconds per attempt with up to 3 retries. A backoff multiplier of 1.0 keeps the
        // timeout the same on each retry.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                3,
                (float) 1.0));
        if (getActivity() != null) {
            RequestManager.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        }


    }

    /**
     * A malformed entry is skipped without stopping the loop. The result can therefore be shorter
     * than the array, so the fewer-than-50 end check uses the array length instead.
     */
    private ArrayList<Event> parseEvents(JSONArray data) {
        ArrayList<Event> events = new ArrayList<>();
        try {
            for (int x = 0; x < data.length(); x++) {
                try {
                    Event event = new Event(data.getJSONObject(x));
                    events.add(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }


    /**
     * Cancels in-flight requests, resets paging and end state, and empties the list before
     * requesting page 0. The reset must come first so the new response's page-0 branch and end
     * check start from a clean state.
     */
    public void performSearch(String query) {
        AppLog.d(logTag, "perform event search with query =" + query);
        currentQuery = query;
        if (getActivity() != null) {
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(requestTag);
        }
        endReached = false;
        searchQuery = query;
        page = 0;
        if (altTv != null) {
            altTv.setVisibility(View.GONE);
        }
        events.clear();
        adapter.notifyDataSetChanged();
        loadEvents(query, page);
    }

    /**
     * Hides the footer and empties the list, then shows the prompt text in place of results.
     */
    public void clearSearch() {
        removeFooter();
        currentQuery = "";
        events.clear();
        adapter.notifyDataSetChanged();
        if (altTv != null) {
            altTv.setText("Search Events");
            altTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is detached while the footer changes and then set again, so the list wraps it
     * with the current footer. The count check stops the footer from being added twice.
     */
    public void addFooter() {
        try {
            if (mListview.getFooterViewsCount() == 0){
                mListview.setAdapter(null);
                mListview.addFooterView(footerView);
                mListview.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFooter() {
        try {
            if (mListview.getFooterViewsCount() > 0){
                mListview.setAdapter(null);
                mListview.removeFooterView(footerView);
                mListview.setAdapter(adapter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the auth token from the LoginSession instance for this activity. loadEvents sends it
     * as "ae_token" when it is not null.
     */
    private String getSessionToken() {
        LoginSession session = LoginSession.getInstance(getActivity());
        return session.getAuthToken();
    }


}
