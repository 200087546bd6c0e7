/*
 * Lists the user's chat rooms and opens the room-creation screen from the menu. onCreate only
 * builds the list and adapter. On each onResume, when no load is running and the device is online,
 * it calls loadRooms, which posts the login email and token through Volley and fills the adapter,
 * or an empty-state text, from the reply. Requests are tagged with the activity so that onStop and
 * onDestroy can cancel them, and onStop also clears isLoading so the next resume starts a fresh
 * load.
 */
package com.dalsato.allevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.RoomsAdapter;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.model.Room;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room list activity to display the available rooms
 */
public class ChatRoomListActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * Replaced with a newly parsed list on each successful load; the adapter receives it through
     * setData.
     */
    private List<Room> rooms = new ArrayList<>();
    private RoomsAdapter adapter;
    private NetworkChecker networkChecker;
    private Activity activity;
    private TextView emptyView;
    private View loadingView;
    /**
     * Set when loadRooms starts and cleared by either response handler or by onStop, so a
     * cancelled request does not block later loads.
     */
    private boolean isLoading;
    /**
     * Stays true until a response is handled without an exception, so the loading header appears
     * only before the first successful load.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_messages_new_home);
        setupToolbar();
        activity = ChatRoomListActivity.this;
        networkChecker = new NetworkChecker(activity);
        listView = (ListView) findViewById(R.id.list_rooms);
        emptyView = (TextView) findViewById(R.id.txt_no_rooms_found);
        adapter = new RoomsAdapter(rooms, getUserName(), ChatRoomListActivity.this);
        listView.setAdapter(adapter);
        loadingView = activity.getLayoutInflater().inflate(R.layout.item_loading_bacwhite, listView, false);
    }

    @Override
    protected void onResume() {
        // Runs on first start and on every return to the screen, so the room list is reloaded each
        // time. The loading header is added only on the first load and only if no header exists
        // yet.
        super.onResume();
        if (!isLoading) {
            if (networkChecker.isConnected()) {
                if (isFirstLoad && listView.getHeaderViewsCount() == 0 && loadingView != null)
                    addHeader(loadingView);
                loadRooms();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(ChatRoomListActivity.this).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RequestManager.getInstance(ChatRoomListActivity.this).getRequestQueue().cancelAll(this);
        isLoading = false;
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Inbox");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * @return the email address of login user
     */
    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    /**
     * @return the session token of login user
     */
    private String getToken() {
        return LoginSession.getInstance(this).getToken();
    }

    /**
     * @return the user name handed to the rooms adapter
     */
    private String getUserName() {
        return LoginSession.getInstance(this).getUserName();
    }

    /**
     * Fetch all rooms
     */
    public void loadRooms() {
        isLoading = true;
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("email", getEmail());
            jObj.put("ae_token", getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        BuggyFile buggyFile = new BuggyFile();
        // The URL is whatever composeString returns for 107; the body carries only the email and
        // token.
        String url = buggyFile.composeString(107);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Example replies: error "0" with a three-item data array shows three
                            // rooms, and an empty array shows "You have no active chat.". A
                            // non-zero error shows the server message, and a missing "error" field
                            // throws into the catch, leaving the header showing.
                            if (response.get("error").toString().equals("0")) {
                                if (!response.isNull("data")) {
                                    rooms.clear();
                                    // The old list is emptied before the field is pointed at the
                                    // newly parsed list.
                                    rooms = parseRooms(response.getJSONArray("data"));
                                    if (rooms.size() > 0) {
                                        adapter.setData(rooms);
                                        setViewVisible(listView, true);
                                        setViewVisible(emptyView, false);
                                    } else {
                                        setViewVisible(listView, false);
                                        setViewVisible(emptyView, true);
                                        emptyView.setText("You have no active chat.");
                                    }
                                } else {
                                    // A null data field only raises a toast and leaves the views
                                    // as they were.
                                    Toast.makeText(getApplicationContext(), "No rooms present", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                emptyView.setText("" + response.get("message").toString());
                                setViewVisible(listView, false);
                                setViewVisible(emptyView, true);
                            }
                            if (listView.getHeaderViewsCount() > 0)
                                removeHeader(loadingView);
                            isFirstLoad = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        isLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                if (listView.getHeaderViewsCount() > 0)
                    removeHeader(loadingView);
            }
        });
        // Allows 50 000 ms at first and up to 3 retries; with the default multiplier of 1 each
        // retry doubles the previous timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the activity is what lets cancelAll(this) in onStop and onDestroy find this
        // request.
        jsObjRequest.setTag(this);
        RequestManager.getInstance(activity).addToRequestQueue(jsObjRequest);
    }

    /**
     * Below API 19 the adapter is detached while the header is added and then set again; the catch
     * restores it as well.
     */
    private void addHeader(View view) {
        try {
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(null);
            listView.addHeaderView(view);
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
            listView.invalidate();
            listView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
        }
    }

    /**
     * Mirrors addHeader for removal, with the same adapter detach below API 19.
     */
    private void removeHeader(View view) {
        try {
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(null);
            listView.removeHeaderView(view);
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
            listView.invalidate();
            listView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
        }
    }

    /**
     * Entries that fail to parse are printed and skipped, so the result can hold fewer rooms than
     * the array.
     */
    private ArrayList<Room> parseRooms(JSONArray response) {
        ArrayList<Room> rooms = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {

                rooms.add(new Room(response.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rooms;
    }

    /**
     * @param view    view whose visibility is changed
     * @param visible true to show the view, false to hide it
     */
    private void setViewVisible(View view, boolean visible) {
        // Only GONE and VISIBLE are swapped; an INVISIBLE view is never changed.
        if (visible) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // A missing menu resource is caught, so the toolbar simply shows no extra items.
            getMenuInflater().inflate(R.menu.menu_chatroomlsit, menu);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the platform home id and the app's own R.id.home finish the activity. The add
        // action opens NewChatRoomActivity only when online. The method returns true for every
        // item, so none is passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_menu_room_add_new: {
                if (networkChecker.isConnected()) {
                    startActivity(new Intent(getApplicationContext(), NewChatRoomActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.home: {
                finish();
                break;
            }
        }

        return true;
    }

}
