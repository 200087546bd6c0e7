/*
 * Loads the signed-in user's events from the app server into a list, and each tap on a list item
 * adds that event to the device calendar and opens its detail page. onCreate checks the network
 * and the Facebook access token's permissions, then either fetches at once, asks LoginSession for
 * more permissions, or shows a confirm dialog first. fetchFacebookEvents posts the session email
 * and optional token, flattens the nested response through parseEvents, and appends the results to
 * the events field that backs the adapter. The loading footer is removed once a response or error
 * arrives, and the no-events text replaces the list when nothing was parsed or the request failed.
 * Requests carry this activity as their tag so onDestroy can cancel them.
 */
package com.dalsato.allevents;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.notification.CityNotificationTask;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is responsible for marking user calendar with FB Event's data.
 *
 */
public class ImportFacebookEvents extends AppCompatActivity {

    /**
     * Backing list shared with the adapter and the click listener; it is filled in place, so
     * notifyDataSetChanged picks up new items and list positions index straight into it.
     */
    private ArrayList<Event> events;
    private ListView listView;
    private EventListAdapter adapter;
    private TextView noEventsText;
    /**
     * Footer that stands for a pending request; every response path, including an empty result or
     * an error, removes it.
     */
    private View loadingFooter;

    /**
     * Overrides function on menu select items
     * @param menuItem
     * @return <tt>boolean</tt>
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The platform home id and the app's own home id both navigate back; any other item goes
        // to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any requests still queued under this activity's tag, the same tag
        // fetchFacebookEvents sets, so their callbacks do not touch views after the activity is
        // destroyed.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the permission request that LoginSession starts from onCreate can
        // receive its login result.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_from_fb);

        setupToolbar();

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Semibold.otf");
        noEventsText = (TextView) findViewById(R.id.import_fb_noevents_txt);
        noEventsText.setTypeface(tf);
        String error = "Oops ! No Events Found.";
        noEventsText.setText(error);

        events = new ArrayList<>();

        listView = (ListView) findViewById(R.id.import_fb_listview);
        // The footer is added before setAdapter, an order that older ListView versions require.
        loadingFooter = View.inflate(this, R.layout.item_loading, null);
        adapter = new EventListAdapter(this, events);
        listView.addFooterView(loadingFooter);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new EventItemClickListener());

        // Any exception in this decision chain ends the activity, for example when
        // getCurrentAccessToken returns null because no one is logged in.
        try {

            if (NetworkUtils.isNetworkAvailable(ImportFacebookEvents.this)) {

                // With user_events and manage_pages the events are fetched directly; with
                // user_events only, extra permissions are requested; without user_events a stored
                // flag picks between fetching and a confirm dialog.
                if (AccessToken.getCurrentAccessToken()
                        .getPermissions().contains("user_events")) {

                    if (AccessToken.getCurrentAccessToken()
                            .getPermissions().contains("manage_pages")) {

                        // Fetches facebook events
                        fetchFacebookEvents();

                    }else{

                        LoginSession.getInstance(getApplicationContext()).requestAdditionalPermissions(ImportFacebookEvents.this, new LoginSession.LoginCallback() {
                            @Override
                            public void onResult(boolean response, LoginSession.LoginError error) {
                                try {

                                    // When permission is granted, onLoginGranted fetches only if
                                    // the session has an email; when it is refused, the events are
                                    // still fetched with the permissions already held.
                                    if ( response )
                                        onLoginGranted();
                                    else
                                        fetchFacebookEvents();

                                    AppLog.d("AELogin:", "response  " + response);
                                    AppLog.d("AELogin:", "error  " + error);
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                } else {

                    // onLoginGranted sets this flag to true once permission has been granted and
                    // an email exists.
                    boolean qResult = PrefsHelper.getBoolean(getApplicationContext(), "import_facebook", false);

                    if (qResult) {
                        // Fetches facebook events
                        fetchFacebookEvents();
                    }else{
                        // Invoke Facebook Permission Dialog
                        requestFacebookPermission();
                    }
                }

            } else {

                // The list is hidden and the message changed, but the loading footer stays
                // attached because no request was made.
                setViewVisibility(listView, false);
                noEventsText.setText("Couldn't Connect to the network.");
                setViewVisibility(noEventsText, true);
            }

        } catch (Exception e) {
            finish();
        }
    }

    /*===============================================================================
    Implicit (Private) Function's
    ===============================================================================*/
    /**
     * Setups the toolbar contents
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Import Events From Facebook");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);

        }
    }

    /**
     * Invoke request dialog for following user facebook events.
     */
    private void requestFacebookPermission() {

        // The dialog is posted on the main thread 300 ms after this call instead of being shown
        // during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ConfirmDialog().show(ImportFacebookEvents.this,
                        "Additional Permission Required",
                        "Kindly allow us to access your facebook events.",
                        "Allow",
                        "Cancel",
                        new DialogResultListener() {

                            @Override
                            public void onResult(int result) {
                                // Result 1 is the Allow button and starts the fetch; any other
                                // result closes the activity.
                                if (result == 1) {
                                    try {
                                        fetchFacebookEvents();
                                    } catch (Exception e) {
                                        e.printStackTrace();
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
     * Parses data in JSONObject to collection listing of @see <tt>Event</tt>
     * corresponding to the JSONObject data response.
     * param @see <tt>JSONObject</tt>
     * @return <tt>ArrayList&lt;Event&gt;</tt>
     */
    public ArrayList<Event> parseEvents(JSONObject response) {

        // This local list shadows the field, so parsing never changes what the adapter shows; the
        // caller decides what to add.
        ArrayList<Event> events = new ArrayList<>();

        try {
            // A missing "events" key or a null response is caught and gives an empty list, while a
            // failure on one item skips only that item: three items whose second fails give a list
            // of two.
            JSONArray array = response.getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    events.add(new Event(obj));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch ( JSONException | NullPointerException e ) {
            e.printStackTrace();
        }

        return events;
    }

    /**
     * Fetches current session email from the @see <tt>LoginSession</tt>
     * @return <tt>String</tt>
     */
    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    /**
     * Fetches current session Ae Token from @see <tt>LoginSession</tt>
     * @return <tt>String</tt>
     */
    private String getAeToken() {
        return LoginSession.getInstance(this).getAeToken();
    }

    /**
     * Downloads users facebook events based on @see <tt>JsonObjectRequest</tt>
     */
    private void fetchFacebookEvents() {
        // The endpoint URL comes from composeString with this argument.
        String url = new BuggyFile().composeString(115);

        HashMap<String, String> params = new HashMap<>();
        params.put("email", getEmail());

        // The email is always put in the body, while ae_token is added only when the session holds
        // one.
        if (getAeToken() != null) {
            params.put("ae_token", getAeToken());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Event> list = new ArrayList<>();

                        try {
                            // The expected shape is a "data" array of objects, each holding its
                            // own "events" array, and every group is parsed and concatenated in
                            // order. If "data" is missing or null the list stays empty, and a
                            // JSONException part way through keeps the groups parsed before it.
                            if (!response.isNull("data")) {
                                JSONArray array = response.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    list.addAll(parseEvents(jsonObject));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Any parsed events are appended to the shared list, so earlier items
                        // stay; with no events at all, the list gives way to the no-events text.
                        if (list.size() > 0) {
                            events.addAll(list);
                            listView.removeFooterView(loadingFooter);
                            adapter.notifyDataSetChanged();
                        } else {

                            listView.removeFooterView(loadingFooter);

                            if (listView.getVisibility() == View.VISIBLE)
                                listView.setVisibility(View.GONE);

                            if (noEventsText.getVisibility() == View.GONE)
                                noEventsText.setVisibility(View.VISIBLE);

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every kind of Volley error gives the same network message and hides the
                        // list.
                        listView.removeFooterView(loadingFooter);
                        setViewVisibility(listView, false);
                        noEventsText.setText("Couldn't Connect to the network.");
                        setViewVisibility(noEventsText, true);
                    }
                }
        );

        // The 50000 ms timeout, 3 retries and backoff multiplier 1.0 keep the timeout the same on
        // each retry, so a request can make up to four attempts of up to 50 s each.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                3,
                1.0F));

        // This tag matches the cancelAll call in onDestroy.
        request.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Defines the functionalities if user permits for FB Login
     */
    private void onLoginGranted() {
        // Nothing happens without a session email; with one, events are fetched, the city
        // notification task starts, and the flag is stored so that later visits without
        // user_events fetch directly.
        String email = LoginSession.getInstance(this).getEmail();
        if (email != null) {
            fetchFacebookEvents();
            new CityNotificationTask(ImportFacebookEvents.this, email).execute();
            PrefsHelper.putBoolean(getApplicationContext(), "import_facebook", true);
        }
    }

    /**
     * Class represents ListView click
     */
    private class EventItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {

                // A tap on the loading footer gives a position past the end of the list, and the
                // IndexOutOfBoundsException catch below absorbs it.
                Event event = events.get(position);

                // The calendar entry is written on every tap, before the detail page opens, so
                // tapping the same event twice calls addEvent twice.
                addEventToCalendar(event);

                // This one-item local list shadows the field; the detail page gets only the tapped
                // event, while "position" still carries its index in the full list.
                ArrayList<Event> events = new ArrayList<>();
                events.add(event);

                Intent intent = new Intent(ImportFacebookEvents.this, EventDetailSinglePage.class);
                intent.putParcelableArrayListExtra("eventListData", events);
                intent.putExtra("position", position);
                startActivity(intent);

            } catch ( IndexOutOfBoundsException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a calendar entry from the event's fields, passing the display start time and a string
     * end time; any parse or calendar error is caught, and no entry is added.
     */
    private void addEventToCalendar(Event event) {

        CalendarHelper calendarHelper = new CalendarHelper(this);

        String endTime = String.valueOf(event.getEndTime());
        String startTime = String.valueOf(event.getStartTime());

        if ( startTime != null ) {
            try {

                // Without an end time, the event lasts one day from its start
                if (endTime.equals("") || endTime.equals(" ") || endTime == null) {
                    // Worked example: a start of 1000000 gives an end of 1000000 + 86400 =
                    // 1086400.
                    endTime = "" + (Long.parseLong(startTime) + 86400);
                }

                calendarHelper.addEvent(event.getEventId(), event.getEventName(), event.getShareUrl(),
                        event.getLocation(),
                        event.getBannerUrl(),
                        event.getThumbUrl(),
                        event.getThumbUrlLarge(),
                        event.getStartTimeDisplay(), endTime);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only switches between VISIBLE and GONE; a view that is INVISIBLE is left as it is in both
     * directions.
     */
    private void setViewVisibility(View view, boolean show) {

        if ( show ) {
            if ( view.getVisibility() == View.GONE ) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
