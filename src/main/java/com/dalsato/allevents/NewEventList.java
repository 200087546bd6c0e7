/*
 * Shows the events of one list, loaded from a server, and lets the user open an event, follow or
 * share the list, and remove events if they own the list. onCreate reads the list's identity from
 * the intent, sets up the ListView with a loading footer and requests page 1. The response
 * listener in loadPage fills the shared events list that the adapter displays. It also sets
 * listOwnerId, listId and shareText, which the long-press, follow and share handlers read later,
 * so those handlers see their final values only after the first response has arrived. Requests
 * tagged with the activity are cancelled in onDestroy.
 */
package com.dalsato.allevents;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewEventList extends android.support.v7.app.AppCompatActivity
{
    /**
     * Backing list handed to the adapter: loadPage appends to it and the remove dialog deletes
     * from it, and each change is followed by notifyDataSetChanged so the rows match.
     */
    private ArrayList<Event> events;
    String listTitle, userEmail;
    String listId, listSlug;
    TextView emptyView;
    /**
     * "1" means the user follows the list; it sets the menu title in onCreateOptionsMenu and is
     * set again by the follow callbacks.
     */
    String isFollowing;
    private String currentUserId;
    private ListView eventListView;
    private String curatorName;
    /**
     * Stays null until the first page response arrives, so until then the long-press menu does not
     * open for anyone.
     */
    String listOwnerId;
    private String listUrl;
    private String curatedTitle;
    private View footerView;
    /**
     * Taken from the "share_list" extra; when that is null the first page response builds it, and
     * that null also decides whether the response sets the title and listId.
     */
    private String shareText;
    private EventListAdapter adapter;
    protected String emptyValue = "null";
    private String logTag = AppLog.tagFor(NewEventList.class);

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (getApplicationContext() != null)
        {
            // Matches only requests tagged with this activity, which are the page loads from
            // loadPage; the delete request built in the long-press handler carries no tag, so this
            // call does not cancel it.
            RequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_events);

        listTitle = getIntent().getStringExtra("list_title");
        listId = getIntent().getStringExtra("list_id");
        userEmail = getIntent().getStringExtra("email");
        shareText = getIntent().getStringExtra("share_list");
        listSlug = getIntent().getStringExtra("list_slug");
        isFollowing = getIntent().getStringExtra("is_following");
        AppLog.d(logTag, "Following : " + isFollowing);
        currentUserId = LoginSession.getInstance(this).getUserId();

        AppLog.d(logTag, "List Title" + listTitle + "List ID : " + listId);

        setupToolbar();

        eventListView = (ListView) findViewById(R.id.list_events_listview);
        events = new ArrayList<Event>();
        emptyView = (TextView) findViewById(R.id.list_events_alt_txt);
        adapter = new EventListAdapter(this, events);
        // Inflated with the ListView as parent so the layout params resolve, but not attached;
        // addFooterView attaches it.
        footerView = getLayoutInflater().inflate(R.layout.item_loading, eventListView, false);
        // The footer makes the list one row longer than events, with the extra row at position
        // events.size().
        eventListView.addFooterView(footerView);
        eventListView.setAdapter(adapter);
        // Only page 1 is requested here; the rows parameter in loadPage sets the page size.
        loadPage(1);

        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The bound skips the footer row. For example, with 3 events a tap at position 3
                // is the footer and does nothing.
                if (position >= 0 && position < events.size())
                {
                    try
                    {
                        Event event = events.get(position);
                        // The event goes into the calendar before the detail screen opens;
                        // addEventToCalendar catches its own errors, so a calendar failure does
                        // not stop the detail screen from opening.
                        addEventToCalendar(event);
                        ArrayList<Event> clickedEvent = new ArrayList<Event>();
                        clickedEvent.add(events.get(position));
                        Intent startDetailActivity = new Intent(getApplicationContext(),
                                EventDetailSinglePage.class);
                        // The detail screen gets a one-element list, while "position" is the index
                        // in this activity's list, not in that one-element list.
                        startDetailActivity.putParcelableArrayListExtra("eventListData", clickedEvent);
                        startDetailActivity.putExtra("position", position);
                        startActivity(startDetailActivity);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        eventListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(NewEventList.this);
                // Final so the nested click listeners can use it when the user confirms.
                final String url = new BuggyFile().getUrl(62);
                String[] optionsMenu = { "Remove from list"};
                builder.setCancelable(true);
                builder.setItems(optionsMenu, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int pos)
                    {
                        if (pos == 0)
                        {
                            android.support.v7.app.AlertDialog.Builder delete = new android.support.v7.app.AlertDialog.Builder(NewEventList.this);
                            delete.setTitle("Remove Event");
                            delete.setMessage("Are You Sure?");
                            delete.setPositiveButton("YES", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    try
                                    {
                                        JSONObject params = new JSONObject();
                                        params.put("email", userEmail);
                                        params.put("list_id", listId);
                                        // The event id is read before the removal on the next
                                        // lines, while position still points at the pressed event.
                                        params.put("event_id", events.get(position).getEventId());
                                        params.put("delete", 1);
                                        // The row is removed on screen before the request is sent,
                                        // and the error listener only logs, so the row stays
                                        // removed even when the server call fails.
                                        events.remove(position);
                                        adapter.notifyDataSetChanged();
                                        JsonObjectRequest deleteEventHttpRequest = new JsonObjectRequest(Request.Method.POST,
                                                url, params, new Response.Listener<JSONObject>()
                                        {
                                            @Override
                                            public void onResponse(JSONObject response)
                                            {
                                            }
                                        }, new Response.ErrorListener()
                                        {
                                            @Override
                                            public void onErrorResponse(VolleyError error)
                                            {
                                                AppLog.d(logTag,"Delete Request Not Successful");
                                            }
                                        });
                                        // 50,000 ms timeout with up to 3 retries; Volley adds
                                        // timeout × multiplier on each retry, so a multiplier of
                                        // 1.0 doubles it: 50 s, 100 s, 200 s, 400 s.
                                        deleteEventHttpRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
                                        deleteEventHttpRequest.setShouldCache(true);
                                        NetworkQueue.getInstance(getApplicationContext()).addToRequestQueue(deleteEventHttpRequest);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    dialog.cancel();
                                }
                            });
                            delete.setNegativeButton("NO", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                            delete.create().show();
                        }
                    }
                });

                // The menu opens only when the server's owner id matches the logged-in user. The
                // long press is consumed either way, so no normal click follows it.
                if (listOwnerId != null && listOwnerId.equals(currentUserId))
                {
                    builder.create().show();
                }
                return true;
            }
        });
    }

    /**
     * The toolbar is optional in the layout; without it no action bar is set and the title stays
     * unset.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setTitle(listTitle);
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
    }

    /**
     * Builds the calendar entry from the event's start and end times. If the start time is not a
     * number, Long.parseLong throws, the catch below handles it and no entry is added.
     */
    public void addEventToCalendar(final Event event)
    {
        final CalendarHelper c = new CalendarHelper(this);
        String eventFinishTime = String.valueOf(event.getEndTime());
        final String eventStartTime = String.valueOf(event.getStartTime());
        if (eventStartTime != null)
        {
            try
            {
                if ("".equals(eventFinishTime) || " ".equals(eventFinishTime) || eventFinishTime == null)
                {
                    // Without an end time, default to 24 hours after the start
                    final long endDate = Long.parseLong(eventStartTime) + (60 * 60 * 24);
                    // Example: a start of 1000 gives an end of 1000 + 86400 = 87400.
                    eventFinishTime = "" + endDate;
                }
                c.addEvent(event.getEventId(), event.getEventName(), event.getShareUrl(),
                        event.getLocation(), event.getBannerUrl(), event.getThumbUrl(),
                        event.getThumbUrlLarge(), event.getStartTimeDisplay(), eventFinishTime);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one page of the list; callIndex becomes the "page" value. On success the events are
     * appended to the list; on failure a toast is shown.
     */
    public void loadPage(int callIndex)
    {
        // Puts the loading footer back if it was removed, so the spinner shows while the page
        // loads.
        ensureFooter();
        String url = new BuggyFile().getUrl(114);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", userEmail);
        params.put("page", "" + callIndex);
        params.put("rows", "50");
        // The id is preferred and the slug is sent only when no id came in the intent; the
        // response then fills listId, so later follow requests have an id.
        if (listId != null)
        {
            params.put("list_id", listId);
        } else {
            params.put("list_slug", listSlug);
        }
        System.out.println("=============== " + url + params.toString());
        try
        {
            final ArrayList<Event> moreEvents = new ArrayList<Event>();
            // The map becomes a flat JSON body whose values are all strings, for example
            // "page":"1" and "rows":"50".
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(
                    params), new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        // The list details are read only when no share text came in the intent,
                        // and only once, because this block sets shareText.
                        if (shareText == null)
                        {
                            // A name part or url that is null or missing is left out.
                            JSONObject listObject = new JSONObject(response.get("list").toString());
                            // A null name part becomes "" and trim removes the spare space. For
                            // example, first_name "Ana" with a null last_name gives "Ana".
                            curatorName = ((listObject.isNull("first_name") ? "" : listObject.get("first_name").toString())
                                    + " "
                                    + (listObject.isNull("last_name") ? "" : listObject.get("last_name").toString())).trim();
                            curatedTitle = new JSONObject(response.get("list").toString()).get("title")
                                    .toString();
                            getSupportActionBar().setTitle(curatedTitle);
                            // listId is replaced with the server's id, so a list opened by slug
                            // can still be followed by id.
                            listId = new JSONObject(response.get("list").toString()).getString("id");

                            listUrl = listObject.isNull("url") ? null : listObject.get("url").toString();
                            shareText = "Check out this list '" + curatedTitle + "' curated by "
                                    + curatorName + (listUrl != null ? " - " + listUrl : "");
                        }
                        // The owner id is read on every response, whether or not the block above
                        // ran.
                        listOwnerId = new JSONObject(response.get("list").toString()).get("user_id")
                                .toString();
                        JSONArray eventsJSON = response.getJSONArray("data");
                        for (int i = 0; i < eventsJSON.length(); i++)
                        {
                            try
                            {
                                Event ev = new Event(
                                        eventsJSON.getJSONObject(i));
                                moreEvents.add(ev);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // The footer is hidden inside the loop, so it is hidden only when
                            // "data" has at least one entry.
                            footerView.setVisibility(View.GONE);
                        }
                        if (moreEvents.size() > 0)
                        {
                            events.addAll(moreEvents);
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                        } else if (moreEvents.size() == 0) {
                            eventListView.setVisibility(View.GONE);
                            emptyView.setText("No events in this list at this moment. ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On failure the spinner is hidden so it does not keep spinning next to the
                    // toast.
                    footerView.setVisibility(View.GONE);
                    Toast.makeText(NewEventList.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
            // The tag lets onDestroy cancel this request once the activity is gone.
            jsonRequest.setTag(this);
            RequestManager.getInstance(this).addToRequestQueue(jsonRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.top_bar_follow:
                // The current title decides which way to toggle. The title is flipped before the
                // task runs and set back in onResult when the task reports false.
                if (item.getTitle().equals("Follow"))
                {
                    item.setTitle("Following");
                    // Passes 1 for this direction and 2 for the other, with the list type "List"
                    // and the listId that may have come from the server.
                    new FollowTask(this, 1, getAuthToken(), "List", listId, false, new FollowCallback()
                    {
                        @Override
                        public void onResult(final boolean result)
                        {
                            AppLog.d(logTag, "Result : " + result);
                            if (result)
                            {
                                isFollowing = "1";
                            } else {
                                Toast.makeText(NewEventList.this, "Try again", Toast.LENGTH_SHORT).show();
                                item.setTitle("Follow");
                            }
                        }

                        @Override
                        public void onComplete()
                        {
                        }
                    }).execute();
                }
                else
                {
                    item.setTitle("Follow");
                    new FollowTask(this, 2, getAuthToken(), "List", listId, false, new FollowCallback()
                    {
                        @Override
                        public void onResult(final boolean result)
                        {
                            AppLog.d(logTag, "Result : " + result);
                            if (result)
                            {
                                isFollowing = "0";
                            } else {
                                Toast.makeText(NewEventList.this, "Try again", Toast.LENGTH_SHORT).show();
                                item.setTitle("Following");
                            }
                        }

                        @Override
                        public void onComplete()
                        {
                        }
                    }).execute();
                }
                break;

            case R.id.top_bar_share:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                // From KitKat on the intent starts directly; older versions wrap it in a chooser
                // titled "Share using". Before the first response arrives shareText may still be
                // null.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                {
                    startActivity(i);
                } else {
                    startActivity(Intent.createChooser(i, "Share using"));
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        try
        {
            getMenuInflater().inflate(R.menu.share_curated_list, menu);
            MenuItem follow = menu.findItem(R.id.top_bar_follow);
            // Sets the first menu title from the intent's following flag; after this, the follow
            // handler's title check decides the direction.
            if (isFollowing.equals("1"))
            {
                follow.setTitle("Following");
            } else {
                follow.setTitle("Follow");
            }
        } catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds the footer back only when none is attached. The adapter is detached first because,
     * before KitKat, addFooterView throws once an adapter is set; it is attached again afterwards.
     */
    public void ensureFooter()
    {
        try
        {
            if (eventListView.getFooterViewsCount() == 0)
            {
                eventListView.setAdapter(null);
                eventListView.addFooterView(footerView);
                eventListView.setAdapter(adapter);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the session's user email, which is passed to FollowTask as its token argument.
     */
    private String getAuthToken()
    {
        return LoginSession.getInstance(this).getUserEmail();
    }
}
