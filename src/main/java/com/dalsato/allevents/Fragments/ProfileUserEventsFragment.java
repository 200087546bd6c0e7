/*
 * Shows a profile user's upcoming and past events in one list, loaded page by page from a JSON
 * POST endpoint. onCreateView starts the first request and connects the adapter's load-more
 * callback to loadEvents. Each response goes through parseEvents, which rebuilds the whole list:
 * the already-loaded upcoming block comes first, then the past block, with the new batch appended
 * to one of them. The shared events list is then refilled with that result. upcomingLoaded and
 * pastLoaded record each block's size so that slices of the current list can be reused. Tapping a
 * row adds its event to the calendar and opens a detail page.
 */
package com.dalsato.allevents.Fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.NonScrollListView;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.EventAdapterPage;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUserEventsFragment extends Fragment {
    @BindView(R.id.list_users_listview)
    NonScrollListView mListView;
    @BindView(R.id.list_users_alt_txt)
    TextView noText;
    Unbinder unbinder;
    /**
     * Shared with the adapter. Loads clear and refill this same instance rather than replacing it,
     * so the adapter picks up changes after notifyDataSetChanged.
     */
    private ArrayList<Event> events;
    /**
     * Footer row shown while the first request runs. It is attached by addFooter and detached once
     * a response updates the list.
     */
    private View loadingView;
    private EventAdapterPage adapter;
    private String emptyMessage;

    /**
     * Load-more counters, one per section, sent as the row parameter. The first load sends 0, so
     * the first load-more of a section sends 1, the next 2, and so on.
     */
    private int attendingCount = 0;
    private int pastCount = 0;
    private String userName = "";
    private boolean shouldResetProfile = false;
    /**
     * Once set, no later item of that section is marked featured. Only the first upcoming item and
     * the first past item ever parsed by this fragment get featured "true".
     */
    private boolean firstAttendingMarked=false;
    private boolean firstPastMarked=false;
    private String userId="0";

    public static ProfileUserEventsFragment newInstance() {
        return new ProfileUserEventsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * True until the first response is parsed or a load-more starts. While it is true, parseEvents
     * reads both sections from the response whatever the call type.
     */
    private boolean firstLoad = true;
    /**
     * Count of upcoming items at the front of events; pastLoaded counts the past items at its end.
     * parseEvents relies on events being exactly these two blocks in this order.
     */
    private int upcomingLoaded = 0;
    private int pastLoaded = 0;

    public ProfileUserEventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first request and load-more requests use this profile user id.
        userId = ProfileActivityNew.userId;
        userName = ProfileActivityNew.userName;
        // Created only once per fragment instance. onCreateView can run again later with the list
        // already filled, and that list is kept.
        if (events == null)
            events = new ArrayList<>();

        adapter = new EventAdapterPage(getActivity().getApplicationContext(), events);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_attended_profile_events, container, false);
        unbinder = ButterKnife.bind(this, view);
        emptyMessage = userName + " has not attended any event yet.";
        // Inflated with the list as its layout parent so its layout params fit, but not attached
        // to it here.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.item_loading, mListView, false);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(null);
        // The adapter reports which section needs more rows. "ATTENDING" advances the upcoming
        // counter, and any other label advances the past counter; each call requests one page for
        // that section.
        adapter.setOnLoadMoreListener(new EventAdapterPage.OnLoadMoreListener() {
            @Override
            public void onLoadMore(String label) {
                // Cleared before the request so that parseEvents appends only to the section named
                // by label.
                firstLoad = false;
                if (label.equals("ATTENDING")) {
                    attendingCount += 1;
                    loadEvents(attendingCount + "", userId, label);
                } else {
                    pastCount += 1;
                    loadEvents(pastCount + "", userId, label);
                }
            }
        });
        if (firstLoad) {
            if (loadingView != null) {
                addFooter(loadingView);
            }
            // The initial request uses type "1", which matches neither section name. parseEvents
            // fills both sections here only because firstLoad is still true.
            loadEvents(0 + "", userId, "1");
        } else if (events.size() == 0) {
            // Reached when the view is recreated after a load that left the list empty. The empty
            // message replaces the list and nothing is refetched.
            if (noText.getVisibility() == View.GONE) {
                noText.setVisibility(View.VISIBLE);
                noText.setText(emptyMessage);
            }
            if (mListView.getVisibility() == View.VISIBLE)
                mListView.setVisibility(View.GONE);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {

                    // Calendar errors are caught inside addEventToCalendar, so the detail page
                    // still opens.
                    addEventToCalendar(events.get(position));
                    // The detail page gets a one-element list together with the tapped row's
                    // position in the full list.
                    ArrayList<Event> selectedEvent = new ArrayList<>();
                    selectedEvent.add(events.get(position));
                    if (shouldResetProfile)
                        PrefsHelper.putBoolean(getActivity(), "shouldUserProfileDestroy", false);
                    Intent intent = new Intent(getActivity(), EventDetailSinglePage.class);
                    intent.putExtra("position", position);
                    intent.putParcelableArrayListExtra("eventListData", selectedEvent);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    private void addEventToCalendar(Event event) {
        try {
            CalendarHelper objCalendar = new CalendarHelper(getActivity());
            String eventEndTime = String.valueOf(event.getEndTime());
            String eventTime = String.valueOf(event.getStartTime());
            String start_time = eventTime;
            if (start_time != null) {
                try {
                    String end_time;
                    // A blank end time (empty or a single space) becomes start plus 86400. For
                    // example, start "1700000000" gives end "1700086400". A start time that is not
                    // numeric makes parseLong throw; the inner catch then skips the calendar
                    // entry.
                    if ("".equals(eventEndTime) || " ".equals(eventEndTime) || eventEndTime == null) {
                        end_time = Long.parseLong(start_time) + 60 * 60 * 24 + "";// 24 hrs
                    } else {
                        end_time = eventEndTime;
                    }
                    objCalendar.addEvent(event.getEventId(),
                            event.getEventName(), event.getShareUrl(), event.getLocation(), event.getBannerUrl(), event.getThumbUrl(), event.getThumbUrlLarge(), event.getStartTimeDisplay(), end_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls mListView and noText. Requests tagged with this fragment are then
        // cancelled so that no response touches the released views.
        unbinder.unbind();
        if (getActivity() != null)
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this fragment when the fragment itself is
        // destroyed.
        if (getActivity() != null)
            RequestManager.getInstance((AppCompatActivity) getActivity()).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public String getLoggedUserId() {
        return LoginSession.getInstance(getActivity()).getUserId();
    }

    private String getLoggedEmail() {
        return LoginSession.getInstance(getActivity()).getEmail();
    }

    public void loadEvents(final String row, String userId, final String type) {
        String url = new BuggyFile().composeString(31);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // Page size. parseEvents compares each batch with this same 10 to decide whether the free
        // flag stays on the batch's last item.
        params.put("count", "10");
        params.put("row", row);
        // The email is sent only when the login session has one.
        if (getLoggedEmail() != null)
            params.put("email", getLoggedEmail());

        JsonObjectRequest mApiCall = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ArrayList<Event> parsedEvents = null;
                            try {
                                // Only a JSON object under "data" is parsed. Any other shape
                                // leaves parsedEvents null, and the list is not updated.
                                if (response.opt("data") instanceof JSONObject) {
                                    parsedEvents = parseEvents(
                                            new JSONObject(response.getString("data")),
                                            type);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (parsedEvents != null) {

                                // A non-empty result is the whole rebuilt list (earlier blocks
                                // plus the new batch), so it replaces the contents of events
                                // entirely.
                                if (parsedEvents.size() > 0) {
                                    events.clear();
                                    events.addAll(parsedEvents);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                            if (mListView.getFooterViewsCount() > 0) {
                                                removeFooter(loadingView);
                                            }
                                        }
                                    });
                                } else if (events.size() > 0) {
                                    // Nothing was parsed but rows are already shown. The current
                                    // last row loses its free and promoted flags, the list
                                    // refreshes and the footer is removed.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Set Free false if the list size is not updated
                                            events.get(events.size() - 1).setFree("false");
                                            events.get(events.size() - 1).setPromoted("false");
                                            adapter.notifyDataSetChanged();
                                            if (mListView.getFooterViewsCount() > 0) {
                                                removeFooter(loadingView);
                                            }
                                        }
                                    });
                                }
                            }
                            // The list is still empty after this response, so the empty message
                            // replaces the list. firstLoad is cleared so that a recreated view
                            // shows the message instead of refetching.
                            if (events.size() == 0) {
                                if (noText.getVisibility() == View.GONE) {
                                    noText.setVisibility(View.VISIBLE);
                                    noText.setText(emptyMessage);
                                }
                                if (mListView.getVisibility() == View.VISIBLE)
                                    mListView.setVisibility(View.GONE);
                                if (firstLoad) {
                                    firstLoad = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors change the screen only when nothing is loaded. noText is null once the
                // view has been unbound, and the check skips that case.
                if (events.size() == 0) {
                    if (noText != null) {
                        noText.setText(NetworkUtils.getErrorMessage(error));
                        noText.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Timeout of 50000 milliseconds, up to 3 retries
        mApiCall.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0F));
        // The tag lets onDestroyView and onDestroy cancel this request through cancelAll(this).
        mApiCall.setTag(this);
        RequestManager.getInstance((AppCompatActivity) getActivity()).addToRequestQueue(mApiCall);
    }

    private void addFooter(View view) {
        try {
            // Before API 19, ListView rejects addFooterView once an adapter is set. The adapter is
            // therefore detached and reattached around the call.
            if (Build.VERSION.SDK_INT < 19) {
                mListView.setAdapter(null);
            }
            mListView.addFooterView(view);
            if (Build.VERSION.SDK_INT < 19) {
                mListView.setAdapter(adapter);
            }
        } catch (IllegalStateException e) {
            // If adding still fails, the adapter is restored so the list keeps showing its rows.
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19) {
                mListView.setAdapter(adapter);
            }
        }
    }

    private void removeFooter(View view) {
        try {
            // Same adapter detach on older APIs as in addFooter.
            if (Build.VERSION.SDK_INT < 19) {
                mListView.setAdapter(null);
            }
            mListView.removeFooterView(view);
            if (Build.VERSION.SDK_INT < 19) {
                mListView.setAdapter(adapter);
            }
            // Makes the list re-measure without the footer.
            mListView.invalidate();
            mListView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19) {
                mListView.setAdapter(adapter);
            }
        }
    }

    private ArrayList<Event> parseEvents(JSONObject output, String newCallType) {
        // The result is upcomingEvents followed by pastEvents. Both lists start from slices
        // already in events, so every call rebuilds the whole list.
        ArrayList<Event> event = new ArrayList<Event>();
        ArrayList<Event> upcomingEvents = new ArrayList<>();
        ArrayList<Event> pastEvents = new ArrayList<>();
        String previousType = "1";
        try {
            event.clear();
            upcomingEvents.clear();
            pastEvents.clear();
            JSONArray upcomingEventList = null;
            try {
                upcomingEventList = output.getJSONArray("upcoming");
                // The first upcomingLoaded items of events form the upcoming block, which is
                // reused as the start of the new upcoming list.
                if (upcomingLoaded != 0)
                    upcomingEvents.addAll(events.subList(0, upcomingLoaded));
                // New upcoming items are read only on the first load or on an "ATTENDING"
                // load-more. Otherwise the block stays as it was.
                if (firstLoad || newCallType.equals("ATTENDING")) {
                    // Before a non-empty batch is appended, the old tail loses its free and
                    // promoted flags. This way only the newest last item can carry free "true".
                    if (upcomingEventList.length() > 0 && upcomingEvents.size() > 0) {
                        //Set Free false
                        upcomingEvents.get(upcomingEvents.size() - 1).setFree("false");
                        upcomingEvents.get(upcomingEvents.size() - 1).setPromoted("false");
                    }
                    for (int i = 0; i < upcomingEventList.length(); i++) {
                        Event events = new Event();
                        JSONObject iterateEvent = upcomingEventList.getJSONObject(i);
                        events.setEventId(iterateEvent.getString("event_id"));
                        events.setEventName(iterateEvent.getString("eventname"));
                        events.setThumbUrl(iterateEvent.getString("thumb_url"));
                        events.setStartTime(iterateEvent.getLong("start_time"));
                        events.setStartTimeDisplay(iterateEvent.getString("start_time_display"));
                        events.setLocation(iterateEvent.getString("location"));
                        // venue is read as a JSON string and parsed for city, latitude and
                        // longitude. A missing key throws JSONException, which ends the upcoming
                        // section.
                        events.setSummary(new JSONObject(iterateEvent.getString("venue")).getString("city"));
                        events.setLatitude(new JSONObject(iterateEvent.getString("venue")).getString("latitude"));
                        events.setLongitude(new JSONObject(iterateEvent.getString("venue")).getString("longitude"));
                        events.setLabel(iterateEvent.getString("label"));
                        events.setShareUrl(iterateEvent.getString("share_url"));
                        // The fixed section label replaces the label read from the JSON.
                        events.setLabel("ATTENDING");

                        // previousType starts at "1" on every call, so only the batch's first item
                        // reaches the else branch. That item is featured only if no upcoming item
                        // was featured before in this fragment.
                        if (previousType.equals("ATTENDING")){
                            events.setFeatured("false");
                        }
                        else{
                            if(!firstAttendingMarked){
                                events.setFeatured("true");
                                firstAttendingMarked=true;
                            }
                            else{
                                events.setFeatured("false");
                            }
                            previousType = "ATTENDING";
                        }
                        // The batch's last item gets free "true". For example, in a 10-item batch,
                        // item 9 is marked.
                        if (i == upcomingEventList.length() - 1)
                            events.setFree("true");
                        else
                            events.setFree("false");

                        events.setPromoted("false");//Reset Promoted Event Flag
                        if (!iterateEvent.isNull("thumb_url_large"))
                            events.setThumbUrlLarge(iterateEvent.getString("thumb_url_large"));
                        upcomingEvents.add(events);
                    }
                    // A batch shorter than 10 (for example 4 items) clears free on its tail again,
                    // so a short page leaves no item marked free.
                    if (upcomingEventList.length() < 10 && upcomingEventList.length() >= 0) {
                        //Set Free false if the list size is not updated
                        if (upcomingEvents.size() > 0)
                            upcomingEvents.get(upcomingEvents.size() - 1).setFree("false");
                    }
                    // Grows by the batch size: 10 after a first page of 10, then 14 after a second
                    // page of 4. It always matches the length of the upcoming block in the rebuilt
                    // list.
                    upcomingLoaded += upcomingEventList.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray pastEventLists = null;
            try {
                pastEventLists = output.getJSONArray("past");
                // The past block is the last pastLoaded items of events. Taking it from the end
                // works because the upcoming block comes before it.
                if (pastLoaded != 0)
                    pastEvents.addAll(events.subList(events.size() - pastLoaded, events.size()));
                // Past items are read only on the first load or when the call type is "ATTENDED".
                if (firstLoad || newCallType.equals("ATTENDED")) {
                    if (pastEventLists.length() > 0 && pastEvents.size() > 0) {
                        //Set Free false
                        pastEvents.get(pastEvents.size() - 1).setFree("false");
                        pastEvents.get(pastEvents.size() - 1).setPromoted("false");
                    }
                    for (int i = 0; i < pastEventLists.length(); i++) {
                        JSONObject iterateEvent = pastEventLists.getJSONObject(i);
                        Event events = new Event();
                        events.setEventId(iterateEvent.getString("event_id"));
                        events.setEventName(iterateEvent.getString("eventname"));
                        events.setThumbUrl(iterateEvent.getString("thumb_url"));
                        events.setStartTime(iterateEvent.getLong("start_time"));
                        events.setStartTimeDisplay(iterateEvent.getString("start_time_display"));
                        events.setLocation(iterateEvent.getString("location"));
                        events.setSummary(new JSONObject(iterateEvent.getString("venue")).getString("city"));
                        events.setLatitude(new JSONObject(iterateEvent.getString("venue")).getString("latitude"));
                        events.setLongitude(new JSONObject(iterateEvent.getString("venue")).getString("longitude"));
                        events.setLabel(iterateEvent.getString("label"));
                        events.setShareUrl(iterateEvent.getString("share_url"));
                        events.setLabel("ATTENDED");
                        // Same featured rule as for upcoming items, using firstPastMarked.
                        if (previousType.equals("ATTENDED"))
                            events.setFeatured("false");
                        else {
                            if(!firstPastMarked){
                                events.setFeatured("true");
                                firstPastMarked=true;
                            }
                            else{
                                events.setFeatured("false");
                            }
                            previousType = "ATTENDED";
                        }
                        if (i == pastEventLists.length() - 1)
                            events.setFree("true");
                        else
                            events.setFree("false");
                        if (!iterateEvent.isNull("thumb_url_large"))
                            events.setThumbUrlLarge(iterateEvent.getString("thumb_url_large"));

                        events.setPromoted("false");//Reset Promoted Event Flag
                        pastEvents.add(events);
                    }
                    // The same short-batch rule as for upcoming items: fewer than 10 new past
                    // items leaves none marked free.
                    if (pastEventLists.length() < 10 && pastEventLists.length() >= 0) {
                        //Set free false if the list size is not updated
                        if (pastEvents.size() > 0)
                            pastEvents.get(pastEvents.size() - 1).setFree("false");
                    }
                    pastLoaded += pastEventLists.length();
                }
                // The list is assembled only if the past section parsed. A JSONException there
                // returns an empty list, which onResponse treats as no new rows.
                event.addAll(upcomingEvents);
                event.addAll(pastEvents);
                // Cleared here so that later calls extend only the section named by the call type.
                firstLoad = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return event;
    }
}
