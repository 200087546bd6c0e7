/*
 * Shows a list of events fetched from the server: either events for the user's stored city or a
 * general list, chosen by the "type" intent extra. onCreate builds the list view, loading footer
 * and adapter, then sends a JSON body to loadEvents if the network is up. The Volley response goes
 * through parseEvents, and the resulting Event objects are appended to the events list the adapter
 * reads. Tapping an item adds that event to the calendar and opens a detail page for it. Each
 * request is tagged with the activity, so onDestroy can cancel any still pending.
 */
package com.dalsato.allevents;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingEvents extends android.support.v7.app.AppCompatActivity
{

    private final String TAG = AppLog.tagFor(TrendingEvents.class);

    private EventListAdapter adapter;
    /**
     * Backing list shared by reference with the adapter. loadEvents clears it and the response
     * handler appends to it, so each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<Event> events;
    private ListView eventsList;
    /**
     * Spinner row added as a list footer. It is removed once a response arrives or when there is
     * no network, and loadEvents adds it back if the list has no footer.
     */
    private View loadingFooter;

    private TextView emptyText;

    /**
     * City of the last event that parseEvents read. It starts as the text "null", so the first
     * real city always differs from it. It is a field, so it carries over between parseEvents
     * calls.
     */
    private String lastCity = "null";


    /**
     * Both the platform home id and the app's own R.id.home act like the back button.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch ( menuitem.getItemId() )
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * Handles taps on event rows by writing the event to the calendar and then opening its detail
     * page.
     */
    private class EventClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try {

                // The footer row has a position equal to events.size(), so this check skips it and
                // any out-of-range tap.
                if (position >= 0 && position < events.size()) {
                    // Adding event to calendar
                    addEventToCalendar( events.get( position ) );

                    // The detail page receives a one-element list holding only the tapped event.
                    ArrayList<Event> eventData = new ArrayList<Event>();

                    eventData.add(events.get(position));

                    Intent i = new Intent(TrendingEvents.this, EventDetailSinglePage.class);

                    i.putParcelableArrayListExtra("eventListData", eventData);
                    // The list position is passed as well, but it refers to this activity's list,
                    // not to the one-element list sent above.
                    i.putExtra("position", position);
                    startActivity(i);
                }
            }catch (Exception ex){ex.printStackTrace();}

        }


    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with this activity in loadEvents, so no response
        // handler runs after destruction.
        RequestManager.getInstance( this ).getRequestQueue().cancelAll( this );
    }

    private void setupToolbar()
    {

        Toolbar actionbarToolbar = ((Toolbar) findViewById(R.id.toolbar));

        if(actionbarToolbar != null)
        {
            actionbarToolbar.setNavigationIcon( R.drawable.logo_back );

            setSupportActionBar( actionbarToolbar);

            // getSupportActionBar returns the toolbar installed on the line above, so this is only
            // reached once a toolbar exists.
            getSupportActionBar().setDisplayHomeAsUpEnabled( true);
            getSupportActionBar().setElevation( 0.0F);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent call sees the newest extras. onCreate
        // does not run again for it.
        setIntent(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.list_events );

        Intent i= getIntent();

        String type =  i.getStringExtra("type");

        setupToolbar();


        // The title is set only when a type extra is present. Any value other than "local" gets
        // the general title.
        if(type!=null){

            if(type.equals("local"))
                getSupportActionBar().setTitle("Local Trends" );
            else
                getSupportActionBar().setTitle("Trending Events" );

        }


        Typeface family = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.otf");

        emptyText = (TextView)findViewById(R.id.list_events_alt_txt);

        emptyText.setTypeface(family);

        emptyText.setText("Oops ! No Events Found.");

        // The empty-state text starts hidden and only shows once a request fails or returns no
        // events.
        if(emptyText.getVisibility()==View.VISIBLE)
            emptyText.setVisibility(View.GONE);

        events = new ArrayList<Event>();
        eventsList = (ListView) findViewById(R.id.list_events_listview);

        if(eventsList.getVisibility()==View.GONE)
            eventsList.setVisibility(View.VISIBLE);

        loadingFooter = View.inflate(this, R.layout.item_loading, null);
        adapter = new EventListAdapter(this, events);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        eventsList.addFooterView(loadingFooter);

        eventsList.setDividerHeight(0);
        eventsList.setAdapter(adapter);
        eventsList.setOnItemClickListener(new EventClickListener());


        // Without a network no request is made. The footer is removed and the empty text shows a
        // connection message instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try{

                if(type.equals("local")) {

                    JSONObject data = new JSONObject( );

                    try {

                        // Local mode adds the saved city to the body. The "type":"json" pair is
                        // sent in both modes.
                        data.put( "city", new LocationPrefs( this ).getCity() );
                        data.put( "type", "json" );

                            loadEvents( data );


                    }
                    catch ( JSONException e ) {
                        e.printStackTrace();
                    }

                } else {

                    JSONObject data = new JSONObject( );

                    try {

                        data.put( "type", "json" );

                            loadEvents( data );


                    }
                    catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }

            }catch(Exception e)
            {
                e.printStackTrace();
            }
        } else {
            eventsList.removeFooterView(loadingFooter);
            emptyText.setText("Couldn't Connect to the network.");
            emptyText.setVisibility(View.VISIBLE);
        }

    }


    public void loadEvents(JSONObject data) {

        if(emptyText.getVisibility()==View.VISIBLE)
            emptyText.setVisibility(View.GONE);


        // Clears earlier results so a repeated load starts from an empty list with the spinner
        // showing.
        events.clear();
        adapter.notifyDataSetChanged();
        // The success handler removes the footer, so a second call must add it back before loading
        // again.
        if (eventsList.getFooterViewsCount() == 0) {
            eventsList.addFooterView(loadingFooter);
        }

        BuggyFile tempFile = new BuggyFile();
        // The string built by BuggyFile is used as the POST URL for the request.
        String objects = tempFile.composeString(39);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, objects, data,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Event> eventList = parseEvents(response);
                // Only a non-empty result is shown. An empty or unparseable response hides the
                // list and shows the "no events" text set in onCreate.
                if (eventList.size() > 0) {
                    events.addAll(eventList);

                    eventsList.removeFooterView(loadingFooter);
                    adapter.notifyDataSetChanged();
                } else {
                    eventsList.removeFooterView(loadingFooter);
                    if(eventsList.getVisibility()==View.VISIBLE)
                        eventsList.setVisibility(View.GONE);

                    if(emptyText.getVisibility()==View.GONE)
                        emptyText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(TAG, "volley error");
                // On error the list is hidden and the empty text shows the message NetworkUtils
                // builds from the Volley error.
                eventsList.setVisibility(View.GONE);
                emptyText.setText( NetworkUtils.getErrorMessage(error));
                emptyText.setVisibility(View.VISIBLE);
            }
        });

        // Add the request to the RequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                3, 1.0F));

        // The retry policy above gives a 50000 ms timeout, up to 3 retries and a 1.0 multiplier,
        // so each retry keeps the same timeout. The tag pairs with cancelAll in onDestroy.
        request.setTag(this);
        RequestManager.getInstance( this).addToRequestQueue(request);

    }

    public ArrayList<Event> parseEvents(JSONObject object) {

        ArrayList<Event> events = new ArrayList<Event>();

        try {
            // A response without an "item" array is caught below and yields an empty list.
            JSONArray eventData = object.getJSONArray("item");
            for (int i = 0; i < eventData.length(); ++i) {
                // Each record has its own try, so a bad record is skipped and the rest are still
                // read.
                try {

                    JSONObject record = eventData.getJSONObject( i );

                    Event event = new Event( eventData.getJSONObject( i ) );

                    // Adding featured status for item and labels
                    String currentCity = record.getString("city");

                    event.setLabel( currentCity);

                    // Marks the first event of each run of equal cities as featured. For example,
                    // cities A, A, B give true, false, true, and a later call starting with B
                    // gives false, because lastCity is still B.
                    if( lastCity.equals(currentCity)){
                        event.setFeatured("false");
                    }else {
                        event.setFeatured("true");
                        lastCity = currentCity;
                    }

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


    private void addEventToCalendar(Event e){

        CalendarHelper mCalendarHelper = new CalendarHelper(this);

        String endTime = String.valueOf(e.getEndTime());
        String startTime = String.valueOf( e.getStartTime() );

        if(startTime!=null) {
            try {
                // When endTime is blank, the end is set to the start plus 86400. For example, a
                // start of 1000 gives an end of "87400".
                if ("".equals(endTime) || " ".equals(endTime) || endTime == null)
                    endTime = "" + (Long.parseLong(startTime) + 86400);

                mCalendarHelper.addEvent( e.getEventId(),
                        e.getEventName(), e.getShareUrl() ,
                        e.getLocation() ,e.getBannerUrl(),
                        e.getThumbUrl(),
                        e.getThumbUrlLarge(),
                        e.getStartTimeDisplay() , endTime);

            }catch(Exception ex){ex.printStackTrace();}
        }
    }
}
