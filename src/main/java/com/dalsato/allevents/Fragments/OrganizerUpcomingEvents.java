/*
 * Lists an organizer's upcoming events in the same layout and adapter type as the past-events
 * screen, loaded in the background. onCreateView inflates and binds the views and reads "org_id".
 * onActivityCreated attaches an adapter over the shared events list and starts
 * UpcomingEventsLoadTask only when a network is available and the id is neither null nor "0". The
 * task adds a loading header and clears the list on the UI thread, posts the request on a worker
 * thread, then copies the parsed events back and switches between the list and the empty-state
 * text. A row tap opens EventDetailSinglePage with just that event.
 */
package com.dalsato.allevents.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.ApiClient;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizerUpcomingEvents extends Fragment {

    /**
     * Shared with the adapter; the load task clears and refills this same instance, and the
     * adapter then shows the new contents after notifyDataSetChanged.
     */
    private ArrayList<Event> events;
    private EventListAdapter adapter;
    @BindView(R.id.org_profile_events_listview)
    ListView mEventList;
    @BindView(R.id.org_profile_events_noevents_txt)
    TextView noevents;
    /**
     * Read from the arguments in onCreateView; a value of null or "0" prevents any load.
     */
    private String orgId =null;
    /**
     * Loading row added as a list header during a fetch and removed once results are shown.
     */
    private View loadingHeader;
    Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_events, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Requires an arguments bundle to have been set on the fragment; a missing key only leaves
        // orgId null.
        orgId = getArguments().getString("org_id");
        events = new ArrayList<Event>();
        loadingHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_loading_slidingmenu, null);
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; a task that completes later hits null fields, and that exception
        // is caught inside showEvents.
        unbinder.unbind();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps events directly, so later changes to that list show up without
        // creating a new adapter.
        adapter = new EventListAdapter(getActivity(), events);
        mEventList.setAdapter(adapter);
        mEventList.setOnItemClickListener(new UpcomingEventItemClickListener());
        noevents.setText("No events found");

        // Hides the message at the start so it reappears only for an empty result or a missing
        // network.
        if (noevents.getVisibility() == View.VISIBLE) {
            noevents.setVisibility(View.GONE);
        }

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // With orgId null or "0", nothing is fetched and the screen stays empty with the
            // message hidden.
            if (orgId != null)
                if (!orgId.equals("0"))
                    new UpcomingEventsLoadTask(orgId).execute();
        } else {
            noevents.setText(R.string.no_internet);
            noevents.setVisibility(View.VISIBLE);
            mEventList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class UpcomingEventItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                // Passes only the tapped event, as a one-element list, together with its position;
                // errors such as an invalid index are printed and the tap has no effect.
                ArrayList<Event> listData = new ArrayList<Event>();
                listData.add(events.get(position));
                Intent intent = new Intent(getActivity(), EventDetailSinglePage.class);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("eventListData", listData);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class UpcomingEventsLoadTask extends AsyncTask<String, Void, ArrayList<Event>> {

        private final String organizerId;

        public UpcomingEventsLoadTask(String organizerId) {
            this.organizerId = organizerId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Skips adding the header when one is already present, so repeated loads keep a single
            // loading row.
            if (mEventList.getHeaderViewsCount() <= 0) {
                try {
                    // Older ListView versions before KitKat reject addHeaderView after setAdapter,
                    // so the adapter is detached first and reattached afterwards.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        mEventList.setAdapter(null);
                    if (loadingHeader != null) {
                        mEventList.addHeaderView(loadingHeader);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        mEventList.setAdapter(adapter);
                } catch (IllegalStateException e) {
                    e.printStackTrace();

                    // Restores the adapter after a failed header add, so the list still has one.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        mEventList.setAdapter(adapter);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Clears old rows before the new fetch starts.
            events.clear();
            adapter.notifyDataSetChanged();

        }

        @Override
        protected ArrayList<Event> doInBackground(String... params) {
            // Worker-thread step; params is empty because execute() gets no arguments, and the
            // organizer id comes from the field instead.
            return fetchEvents(params);
        }

        @Override
        protected void onPostExecute(ArrayList<Event> result) {
            showEvents(result);
        }

        protected ArrayList<Event> fetchEvents(String... params) {
            ArrayList<Event> listData = new ArrayList<Event>();

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("organizer_id", organizerId);
                // past is "0" here and "1" in OrganizerPastEvent; every value is sent as a string,
                // with page "0" and count "50".
                jsonObject.put("past", "0");
                jsonObject.put("page", "0");
                jsonObject.put("count", "50");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request address is produced by BuggyFile.composeString(43).
            String url = new BuggyFile().composeString(43);
            try {
                JSONObject json = ApiClient.postJson(url, jsonObject);
                // Compares the string form of "error", so either a numeric 0 or the string "0"
                // passes. A missing key throws JSONException and, like a null response, ends with
                // an empty list.
                if (json.get("error").toString().equals("0")) {
                    JSONArray jArray = json.getJSONArray("data");

                    for (int i = 0; i < jArray.length(); i++) {
                        // A failure on one entry skips only that entry; for example, with four
                        // entries where one is malformed, three events are returned.
                        try {
                            JSONObject jsonValues = jArray.getJSONObject(i);
                            Event event = new Event(jsonValues);
                            listData.add(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return listData;
        }

        protected void showEvents(ArrayList<Event> events) {
            try {
                // Any empty result, including one from a failed request, swaps the list for the
                // "No events found" text.
                if (events.size() == 0) {
                    noevents.setText("No events found");
                    noevents.setVisibility(View.VISIBLE);
                    mEventList.setVisibility(View.GONE);
                } else {
                    noevents.setVisibility(View.GONE);
                    mEventList.setVisibility(View.VISIBLE);
                }
                // The qualified this is needed because the parameter named events hides the
                // fragment's field.
                OrganizerUpcomingEvents.this.events.clear();
                OrganizerUpcomingEvents.this.events.addAll(events);
                // Takes off the loading header only if the list has a header and the view exists.
                if (mEventList.getHeaderViewsCount() > 0 && loadingHeader != null) {
                    mEventList.removeHeaderView(loadingHeader);
                }
                adapter.notifyDataSetChanged();
                // Queues a redraw of the list after the data change.
                mEventList.postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(events);
        }
    }
}
