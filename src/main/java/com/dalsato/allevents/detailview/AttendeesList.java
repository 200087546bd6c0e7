/*
 * Lists an event's attendees in a ListView, starting with the list handed over in the intent and
 * then paging from the server. loadAttendees makes one page request at a time. isLoading, hasMore
 * and nextRow are shared by the scroll listener and the reply handlers, and together they decide
 * whether another page may be requested. Replies append to attendees, which the adapter, the item
 * click and the empty message all read. Requests still queued are cancelled when the activity is
 * destroyed.
 */
package com.dalsato.allevents.detailview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everyone going to an event. It shows the attendees the event page passed ("users", keys
 * facebook_id, id, name, avatar, profile_url, user_id, user_type) at once, then reloads them from
 * route 17 in pages of 25 (row = page number) as the list scrolls to its end. A tap opens the
 * attendee's profile; with "share_url" the menu shares the event.
 */
public class AttendeesList extends AppCompatActivity {
    /**
     * Page length sent as "count". A reply with exactly this many rows is taken to mean more may
     * follow.
     */
    private static final int PAGE_SIZE = 25;
    /**
     * Backs the adapter and the item click; a ListView position indexes straight into this list.
     */
    private final ArrayList<HashMap<String, String>> attendees = new ArrayList<>();
    private AttendeeAdapter adapter;
    private TextView emptyText;
    private String eventId, shareUrl, eventName;
    /**
     * Page number sent as "row". It rises by one after each successful page, so it is 0 only until
     * the first page arrives.
     */
    private int nextRow = 0;
    /**
     * isLoading keeps the scroll listener from starting a second request while one is running.
     * hasMore turns false after a short page, or after a reply with an error or no data.
     */
    private boolean isLoading, hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendees_list);

        eventId = getIntent().getStringExtra("event_id");
        shareUrl = getIntent().getStringExtra("share_url");
        eventName = getIntent().getStringExtra("event_name");
        ArrayList<HashMap<String, String>> users = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("users");
        if (users != null) {
            attendees.addAll(users);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.attendees_title);
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        emptyText = (TextView) findViewById(R.id.attendees_empty_txt);
        ListView listView = (ListView) findViewById(R.id.attendees_listview);
        adapter = new AttendeeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openProfile(attendees.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This runs on every scroll event, so the flags matter. Paging waits for the first
                // page (nextRow > 0), stops once hasMore is false and skips while a request is
                // running. The last test holds when the final row is on screen, for example rows
                // 15 to 24 visible out of 25.
                if (nextRow > 0 && hasMore && !isLoading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadAttendees();
                }
            }
        });

        // Offline, the intent's attendees stay listed but no request is made. nextRow therefore
        // stays 0, and scrolling will not page either.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadAttendees();
        } else {
            showEmpty(getString(R.string.no_internet));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shareUrl != null) {
            menu.add(Menu.NONE, R.id.top_bar_share, Menu.NONE, R.string.profile_share);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.top_bar_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, eventName + " " + shareUrl);
            startActivity(Intent.createChooser(share, "Share using"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the next page; the first reply replaces the list that came with the intent.
     */
    private void loadAttendees() {
        // Set before the request is queued and cleared in both reply handlers.
        isLoading = true;
        JSONObject body = new JSONObject();
        try {
            body.put("event_id", eventId);
            body.put("email", LoginSession.getInstance(this).getEmail());
            if (LoginSession.getInstance(this).getAuthToken() != null) {
                body.put("ae_token", LoginSession.getInstance(this).getAuthToken());
            }
            body.put("count", String.valueOf(PAGE_SIZE));
            // Pages are counted by number, not by offset. With 60 attendees the rows are 0, 1 and
            // 2, returning 25, 25 and 10 entries.
            body.put("row", nextRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(17), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isLoading = false;
                        JSONArray data = response.optJSONArray("data");
                        // An error flag, a missing error field (which defaults to 1) or a missing
                        // data array ends paging. The message shows only when nothing is listed
                        // yet, so a failing later page leaves the existing rows in place.
                        if (response.optInt("error", 1) != 0 || data == null) {
                            hasMore = false;
                            if (attendees.isEmpty()) {
                                showEmpty(response.optString("message", getString(R.string.attendees_none)));
                            }
                            return;
                        }
                        if (nextRow == 0) {
                            attendees.clear();
                        }
                        for (int i = 0; i < data.length(); i++) {
                            attendees.add(parseAttendee(data.optJSONObject(i)));
                        }
                        // A short page ends paging. With exactly 50 attendees, row 2 comes back
                        // empty, hasMore turns false and the list stays at 50.
                        hasMore = data.length() == PAGE_SIZE;
                        nextRow++;
                        adapter.notifyDataSetChanged();
                        // Checked after the append, because the first page may have cleared the
                        // intent's list and brought no rows.
                        if (attendees.isEmpty()) {
                            showEmpty(getString(R.string.attendees_none));
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // hasMore is left as it was. Once a page has loaded, scrolling to the end again
                // retries.
                if (attendees.isEmpty()) {
                    showEmpty(getString(R.string.try_catch_error));
                }
            }
        });
        // 50 s timeout and 3 retries. The backoff multiplier of 1.0 keeps each retry's timeout
        // equal to the first.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        // Tagging with the activity lets onDestroy cancel all of this screen's pending requests.
        request.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The same keys the event page fills; only non-null fields are copied.
     */
    private HashMap<String, String> parseAttendee(JSONObject json) {
        HashMap<String, String> attendee = new HashMap<>();
        for (String key : new String[]{"facebook_id", "id", "name", "avatar", "profile_url", "user_id", "user_type"}) {
            // A null entry in the data array gives an empty map. Values go through optString, so
            // numeric ids are stored as text.
            if (json != null && json.has(key) && !json.isNull(key)) {
                attendee.put(key, json.optString(key));
            }
        }
        return attendee;
    }

    private void openProfile(HashMap<String, String> attendee) {
        Intent intent = new Intent(this, ProfileActivityNew.class);
        // The Facebook id is used only when there is no user id; it is then sent under the same
        // "user_id" extra with isfacebook true. With neither id, user_id is null and isfacebook is
        // false.
        boolean byFacebook = attendee.get("user_id") == null && attendee.get("facebook_id") != null;
        intent.putExtra("user_id", byFacebook ? attendee.get("facebook_id") : attendee.get("user_id"));
        intent.putExtra("user_name", attendee.get("name"));
        intent.putExtra("user_thumb", attendee.get("avatar"));
        intent.putExtra("isfacebook", byFacebook);
        startActivity(intent);
    }

    private void showEmpty(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled replies are not delivered, so they cannot touch the list or the views after
        // destroy.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    private class AttendeeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return attendees.size();
        }

        @Override
        public Object getItem(int position) {
            return attendees.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a reused row keeps its old contents until the fields below are
            // set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(AttendeesList.this).inflate(R.layout.item_attendee, parent, false);
            }
            HashMap<String, String> attendee = attendees.get(position);
            ((TextView) convertView.findViewById(R.id.attendee_name)).setText(attendee.get("name"));
            ImageView thumb = (ImageView) convertView.findViewById(R.id.attendee_thumb);
            String avatar = attendee.get("avatar");
            if (avatar != null && !avatar.isEmpty()) {
                Picasso.with(AttendeesList.this).load(avatar).placeholder(R.drawable.placeholder_gray).into(thumb);
            } else {
                // A recycled row may still have a Picasso load pending for an earlier attendee's
                // avatar. Cancelling it stops that image from replacing the placeholder.
                Picasso.with(AttendeesList.this).cancelRequest(thumb);
                thumb.setImageResource(R.drawable.placeholder_gray);
            }
            return convertView;
        }
    }
}
