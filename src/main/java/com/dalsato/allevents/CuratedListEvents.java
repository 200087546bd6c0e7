/*
 * Shows the events of one curated list fetched by a POST request, lets the list's owner remove
 * events from it, and lets the user follow or share the list. onCreate reads a list id or slug
 * from the intent, wires the ListView with a loading footer, and calls loadEvents for page 1. Its
 * response fills the shared events list behind eventAdapter and sets listOwnerId, listId,
 * isFollowing and shareText, which the long-press dialog, the follow menu item and the share
 * action read later. Every request is tagged with the activity so onDestroy can cancel the ones in
 * RequestManager's queue.
 */
package com.dalsato.allevents;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.RequestManager;
import com.dalsato.allevents.utill.NetworkUtils;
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

public class CuratedListEvents extends AppCompatActivity {

    protected String nullMarker = "null";
    private String listTitle;
    private String listUrl;
    /**
     * Holds the share message, and also marks whether the list header fields of a response have
     * been read: while it is null, the next response parses them again.
     */
    private String shareText;
    private ListView eventListView;
    private TextView altTextView;
    private EventListAdapter eventAdapter;
    private ArrayList<Event> events;
    private View loadingFooterView;
    private String listId;
    private String listSlug;
    /**
     * Null until the first list response arrives; the long-press handler compares it with
     * currentUserId to decide whether the remove dialog opens.
     */
    private String listOwnerId;
    private String currentUserId;
    private String curatorName;
    /**
     * Follow state as text; only "1" counts as following. It is set by the list response and by
     * the follow callbacks, and read by onCreateOptionsMenu.
     */
    private String isFollowing;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu, so code that runs earlier must check
     * it before use.
     */
    private MenuItem followMenuItem;
    private String logTag = AppLog.tagFor(NewEventList.class);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getApplicationContext() != null) {
            RequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Placeholder title; the list response replaces it with the list's own title.
            toolbar.setTitle("List");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_events);

        Intent i = getIntent();
        // list_id may be absent when the list was opened by slug; loadEvents then sends list_slug
        // instead.
        listId = i.getStringExtra("list_id");
        listSlug = i.getStringExtra("list_slug");

        currentUserId = LoginSession.getInstance(this).getUserId();

        setupToolbar();

        eventListView = (ListView) findViewById(R.id.list_events_listview);
        altTextView = (TextView) findViewById(R.id.list_events_alt_txt);

        events = new ArrayList<>();
        eventAdapter = new EventListAdapter(CuratedListEvents.this, events);

        // Inflating with the ListView as parent but not attaching it lets layout params resolve;
        // the footer is added before setAdapter, the same order ensureFooterView keeps.
        loadingFooterView = getLayoutInflater().inflate(R.layout.item_loading, eventListView, false);
        eventListView.addFooterView(loadingFooterView);
        eventListView.setAdapter(eventAdapter);

        // Without a network the activity shows a toast and finishes at once, so no request is ever
        // queued.
        if (NetworkUtils.isNetworkAvailable(CuratedListEvents.this)) {
            loadEvents(1);
        } else {
            Toast.makeText(CuratedListEvents.this, R.string.no_internet, Toast.LENGTH_LONG).show();
            finish();
        }

        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions also count the footer row. With 3 events the footer sits at
                    // position 3, fails this check, and a tap on the loading row does nothing.
                    if (position >= 0 && position < events.size()) {
                        Event eventPos = events.get(position);
                        NetworkUtils.registerEventClick(eventPos, getApplicationContext());

                        // The detail page gets a one-element list, while position still carries
                        // the row's index in the full list.
                        ArrayList<Event> FinalEvent = new ArrayList<>();
                        FinalEvent.add(eventPos);
                        Intent intent = new Intent(getApplicationContext(), EventDetailSinglePage.class);
                        intent.putParcelableArrayListExtra("eventListData", FinalEvent);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        eventListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CuratedListEvents.this);
                    final BuggyFile bug = new BuggyFile();
                    // The delete URL comes from composeString; it is built on every long press,
                    // even when the dialog does not open.
                    final String deleteURL = bug.composeString(62);
                    String[] items = {"Remove from list"};
                    builder.setCancelable(true);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The list holds a single item, so index 0 is the only choice that
                            // leads to the confirmation dialog.
                            if (which == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CuratedListEvents.this);
                                builder.setTitle("Remove Event");
                                builder.setMessage("Are You Sure?");
                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            // Make a Delete Request
                                            JSONObject object = new JSONObject();
                                            // The body names the list and the event, plus the
                                            // signed-in email and token; event_id is read before
                                            // the row is removed below.
                                            object.put("email", CuratedListEvents.this.getEmail());
                                            object.put("list_id", listId);
                                            object.put("event_id", events.get(position).getEventId());
                                            object.put("delete", 1);
                                            object.put("ae_token", LoginSession.getInstance(CuratedListEvents.this).getToken());

                                            // The row leaves the list and adapter at once, before
                                            // the server answers. A failed request puts the row
                                            // back and tells the user.
                                            final Event removed = events.remove(position);
                                            eventAdapter.notifyDataSetChanged();
                                            final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, deleteURL, object,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    AppLog.d(logTag, "Delete Request Not Successful");
                                                    // Clamping keeps the index valid if the list shrank
                                                    // meanwhile: removing row 5 and then losing two more
                                                    // rows leaves 3 items, so the event goes back at
                                                    // index 3, the end.
                                                    events.add(Math.min(position, events.size()), removed);
                                                    eventAdapter.notifyDataSetChanged();
                                                    Toast.makeText(CuratedListEvents.this, "Try again", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // Each attempt waits up to 50000 ms, with up to 3
                                            // retries grown by Volley's default backoff
                                            // multiplier.
                                            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            jsonRequest.setShouldCache(true);
                                            // Tagging with the activity lets cancelAll in
                                            // onDestroy match this request if it sits in the same
                                            // queue.
                                            jsonRequest.setTag(CuratedListEvents.this);
                                            NetworkQueue.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Runs whether or not building the body threw, so the
                                        // dialog always closes after YES.
                                        dialog.cancel();
                                    }
                                });

                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();
                                    }
                                });
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (dialog != null) {

                                            dialog.dismiss();
                                        }
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    });


                    // Only the owner of the list may remove events from it
                    if (listOwnerId.equals(currentUserId)) {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire; the remove dialog can only open once a list response has set listOwnerId.
                return true;
            }
        });
    }

    /**
     * n is the page number sent to the server; onCreate asks for page 1 with 50 rows per page.
     */
    private void loadEvents(final int n) {
        AppLog.d(logTag, "Method Start");

        // Re-attaches the loading footer if the list has none before a new request starts.
        ensureFooterView();

        final BuggyFile bugDyFile = new BuggyFile();
        String listStrUrl = bugDyFile.composeString(114);

        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("email", getEmail());
        // The map holds only strings, so the JSON body carries page and rows as text, for example
        // "1" and "50".
        jsonParams.put("page", n + "");

        jsonParams.put("rows", 50 + "");

        // Add token if user is login
        if (getToken() != null) {
            jsonParams.put("ae_token", getToken());
        }

        // After the first response listId is taken from the server, so later loads send list_id
        // even when the screen was opened by slug.
        if (listId != null) {
            jsonParams.put("list_id", listId);
        } else {
            jsonParams.put("list_slug", listSlug);
        }

        try {
            // Collects this page's events before they are appended, so a failure mid-parse adds
            // nothing to the shared list.
            final ArrayList<Event> eventsObtained = new ArrayList<>();

            //Post request
            final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, listStrUrl, new JSONObject(jsonParams),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                // shareText is assigned last in this block, so if any header field
                                // is missing the block throws before setting it and the next
                                // response tries again.
                                if (shareText == null) {
                                    curatorName = new JSONObject(response.get("list").toString()).get("first_name").toString()
                                            + " " + new JSONObject(response.get("list").toString()).get("last_name").toString();

                                    listTitle = new JSONObject(response.get("list").toString()).get("title").toString();
                                    getSupportActionBar().setTitle(listTitle);
                                    listUrl = new JSONObject(response.get("list").toString()).get("url").toString();

                                    isFollowing = new JSONObject(response.get("list").toString()).get("is_following").toString();
                                    listId = new JSONObject(response.get("list").toString()).getString("id");

                                    AppLog.d(logTag, "Following : " + isFollowing);
                                    // The follow state arrives as text and only "1" counts as
                                    // following. If the menu is not inflated yet, followMenuItem
                                    // is null and onCreateOptionsMenu applies the state.
                                    if (isFollowing.equals("1")) {
                                        if (followMenuItem != null) {
                                            followMenuItem.setTitle("Following");
                                        }
                                    } else {
                                        if (followMenuItem != null) {
                                            followMenuItem.setTitle("Follow");
                                        }
                                    }

                                    // For a list titled Jazz this yields "Check out this list
                                    // 'Jazz' curated by " followed by the first and last name
                                    // joined by a space, then " - " and the list URL.
                                    shareText = "Check out this list '" + listTitle + "' curated by " + curatorName + " - " + listUrl;
                                }

                                // Read on every response, outside the shareText guard, so the
                                // owner id follows the latest server data.
                                listOwnerId = new JSONObject(response.get("list").toString()).get("user_id").toString();

                                JSONArray eventsJsonArray = response.getJSONArray("data");

                                for (int j = 0; j < eventsJsonArray.length(); j++) {
                                    // Each event is parsed on its own: a malformed element is
                                    // skipped and the remaining ones are still added.
                                    try {
                                        eventsObtained.add(new Event(eventsJsonArray.getJSONObject(j)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // This runs inside the loop, once per element, and does not
                                    // run for an empty data array.
                                    loadingFooterView.setVisibility(View.GONE);
                                }

                                // A non-empty page is appended and the empty-state text hidden; an
                                // empty page hides the ListView and puts a message in the
                                // alternate text view.
                                if (eventsObtained.size() > 0) {
                                    events.addAll(eventsObtained);
                                    eventAdapter.notifyDataSetChanged();
                                    altTextView.setVisibility(View.GONE);
                                } else if (eventsObtained.size() == 0) {
                                    eventListView.setVisibility(View.GONE);
                                    altTextView.setText("No events in this list at this moment. ");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the footer is hidden and the list keeps whatever it already
                    // showed.
                    loadingFooterView.setVisibility(View.GONE);
                    Toast.makeText(CuratedListEvents.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            });

            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonRequest.setTag(CuratedListEvents.this);
            // Loads go through RequestManager, the same queue onDestroy cancels by tag.
            RequestManager.getInstance(this).addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Follow, share and the up arrow are handled here and return true; any other id goes to
        // the superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.top_bar_follow:
                try {
                    // The menu title is the toggle state: "Follow" means not following. The title
                    // flips before the request, and the callback either stores the new isFollowing
                    // or restores the old title with a toast.
                    if (item.getTitle().equals("Follow")) {
                        item.setTitle("Following");
                        // The follow branch passes 1 and the unfollow branch passes 2, both with
                        // "List" and the current listId.
                        FollowTask followTask = new FollowTask(this, 1, getEmail(), "List", listId, false, new FollowCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    isFollowing = "1";
                                } else {
                                    Toast.makeText(CuratedListEvents.this, "Try again", Toast.LENGTH_SHORT).show();
                                    followMenuItem.setTitle("Follow");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        followTask.execute();
                    } else {
                        item.setTitle("Follow");
                        FollowTask followTask = new FollowTask(this, 2, getEmail(), "List", listId, false, new FollowCallback() {
                            @Override
                            public void onResult(boolean result) {
                                AppLog.d(logTag, "Result : " + result);
                                if (result) {
                                    isFollowing = "0";
                                } else {
                                    Toast.makeText(CuratedListEvents.this, "Try again", Toast.LENGTH_SHORT).show();
                                    followMenuItem.setTitle("Following");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        followTask.execute();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.top_bar_share:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                    // From SDK 19 the send intent starts directly; older versions wrap it in a
                    // chooser titled "Share using". shareText is null until the first list
                    // response.
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        startActivity(shareIntent);
                    } else {
                        startActivity(Intent.createChooser(shareIntent, "Share using"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case android.R.id.home:
                // The up arrow in the toolbar behaves like the back button.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.share_curated_list, menu);
            followMenuItem = menu.findItem(R.id.top_bar_follow);
            // Covers the case where the list response arrived before the menu existed; "1".equals
            // stays false while isFollowing is still null.
            if ("1".equals(isFollowing)) followMenuItem.setTitle("Following");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Swaps the adapter out, adds the footer and sets the adapter back, so the footer is added in
     * the same before-setAdapter order used in onCreate. It does nothing when a footer is already
     * present.
     */
    public void ensureFooterView() {

        try {
            if (eventListView.getFooterViewsCount() == 0) {
                this.eventListView.setAdapter(null);
                this.eventListView.addFooterView(loadingFooterView);
                this.eventListView.setAdapter(eventAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getEmail() {
        // Read from LoginSession on each call, so the value follows the current login rather than
        // a copy taken at startup.
        return LoginSession.getInstance(this).getEmail();
    }

    private String getToken() {
        // May be null for a user who is not signed in; loadEvents then leaves ae_token out of the
        // request body.
        return LoginSession.getInstance(this).getToken();
    }

}
