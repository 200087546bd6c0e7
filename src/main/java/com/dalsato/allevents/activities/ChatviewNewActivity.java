/*
 * Runs the chat screen for one room: it loads the room's history, keeps checking the server for
 * newer messages, sends the user's messages and handles the clear, leave and participants menu
 * actions. onCreate reads the intent extras and calls loadMessages, whose handled response calls
 * onRequestFinished, which calls schedulePolling; its timer task calls pollNewMessages, whose
 * response calls onRequestFinished again, so there is one poll cycle at a time. sendMessage stops
 * that cycle and restarts it once the send response is handled. The rooms list, the lastAfterId
 * cursor, lastRoomKey and fetchInProgress are shared by the load, poll and send callbacks.
 */
package com.dalsato.allevents.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.ChatAdapter2;
import com.dalsato.allevents.callback.TaskResultListener;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.LeaveRoomTask;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.helpers.LoadingDialog2;
import com.dalsato.allevents.model.Room;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatviewNewActivity extends AppCompatActivity implements DialogResultListener {
    /**
     * Backs the adapter and is indexed by findRoomIndex, onResult and the placeholder logic;
     * loadMessages replaces this reference with a new list and hands it to the adapter through
     * setRooms.
     */
    private List<Room> rooms = new ArrayList<>();
    /**
     * Null after stopPolling until schedulePolling creates a new timer; both methods are
     * synchronized because the timer thread and the main thread each reach them.
     */
    private Timer pollTimer = new Timer();
    /**
     * Cursor sent as after_id: the message id of the newest message taken from a load or poll
     * page, starting at "-1" before any messages have been loaded.
     */
    private String lastAfterId = "-1";
    /**
     * Compared with each message's account id to decide which messages are marked mine.
     */
    private String currentUserId = "";
    /**
     * Account id of the last message parsed or sent, kept across parseRooms calls and send
     * responses so consecutive messages from one account can be grouped.
     */
    private String lastRoomKey = "";
    private NetworkChecker networkHelper;
    // Locally added messages still waiting for the server copy, keyed by their match key
    private ArrayList<HashMap<String, Integer>> pendingMessages = new ArrayList<>();
    private ListView conversationList;
    private ChatAdapter2 chatAdapter;
    private TextView emptyView;
    private String roomId;
    /**
     * Volatile because the timer thread reads it while the main thread, where the request
     * callbacks run, writes it.
     */
    private volatile boolean fetchInProgress;
    private String sendUrl;
    private String fetchUrl;
    /**
     * Loading dialog shown while a leave request runs and dismissed in its result callback.
     */
    private LoadingDialog2 chatHelper;
    /**
     * True while the room must be created; loadMessages then sends to_account instead of room_id,
     * takes the new room id from the response and clears this flag.
     */
    private boolean createNewRoom;
    private String withUserId;
    private FloatingActionButton scrollToBottomButton;
    /**
     * When true, a successful load scrolls to scrollToMessageId and up navigation opens the room
     * list before finishing.
     */
    private boolean fromNotification;
    /**
     * Set in onCreateOptionsMenu; shown when messages exist and hidden once the conversation is
     * cleared or found empty.
     */
    private MenuItem deleteMenuItem;
    private String chatType = "user";
    private EditText commentInput;
    /**
     * Message to scroll to after loading; initializeData only reads it when a room_id extra is
     * present.
     */
    private String scrollToMessageId;
    private String roomTitle = "Chat";

    @Override
    protected void onNewIntent(Intent intent) {
        // initializeData runs only from onCreate, so the extras of an intent delivered here are
        // read only if the activity is created again.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view_new);
        // Must run before setupToolbar, which reads roomTitle to set the toolbar title.
        initializeData();
        setupToolbar();
        networkHelper = new NetworkChecker(this);
        chatHelper = LoadingDialog2.getInstance();
        // Both endpoint addresses come from numbered composeString entries; entry 105 is also what
        // loadMessages fetches from.
        fetchUrl = new BuggyFile().composeString(105);
        sendUrl = new BuggyFile().composeString(106);
        // Read once here, before any response is parsed, because parseRooms and the send response
        // compare account ids against it.
        currentUserId = getUserIdString();
        emptyView = (TextView) findViewById(R.id.txt_no_msg_found);
        conversationList = (ListView) findViewById(R.id.list_conversation);
        commentInput = (EditText) findViewById(R.id.edt_comment_chat_room);
        scrollToBottomButton = (FloatingActionButton) findViewById(R.id.fab_scroll_to_bottom);
        ImageView sendButton = (ImageView) findViewById(R.id.comment_iv_box_root_send);
        // The activity is passed as the DialogResultListener, so its onResult receives a list
        // position and offers to copy that message's text.
        chatAdapter = new ChatAdapter2(rooms, this, this);
        conversationList.setAdapter(chatAdapter);
        conversationList.setOnScrollListener(new ChatScrollListener());
        // Pre-fills the input from a "text" extra and moves the cursor to the end of that text.
        if (getIntent().getStringExtra("text") != null) {
            commentInput.setText(getIntent().getStringExtra("text"));
            commentInput.setSelection(commentInput.getText().length());
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text made only of whitespace counts as empty and shows an input error
                    // instead of sending.
                    if (!commentInput.getText().toString().trim().isEmpty()) {
                        if (networkHelper.isConnected()) {
                            // The key links the placeholder added below to the server copy;
                            // pendingMessages records it with the list size, the position the
                            // placeholder is about to take.
                            String matchKey = generateRandomKey();
                            HashMap<String, Integer> hashMap = new HashMap();
                            hashMap.put(matchKey, rooms.size());
                            pendingMessages.add(hashMap);
                            // Show the message right away; it is replaced once the server confirms it
                            Room room = new Room();
                            room.setMessageText(commentInput.getText().toString().trim());
                            // The placeholder is marked mine like the user's own messages, and
                            // its message id is the match key so findRoomIndex can locate it when
                            // the server copy arrives.
                            room.setCreatedOn("1s");
                            room.setMine(true);
                            room.setSending(true);
                            room.setMessageId(matchKey);
                            rooms.add(room);
                            chatAdapter.notifyDataSetChanged();
                            setViewVisible(conversationList, true);
                            setViewVisible(emptyView, false);
                            // Sends the same trimmed text that the placeholder shows; the input is
                            // cleared only after the request has been queued.
                            sendMessage(commentInput.getText().toString().trim(), matchKey);
                            commentInput.setText("");
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        commentInput.setError("Enter some message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        scrollToBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Selecting the position equal to the item count moves the list to its last
                    // item.
                    conversationList.setSelection(chatAdapter.getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Without a connection at start the screen closes at once, so neither loading nor polling
        // begins.
        if (networkHelper.isConnected()) {
            loadMessages();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initializeData() {
        // Each string extra only replaces its default when present, so withUserId stays null and
        // chatType stays "user" if those extras are missing.
        createNewRoom = getIntent().getBooleanExtra("is_new_room_create", false);
        if (getIntent().getStringExtra("with_user_id") != null)
            withUserId = getIntent().getStringExtra("with_user_id");
        if (getIntent().getStringExtra("chat_type") != null)
            chatType = getIntent().getStringExtra("chat_type");
        if (getIntent().getStringExtra("room_name") != null)
            roomTitle = getIntent().getStringExtra("room_name");
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (getIntent().getStringExtra("room_id") != null) {
            roomId = getIntent().getStringExtra("room_id");
            if (getIntent().getStringExtra("message_id") != null)
                scrollToMessageId = getIntent().getStringExtra("message_id");
        }
    }

    /**
     * Requests only messages newer than lastAfterId, oldest first, and appends those not already
     * shown. A handled response or a failed request reschedules through onRequestFinished.
     */
    private void pollNewMessages() {
        // When reached from the timer task this cancels the calling timer; the task already
        // running finishes while no further runs are made, so the next poll waits for a new timer
        // from onRequestFinished.
        stopPolling();
        // The timer task skips polling while this is true. It is cleared below, after the
        // response is handled without an exception or the request fails.
        fetchInProgress = true;
        JSONObject obj = new JSONObject();
        try {
            obj.put("email", getUserEmail());
            obj.put("ae_token", getAuthToken());
            obj.put("room_id", roomId);
            // Ascending order with the after_id cursor returns only messages newer than the last
            // one seen, oldest first.
            obj.put("sort_dir", "asc");
            obj.put("after_id", lastAfterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, fetchUrl, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.get("error").toString().equals("0")) {
                        if (!response.isNull("data")) {
                            ArrayList<Room> newRooms = parseRooms(response.getJSONArray("data"));
                            if (newRooms.size() > 0) {
                                // The cursor moves before duplicates are removed, so it still
                                // advances when every message on the page is already shown; for a
                                // page with ids 41, 42, 43 the next poll asks for messages after
                                // 43.
                                lastAfterId = newRooms.get(newRooms.size() - 1).getMessageId();
                                // Messages already shown, such as the user's own sent ones, are
                                // not added twice.
                                for (int i = newRooms.size() - 1; i >= 0; i--) {
                                    if (findRoomIndex(rooms, newRooms.get(i).getMessageId()) != -1)
                                        newRooms.remove(i);
                                }
                                rooms.addAll(newRooms);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatAdapter.refreshRooms(rooms);
                                    }
                                });
                                setViewVisible(conversationList, true);
                                setViewVisible(emptyView, false);
                                deleteMenuItem.setVisible(true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                    fetchInProgress = false;
                    onRequestFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                fetchInProgress = false;
                onRequestFinished();
            }
        });
        // Tagged so that stopPolling() can cancel a poll still in flight
        request.setTag((Object) "timer_response_tag");
        // Volley waits 50 seconds, then retries up to 3 times, and a multiplier of 1.0 doubles the
        // timeout each time: 50000, 100000, 200000 and 400000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Linear scan returning the first position whose message id equals the key, or -1; for ids a,
     * b, c and key "b" the counter goes from -1 to 0 and then 1, and 1 is returned.
     */
    public int findRoomIndex(List<Room> rooms, String matchKey) {
        int index = -1;
        for (Room room : rooms) {
            index += 1;
            if (room.getMessageId().equals(matchKey)) {
                return index;
            }
        }
        return -1;
    }

    private synchronized void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        // Cancels only requests tagged by pollNewMessages; load, send and delete requests carry
        // the activity as tag and keep running.
        RequestManager.getInstance(this).getRequestQueue().cancelAll("timer_response_tag");
    }

    private void onRequestFinished() {
        // Any handled load, poll or send response ends up here, so polling resumes after each of
        // them.
        schedulePolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and cancels a pending poll, then cancels every request tagged with this
        // activity, which covers load, send and delete.
        stopPolling();
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                // An empty title, or any exception while setting one, falls back to "Chat".
                if (roomTitle.length() > 0) {
                    toolbar.setTitle(roomTitle);
                } else {
                    toolbar.setTitle("Chat");
                }
            } catch (Exception e) {
                toolbar.setTitle("Chat");
            }
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Stops polling and cancels any poll in flight before sending; polling restarts from
     * onRequestFinished once the send response is handled or the send fails. The match key is sent
     * with the message and read back from the top level of the response to find the local
     * placeholder.
     */
    private void sendMessage(String messageText, String tempMatchKey) {
        stopPolling();
        // The poll cancelled by stopPolling never reaches its callback, so the flag is cleared
        // here or the timer task would keep skipping polls.
        fetchInProgress = false;
        JSONObject data = new JSONObject();
        try {
            data.put("email", getUserEmail());
            data.put("ae_token", getAuthToken());
            data.put("room_id", roomId);
            data.put("message", messageText.trim());
            data.put("match_key", tempMatchKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sendUrl, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.get("error").toString().equals("0")) {
                        if (!response.isNull("data")) {
                            // Built from the data object, while the match key is read from the top
                            // level of the response.
                            final Room room = new Room(response.getJSONObject("data"));
                            // Same marking as parseRooms: the user's own messages are marked mine, and
                            // a message from the same account as the previous one is marked
                            // same sender as previous.
                            // lastRoomKey is shared with polling, so order of arrival decides
                            // grouping.
                            if (room.getAccountId() != null) {
                                if (room.getAccountId().equals(currentUserId))
                                    room.setMine(true);
                                if (lastRoomKey.equals(room.getAccountId()))
                                    room.setSameSenderAsPrevious(true);
                                lastRoomKey = room.getAccountId();
                            }
                            if (pendingMessages.size() > 0) {
                                // Replace the locally shown copy with the one returned by the server
                                int index = findRoomIndex(rooms, response.get("match_key").toString());
                                if (index != -1) {
                                    removePendingMessage(response.get("match_key").toString());
                                    // Replacing in place keeps the message where the placeholder
                                    // stood, even if polled messages were appended after it in the
                                    // meantime.
                                    rooms.set(index, room);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            chatAdapter.setRooms(rooms);
                                        }
                                    });
                                } else {
                                    // No placeholder matched the returned key, so the server copy
                                    // is appended at the end of the list.
                                    rooms.add(rooms.size(), room);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            chatAdapter.setRooms(rooms);
                                        }
                                    });
                                }
                                // The cursor stays put, so the next poll still fetches messages
                                // posted before the sent one.
                            } else {
                                rooms.add(rooms.size(), room);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatAdapter.setRooms(rooms);
                                    }
                                });
                            }
                            setViewVisible(conversationList, true);
                            setViewVisible(emptyView, false);
                            deleteMenuItem.setVisible(true);
                        } else {
                            Toast.makeText(getApplicationContext(), "something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "" + response.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Restarts polling after a handled send; a failed send restarts it through the
                    // error listener below.
                    onRequestFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                onRequestFinished();
            }
        });
        // Tagged with the activity rather than the poll tag, so a later stopPolling call does not
        // cancel a send that is still in flight.
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    private void removePendingMessage(String matchKey) {
        // Drops the pending entry whose map holds this key; only the keys of these maps are looked
        // up.
        for (int i = 0; i < pendingMessages.size(); i++) {
            if (pendingMessages.get(i).containsKey(matchKey)) {
                pendingMessages.remove(i);
            }
        }
    }

    /**
     * Builds a 10-letter key from 26 lowercase letters, 26^10 or about 1.4e14 combinations, and
     * returns a fixed literal if building fails.
     */
    private String generateRandomKey() {
        try {
            String CHAR_LIST = "abcdefghijklmnopqrstuvwxyz";
            int RANDOM_STRING_LENGTH = 10;
            char[] text = CHAR_LIST.toCharArray();
            StringBuilder builder = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < RANDOM_STRING_LENGTH; i++) {
                builder.append(text[random.nextInt(text.length)]);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "hb234hb2h34bhbh2b";
    }

    private String getUserEmail() {
        // Email, user id and token come from the shared login session and are sent with every
        // request made here.
        return com.dalsato.allevents.LoginTasks.LoginSession.getInstance(this).getEmail();
    }

    private String getUserIdString() {
        return com.dalsato.allevents.LoginTasks.LoginSession.getInstance(this).getUserId();
    }

    private String getAuthToken() {
        return com.dalsato.allevents.LoginTasks.LoginSession.getInstance(this).getToken();
    }

    public void loadMessages() {
        // The empty view shows a loading message until the response decides between the list and
        // the no-messages text.
        emptyView.setText("Loading messages...");
        setViewVisible(emptyView, true);
        JSONObject obj = new JSONObject();
        try {
            obj.put("email", getUserEmail());
            obj.put("ae_token", getAuthToken());
            // A new room is named by the other account's type and id instead of a room id; both
            // branches ask for ascending order.
            if (createNewRoom) {
                JSONObject toAccount = new JSONObject();
                toAccount.put("type", chatType);
                toAccount.put("id", withUserId);
                obj.put("to_account", toAccount);
                obj.put("sort_dir", "asc");
            } else {
                obj.put("room_id", roomId);
                obj.put("sort_dir", "asc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BuggyFile bug = new BuggyFile();
        // This local variable shadows the field but builds the same composeString entry, 105.
        String fetchUrl = bug.composeString(105);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, fetchUrl, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.get("error").toString().equals("0")) {
                        if (!response.isNull("data")) {
                            // Replaces the list reference, so the adapter gets the new list
                            // through setRooms, and later placeholders and polled messages are
                            // added to this list.
                            rooms = parseRooms(response.getJSONArray("data"));
                            if (rooms.size() > 0) {
                                chatAdapter.setRooms(rooms);
                                // The last message of an ascending page is the newest, so polling
                                // continues from its id.
                                lastAfterId = rooms.get(rooms.size() - 1).getMessageId();
                                setViewVisible(conversationList, true);
                                setViewVisible(emptyView, false);
                                // The jump to a message only happens when the screen was opened
                                // from a notification.
                                if (fromNotification) {
                                    scrollToMessage();
                                }
                                // The menu may not be created yet when this response arrives, so
                                // the item is only touched when it is non-null.
                                if (deleteMenuItem != null) deleteMenuItem.setVisible(true);
                            } else {
                                emptyView.setText(getString(R.string.no_msg_found));
                                setViewVisible(conversationList, false);
                                setViewVisible(emptyView, true);
                                if (deleteMenuItem != null) deleteMenuItem.setVisible(false);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No message present", Toast.LENGTH_SHORT).show();
                        }
                        // A newly created room gets its id from the server
                        if (createNewRoom) {
                            // Any later poll, send, leave or delete uses this id, and later loads
                            // send room_id instead of to_account.
                            roomId = response.opt("room_id").toString();
                            createNewRoom = false;
                        }
                    } else {
                        emptyView.setText(getString(R.string.no_msg_found));
                        setViewVisible(conversationList, false);
                        setViewVisible(emptyView, true);
                    }
                    // Polling starts only from this handled response; the error listener below
                    // does not call it, so a failed first load leaves polling unscheduled.
                    onRequestFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                emptyView.setText(error.getMessage());
                setViewVisible(conversationList, false);
                setViewVisible(emptyView, true);
            }
        });
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    private void scrollToMessage() {
        try {
            if (scrollToMessageId != null) {
                // findRoomPosition falls back to 0, so a message that is not found scrolls the
                // list to its first item.
                final int position = findRoomPosition(rooms, scrollToMessageId);
                Handler handler = new Handler();
                // The scroll runs one second later through a Handler created on the thread that
                // delivered the load response.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        conversationList.smoothScrollToPosition(position);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from each handled response on the main thread and from the timer thread through
     * pollNewMessages, hence synchronized with stopPolling.
     */
    private synchronized void schedulePolling() {
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                if (!fetchInProgress && networkHelper.isConnected()) {
                    pollNewMessages();
                }
            }
        };
        if (pollTimer != null) {
            // Cancelling the old timer before replacing it keeps at most one timer alive.
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        // First run after 2000 ms, then every 1500 ms; a run that starts a poll cancels the timer,
        // so later runs only happen while a poll is in flight or the device is offline, e.g.
        // checks at 2 s, 3.5 s and 5 s while offline.
        pollTimer.schedule(doAsynchronousTask, 2000, 1500);
    }

    /**
     * Entries that fail to parse as JSON are skipped and the rest kept. lastRoomKey carries across
     * calls, so a page that starts with the same sender as the previous page's last message has
     * its first message marked same sender as previous too.
     */
    private ArrayList<Room> parseRooms(JSONArray jsonArrayRooms) {
        // A fresh local list, separate from the rooms field, which callers either assign or append
        // to.
        ArrayList<Room> rooms = new ArrayList<>();
        for (int i = 0; i < jsonArrayRooms.length(); i++) {
            try {
                Room room = new Room(jsonArrayRooms.getJSONObject(i));
                // Consecutive messages from the same account are marked
                if (lastRoomKey.equals(room.getAccountId()))
                    room.setSameSenderAsPrevious(true);
                lastRoomKey = room.getAccountId();
                // Only a non-null account id equal to the current user id marks a message as mine.
                if (room.getAccountId() != null && room.getAccountId().equals(currentUserId)) {
                    room.setMine(true);
                }
                rooms.add(room);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rooms;
    }

    /**
     * Hides the scroll-to-bottom button at the end of the list and shows it anywhere else.
     */
    private class ChatScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // First-visible index when the list is scrolled to its end; with 20 items and 8
            // visible this is 12.
            int lastitem = totalItemCount - visibleItemCount;
            try {
                if (lastitem == firstVisibleItem) {
                    // getChildAt counts only attached child views, so with more items than
                    // children this returns null and bottom becomes 0, which hides the button.
                    View lastChild = ChatviewNewActivity.this.conversationList.getChildAt(totalItemCount - 1);
                    int bottom = lastChild == null ? 0 : lastChild.getTop();
                    if (bottom == 0) {
                        setViewVisible(scrollToBottomButton, false);
                    }
                } else {
                    setViewVisible(scrollToBottomButton, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is in both
     * directions.
     */
    private void setViewVisible(View v, boolean isVisible) {
        if (isVisible) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same scan as findRoomIndex, except a missing key yields 0 instead of -1, so the result can
     * be used as a scroll position directly.
     */
    public int findRoomPosition(List<Room> rooms, String matchKey) {
        int index = -1;
        for (Room room : rooms) {
            index += 1;
            if (room.getMessageId().equals(matchKey)) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opened from a notification, the screen starts the room list before finishing so
                // that list is shown in place of this one.
                if (fromNotification) {
                    Intent intent = new Intent(this, ChatRoomListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.home:
                if (fromNotification) {
                    Intent intent = new Intent(this, ChatRoomListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.personal_chat_delete:
                confirmClearConversation();
                break;
            case R.id.personal_chat_leave:
                try {
                    if (new NetworkChecker(this).isConnected()) {
                        JSONObject request = new JSONObject();
                        request.put("email", getUserEmail());
                        request.put("ae_token", getAuthToken());
                        // The leave request names the current user as the account that leaves this
                        // room.
                        request.put("room_id", roomId);
                        JSONObject to_account = new JSONObject();
                        to_account.put("id", getUserIdString());
                        to_account.put("type", "user");
                        request.put("to_account", to_account);
                        if (chatHelper != null) {
                            chatHelper.show(this);
                        }
                        // Every status dismisses the loading dialog; status 0 closes the chat,
                        // status 1 shows the message, other statuses do nothing else.
                        new LeaveRoomTask(request, new TaskResultListener() {
                            @Override
                            public void onResult(int status, String message) {
                                if (chatHelper != null) {
                                    chatHelper.dismiss();
                                }
                                if (status == 0) {
                                    finish();
                                } else if (status == 1) {
                                    Toast.makeText(ChatviewNewActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.personal_chat_participats:
                // Does nothing until a room id is known; onCreateOptionsMenu makes this item
                // visible only for group chats.
                if (roomId != null) {
                    Intent intent = new Intent(this, ChatParticipentsActivity.class);
                    intent.putExtra("room_id", roomId);
                    startActivity(intent);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Every case handled above consumes the click; the default case goes to the superclass.
        return true;
    }

    private void confirmClearConversation() {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Clear Conversation");
            adb.setMessage("Are you sure you want to clear this conversation?");
            adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The connection is checked when YES is pressed, not when the dialog
                        // opens.
                        if (networkHelper.isConnected()) {
                            deleteConversation();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog ad = adb.create();
            ad.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteConversation() {
        try {
            final SweetAlertDialog progressDialog = new SweetAlertDialog(ChatviewNewActivity.this,
                    SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading");
            progressDialog.getProgressHelper().setBarColor(
                    ContextCompat.getColor(ChatviewNewActivity.this,
                            R.color.success_stroke_color));
            progressDialog.show();
            progressDialog.setCancelable(false);
            // Hidden as soon as deletion starts; on a failed or rejected request it stays hidden.
            deleteMenuItem.setVisible(false);
            JSONObject obj = new JSONObject();
            try {
                obj.put("room_id", roomId);
                obj.put("email", getUserEmail());
                obj.put("ae_token", getAuthToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The delete endpoint is entry 116; the progress dialog above cannot be cancelled
            // while this request runs.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(116), obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.get("error").toString().equals("0")) {
                                if (progressDialog != null) {
                                    // Briefly show the success state before clearing the list
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setTitleText("Chat deleted!")
                                                    .setConfirmText("OK")
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            progressDialog
                                                    .findViewById(
                                                            R.id.confirm_button)
                                                    .setVisibility(View.GONE);
                                            new Handler().postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (progressDialog != null) {
                                                                progressDialog.dismiss();
                                                            }
                                                            // The list is cleared in place and the empty view
                                                            // shows the no-messages text; lastAfterId is left as
                                                            // it was.
                                                            rooms.clear();
                                                            chatAdapter.notifyDataSetChanged();
                                                            emptyView.setText(getString(R.string.no_msg_found));
                                                            setViewVisible(emptyView, true);
                                                            setViewVisible(conversationList, false);
                                                            deleteMenuItem.setVisible(false);
                                                        }
                                                    }, 1500);
                                        }
                                    }, 300);
                                }
                            } else {
                                // A non-zero error code only closes the dialog, with no message
                                // shown.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    50000, 3, 1.0f));
            // Tagged with the activity so onDestroy cancels the delete if the screen closes first.
            request.setTag(ChatviewNewActivity.this);
            RequestManager.getInstance(ChatviewNewActivity.this)
                    .addToRequestQueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.personal_chat_menu, menu);
            // Kept so load, poll, send and delete responses can show or hide the clear action.
            deleteMenuItem = menu.findItem(R.id.personal_chat_delete);
            MenuItem i = menu.findItem(R.id.personal_chat_participats);
            // The participants item is made visible only when chatType is "group".
            if (chatType.equals("group")) {
                i.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResult(final int position) {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            ArrayAdapter<String> animalAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1);
            animalAdapter.add("Copy Text");
            adb.setAdapter(animalAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0)
                        copyToClipboard(rooms.get(position).getMessageText());
                }
            });
            adb.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyToClipboard(String plainMessage) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
            // The clip label only names the clip; the copied text is the message text exactly as
            // stored in the list.
            ClipData clip = ClipData.newPlainText("AE Inbox Message", plainMessage);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
