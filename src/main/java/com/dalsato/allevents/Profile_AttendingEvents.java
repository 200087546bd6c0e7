/*
 * Lists the events the user is attending. It first shows the copies stored on the device, then
 * replaces them with the server's list when the network is up. onCreate picks the path: with a
 * Facebook login it either loads straight away or first asks for permission. loadLocalEvents then
 * runs LoadEventsTask in the background and fetchRemoteEvents at the same time, and whichever
 * finishes first is shown first. remoteLoaded stops a later device read from overwriting server
 * data, and parseEvents rewrites the device copy from each server response. A tap opens the detail
 * screen and adds the event to the calendar.
 */
package com.dalsato.allevents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_AttendingEvents extends android.support.v7.app.AppCompatActivity
{
    /**
     * Both views are set by Profile_AttendingEvents_ViewBinding when ButterKnife.bind runs in
     * onCreate, so they are null before that call.
     */
    @BindView(R.id.profile_events_noevents_txt) TextView noevents;
    @BindView(R.id.profile_events_listview) ListView mEventList;
    private ArrayList<Event> events;
    private View headerLoadingView;
    private Toast toast;
    /**
     * The number of stored events from the last device read, or 0 after a server response clears
     * storage; the empty-state text is shown only while this is 0.
     */
    private int attendingCount = 0;
    /**
     * Set once the server answer has been applied, so the later device read does not replace it.
     */
    private boolean remoteLoaded = false;
    private String title;
    private EventListAdapter adapter;

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            // Covers both the platform's home id and this app's own R.id.home, and both go back.
            case R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_events);
        ButterKnife.bind(this);
        title = getIntent().getSerializableExtra("titlestring").toString();
        setupToolbar();
        // The text is set now but hidden, and becomes visible only once a load finds nothing.
        noevents.setText("There are no events you are attending." + " Tap cities to find events around you and"
                + " hit attend to get started.");
        if (noevents.getVisibility() == View.VISIBLE)
        {
            noevents.setVisibility(View.GONE);
        }
        events = new ArrayList<Event>();

        headerLoadingView = getLayoutInflater().inflate(R.layout.item_loading_slidingmenu,
                mEventList, false);
        adapter = new EventListAdapter(this, events);
        // The header is the loading indicator. The check keeps it from being added twice; the load
        // callbacks remove it when they finish.
        if (mEventList.getHeaderViewsCount() == 0)
        {
            mEventList.addHeaderView(headerLoadingView);
        }
        mEventList.setAdapter(adapter);
        mEventList.setOnItemClickListener(new EventClickListener());

        try
        {
            // A Facebook login without the "user_events" permission and without the
            // import_facebook preference first shows a permission prompt; every other case loads
            // right away.
            if (PrefsHelper.getBoolean(this, PrefKeys.LOGGED_IN_WITH_FACEBOOK, false))
            {
                if (AccessToken.getCurrentAccessToken().getPermissions().contains("user_events"))
                {
                    loadLocalEvents();
                } else if (PrefsHelper.getBoolean(getApplicationContext(), "import_facebook", false)) {
                    loadLocalEvents();
                } else {
                    requestFacebookPermission();
                }
            } else {
                loadLocalEvents();
            }
        } catch (Exception e){
            // Any exception here closes the screen, for example when the Facebook session has no
            // current access token.
            finish();
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setTitle(title);
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
    }

    private void loadLocalEvents()
    {
        // The device read runs on the thread pool while the server request is in flight;
        // remoteLoaded decides which result stays on screen.
        new LoadEventsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (NetworkUtils.isNetworkAvailable(this))
        {
            fetchRemoteEvents();
        } else if (mEventList.getHeaderViewsCount() > 0) {
            // When offline no server answer will remove the loading header, so it is removed here.
            mEventList.removeHeaderView(headerLoadingView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to LoginSession so its login flows can finish.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Posts the user's email and, when present, an ae_token, and replaces the list with the
     * server's answer. Before doing so it clears the stored attending events, which parseEvents
     * then saves again.
     */
    public void fetchRemoteEvents()
    {
        if (noevents.getVisibility() == View.VISIBLE)
        {
            noevents.setVisibility(View.GONE);
        }
        String url = new BuggyFile().getUrl(35);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", LoginSession.getInstance(this).getUserEmail());
        if (getAuthToken() != null)
        {
            // The token sent is the same session email as the "email" parameter above.
            params.put("ae_token", getAuthToken());
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(
                params), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // Set before parsing, so a LoadEventsTask that finishes later leaves the server
                // data alone.
                remoteLoaded = true;
                if (response != null)
                {
                    try
                    {
                        CalendarHelper key = new CalendarHelper(Profile_AttendingEvents.this);
                        // Stored events are cleared before parseEvents saves the new ones, so
                        // storage ends up holding only this response's items.
                        key.clearAttendingEvents();
                        attendingCount = 0;
                    } catch (SQLiteException e){
                        e.printStackTrace();
                    }
                }

                // Also saves each parsed item to the device. A null response gives an empty list,
                // because the exception is caught inside parseEvents.
                ArrayList<Event> calendarEvents = parseEvents(response);
                try
                {
                    if (mEventList.getHeaderViewsCount() > 0)
                    {
                        mEventList.removeHeaderView(headerLoadingView);
                    }
                    if (calendarEvents.size() > 0)
                    {
                        events.clear();
                        events.addAll(calendarEvents);
                        adapter.notifyDataSetChanged();
                    } else {
                        noevents.setText("No events.");
                        // The empty-state text is shown only when attendingCount is 0, which the
                        // reset above normally makes true.
                        if (attendingCount == 0)
                        {
                            noevents.setVisibility(View.VISIBLE);
                            mEventList.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (mEventList.getHeaderViewsCount() > 0)
                {
                    mEventList.removeHeaderView(headerLoadingView);
                }
                noevents.setText("Something went wrong");
                // If stored events were shown, they stay on screen and the error text stays
                // hidden.
                if (attendingCount == 0)
                {
                    noevents.setVisibility(View.VISIBLE);
                }
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        jsonRequest.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue(jsonRequest);
    }

    private void requestFacebookPermission()
    {
        // The prompt appears 300 ms after onCreate posts it, on the main thread's Handler.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                new ConfirmDialog().show(
                        Profile_AttendingEvents.this,
                        "Additional Permission Required",
                        "Kindly allow us to access your facebook events to see events you are attending. ",
                        "Allow", "Cancel", new DialogResultListener()
                        {
                            @Override
                            public void onResult(int result)
                            {
                                // A result of 1 fetches from the server, or shows a toast when
                                // offline; any other result closes the screen.
                                if (result == 1)
                                {
                                    if (NetworkUtils.isNetworkAvailable(Profile_AttendingEvents.this))
                                    {
                                        try
                                        {
                                            AppLog.d("Attending Events", "Attending Events 1");
                                            fetchRemoteEvents();
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } else {
                                        showToast("Couldn't Connect to the network.");
                                    }
                                } else {
                                    finish();
                                }
                            }
                        });
            }
        }, 300);
    }

    /**
     * Reads the "item" array and builds an Event for each entry. Each one is also saved by its
     * event_id and start_time, with its raw JSON. If saving fails the event is still listed, but
     * if the Event cannot be built the entry is skipped. A missing array returns an empty list.
     */
    private ArrayList<Event> parseEvents(JSONObject response)
    {
        ArrayList<Event> EventData = new ArrayList<Event>();
        try
        {
            JSONArray eventDataList = response.getJSONArray("item");
            for (int i = 0; i < eventDataList.length(); i++)
            {
                JSONObject event;
                try
                {
                    event = eventDataList.getJSONObject(i);
                    EventData.add(new Event(event));
                    try
                    {
                        CalendarHelper c = new CalendarHelper(this);
                        c.saveAttendingEvent(event.getString("event_id"), event.getString("start_time"),
                                event.toString());
                    } catch (JSONException | SQLiteException | NullPointerException e){
                        e.printStackTrace();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return EventData;
    }

    /**
     * Returns null when the Event constructor throws, so the caller gets null instead of an
     * exception.
     */
    private Event parseEvent(JSONObject event)
    {
        Event ev = null;
        try
        {
            ev = new Event(event);
        } catch (Exception e1){
            try
            {
                e1.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return ev;
    }

    /**
     * Cancels the previous toast first, so only the newest message is on screen.
     */
    private void showToast(String toast_msg)
    {
        if (toast != null)
        {
            toast.cancel();
        }
        toast = Toast.makeText(Profile_AttendingEvents.this, toast_msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private String getAuthToken()
    {
        return LoginSession.getInstance(this).getUserEmail();
    }

    /**
     * Same calendar logic as in NewEventList, but without the start-time check; a non-numeric
     * start time ends in the catch and no entry is added.
     */
    private void addEventToCalendar(final Event show)
    {
        final CalendarHelper c = new CalendarHelper(this);
        String eventFinishTime = String.valueOf(show.getEndTime());
        final String eventStartTime = String.valueOf(show.getStartTime());
        try
        {
            if ("".equals(eventFinishTime) || " ".equals(eventFinishTime) || eventFinishTime == null)
            {
                // Without an end time, default to 24 hours after the start
                final long endDate = Long.parseLong(eventStartTime) + (60 * 60 * 24);
                // Example: a start of 5000 gives an end of 5000 + 86400 = 91400.
                eventFinishTime = "" + endDate;
            }
            c.addEvent(show.getEventId(), show.getEventName(), show.getShareUrl(), show.getLocation(),
                    show.getBannerUrl(), show.getThumbUrl(), show.getThumbUrlLarge(),
                    show.getStartTimeDisplay(), eventFinishTime);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns a ListView position into an index in events, then opens the detail screen and adds the
     * event to the calendar.
     */
    private class EventClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (mEventList.getHeaderViewsCount() > 0)
            {
                // Positions count the loading header while it is shown. For example, with the
                // header present a tap at position 1 is events index 0; once the header is gone no
                // shift is applied.
                position = position - mEventList.getHeaderViewsCount();
            }

            try
            {
                ArrayList<Event> data = new ArrayList<Event>();
                data.add(events.get(position));
                final Intent eventDetails = new Intent(Profile_AttendingEvents.this,
                        EventDetailSinglePage.class);
                eventDetails.putParcelableArrayListExtra("eventListData", data);
                eventDetails.putExtra("position", position);
                startActivity(eventDetails);

                // The calendar entry is added after the detail screen has been started.
                Event show = events.get(position);
                addEventToCalendar(show);
            } catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored attending events off the main thread and passes them to showEvents on the
     * main thread.
     */
    private class LoadEventsTask extends AsyncTask<String, Void, ArrayList<Event>>
    {
        /**
         * Written in the background and read in showEvents, which runs after doInBackground has
         * finished.
         */
        private int savedCount = 0;

        @Override
        protected ArrayList<Event> doInBackground(String... params)
        {
            // A local list, not the activity's events field, so the background thread changes
            // nothing the adapter is reading.
            ArrayList<Event> events = new ArrayList<Event>();
            try
            {
                CalendarHelper c = new CalendarHelper(Profile_AttendingEvents.this);
                ArrayList<String> savedEvents = c.getAttendingEvents();
                savedCount = savedEvents.size();

                for (String e : savedEvents)
                {
                    JSONObject event = new JSONObject(e);
                    events.add(parseEvent(event));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return events;
        }

        @Override
        protected void onPostExecute(ArrayList<Event> result)
        {
            showEvents(result);
        }

        protected void showEvents(ArrayList<Event> result)
        {
            super.onPostExecute(result);
            // A server answer that came first already replaced the cached rows.
            if (remoteLoaded)
            {
                return;
            }
            // Records how many rows were stored, so that fetchRemoteEvents can keep the error and
            // empty text hidden while stored events are showing.
            attendingCount = savedCount;
            try
            {
                if (result.size() > 0)
                {
                    events.clear();
                    events.addAll(result);
                    adapter.notifyDataSetChanged();
                } else if (!NetworkUtils.isNetworkAvailable(Profile_AttendingEvents.this)) {
                    noevents.setText("Couldn't Connect to the network.");
                    noevents.setVisibility(View.VISIBLE);
                }
            } catch (ClassCastException | NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
