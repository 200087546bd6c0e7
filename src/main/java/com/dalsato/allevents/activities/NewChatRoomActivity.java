/*
 * Shows the user's followed accounts and lets them search for other users to start a new chat
 * with. On start, if online, loadFollowing fetches the followed users while a loading header sits
 * on the list, and fills both the shown list users and the cached copy allUsers. Typing replaces
 * users with searchUsers results once the text is longer than two characters, and emptying the
 * text restores users from allUsers. UserAdapter draws the rows from a list it shares with the
 * activity. Tapping a row opens ChatviewNewActivity for that user and closes this screen.
 */
package com.dalsato.allevents.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.chat.ChatUser;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.utill.AnalyticsEvent;
import com.dalsato.allevents.utill.RequestManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChatRoomActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private Button clearButton;

    private NetworkChecker connectivityChecker;
    private EditText searchEditText;
    private View searchHeader;

    /**
     * Rows currently shown. It is the same list object the adapter reads, so changing it in place
     * and calling notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<ChatUser> users;
    /**
     * Followed users from the last successful loadFollowing, restored whenever the search text is
     * emptied. It stays empty if loading failed or returned nothing.
     */
    private ArrayList<ChatUser> allUsers;
    private ListView listView;
    /**
     * Header row shown on the list while the followed users load. Both callbacks of loadFollowing
     * remove it.
     */
    private View loadingView;
    private TextView emptyText;

    private RelativeLayout noFriendLayout;
    /**
     * Adapter bound to listView. The header helpers also detach and reattach it below KitKat.
     */
    private UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_room);

        setupToolbar();

        connectivityChecker = new NetworkChecker(NewChatRoomActivity.this);
        users = new ArrayList<>();
        allUsers = new ArrayList<>();
        listView = findViewById(R.id.chat_atl_list);
        adapter = new UserAdapter(this, users);
        // The list is passed only for layout params (attach is false). The view becomes a header
        // later, and only when online.
        loadingView = getLayoutInflater().inflate(R.layout.item_loading, listView, false);

        searchHeader = findViewById(R.id.include_header_search);
        progressBar = findViewById(R.id.chat_friends_pb);
        searchEditText = (EditText) findViewById(R.id.chat_friends_edittext);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside users are ignored instead of throwing.
                if (position >= 0 && position < users.size()) {
                    ChatUser userToDelete = users.get(position);

                    try {
                        Intent intent = new Intent(NewChatRoomActivity.this, ChatviewNewActivity.class);
                        // The extras carry the tapped user's id and chat type plus an
                        // is_new_room_create flag set to true. finish() then drops this picker
                        // from the back stack, so Back from the chat does not return here.
                        intent.putExtra("with_user_id", userToDelete.getUserId());
                        intent.putExtra("is_new_room_create", true);
                        intent.putExtra("chat_type", userToDelete.getChatType());
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Runs on every edit, including the clear button's setText(""), so the empty branch below
        // also runs on a clear.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence searchText, int start, int before, int count) {
                // Empty text restores the cached followed users without a network call. With no
                // cache it shows the not-following message instead.
                if (searchText.toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);

                    setViewVisible(progressBar, false);

                    if (allUsers.size() > 0) {
                        users.clear();
                        users.addAll(allUsers);
                        adapter.notifyDataSetChanged();
                        setViewVisible(listView, true);
                        setViewVisible(noFriendLayout, false);
                    } else {
                        emptyText.setText("You are not following anyone.");
                        setViewVisible(listView, false);
                        setViewVisible(noFriendLayout, true);
                    }
                } else {
                    // Non-empty text is searched only when online. Offline edits leave the current
                    // list as it is.
                    if (connectivityChecker.isConnected()) {
                        searchUsers(searchText.toString());

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because the text watcher has already run
                // the search. Returning false lets the default editor handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                }

                return false;
            }
        });

        clearButton = findViewById(R.id.chat_friends_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") already fires onTextChanged, which restores the cached list. The
                // block below repeats that restore through adapter.setUsers.
                searchEditText.setText("");
                searchEditText.clearFocus();
                hideKeyboard();

                if (allUsers.size() > 0) {
                    users.clear();
                    users.addAll(allUsers);
                    adapter.setUsers(users);
                    setViewVisible(listView, true);
                    setViewVisible(noFriendLayout, false);
                } else {
                    emptyText.setText("You are not following anyone.");
                    setViewVisible(listView, false);
                    setViewVisible(noFriendLayout, true);
                }
            }
        });

        // These views are looked up after the listeners above are registered. The listeners read
        // them only when they run, which is after the user edits the text.
        noFriendLayout = findViewById(R.id.ui_msg_no_friend_lay);
        emptyText = findViewById(R.id.alt_text_chat_contacts);
        emptyText.setText("You are not following anyone.");
        // Online: add the loading header and fetch. Offline: show the empty layout. The
        // no-internet text replaces the default message only while emptyText is GONE.
        if (connectivityChecker.isConnected()) {
            if (loadingView != null) {
                addHeaderView(loadingView);
            }
            loadFollowing();
        } else {
            listView.setVisibility(View.GONE);
            noFriendLayout.setVisibility(View.VISIBLE);
            if (emptyText.getVisibility() == View.GONE) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_internet);
            }
        }
    }

    private void searchUsers(final String searchText) {
        try {
            // The analytics event is tracked on every call, including texts too short to query.
            RequestManager.getInstance(this).getRequestQueue().trackEvent(AnalyticsEvent.SEARCH_USERS);

            // Queries need at least three characters. "an" shows "No users found." straight away,
            // while "ann" sends a request, with the progress bar shown and the clear button hidden
            // until the reply.
            if (searchText.length() > 2) {
                setViewVisible(progressBar, true);
                setViewVisible(clearButton, false);

                JSONObject bodyObject = new JSONObject();
                try {
                    bodyObject.put("search_text", searchText);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ApiRequest request = new ApiRequest(NewChatRoomActivity.this, new ApiRequest.JsonArrayCallback() {
                    @Override
                    public void onSuccess(int code, JSONArray data) {
                        // Drops stale replies. If the user typed "ann" then "anna", the reply for
                        // "ann" no longer matches the box and is ignored, so only the latest query
                        // fills the list.
                        if (!searchText.equals(searchEditText.getText().toString())) {
                            return;
                        }
                        try {
                            if (data.length() > 0) {
                                ArrayList<ChatUser> newSearchedUsers = parseUsers(data);

                                // Replaces users in place. allUsers is not touched, so it keeps
                                // the followed list for a later restore.
                                users.clear();
                                users.addAll(newSearchedUsers);
                                adapter.setUsers(users);
                                setViewVisible(listView, true);
                                setViewVisible(noFriendLayout, false);
                            } else {
                                setViewVisible(listView, false);
                                setViewVisible(noFriendLayout, true);
                                emptyText.setText("No users found.");
                            }

                            setViewVisible(progressBar, false);
                            setViewVisible(clearButton, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The server's error message becomes the empty-state text.
                        emptyText.setText(message);
                        setViewVisible(listView, false);
                        setViewVisible(noFriendLayout, true);

                        setViewVisible(progressBar, false);
                        setViewVisible(clearButton, true);
                    }
                });
                request.execute(bodyObject);

            } else {
                setViewVisible(progressBar, false);
                setViewVisible(clearButton, true);
                setViewVisible(noFriendLayout, true);
                setViewVisible(listView, false);
                emptyText.setText("No users found.");
            }
        } catch (Exception e) {
            setViewVisible(listView, false);
            setViewVisible(noFriendLayout, true);
            emptyText.setText("No users found.");
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("New Chat");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only switches between VISIBLE and GONE. A view that is INVISIBLE stays unchanged in both
     * directions.
     */
    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NewApi")
    public void loadFollowing() {
        // Sends an empty JSON body. The success path fills both users and allUsers, so allUsers
        // becomes the list that search restores to.
        ApiRequest request = new ApiRequest(NewChatRoomActivity.this, new ApiRequest.JsonArrayCallback() {
            @Override
            public void onSuccess(int code, JSONArray data) {
                try {
                    if (data.length() > 0) {
                        ArrayList<ChatUser> newUsers = parseUsers(data);

                        users.clear();
                        users.addAll(newUsers);
                        allUsers.clear();
                        allUsers.addAll(users);

                        adapter.setUsers(users);
                        setViewVisible(listView, true);
                        setViewVisible(noFriendLayout, false);
                    } else {
                        // With no followed users the search header is hidden too, leaving only the
                        // empty message.
                        setViewVisible(searchHeader, false);
                        setViewVisible(listView, false);
                        setViewVisible(noFriendLayout, true);
                        emptyText.setText("You are not following anyone.");
                    }
                    // The loading header is removed whether or not any users came back. The count
                    // check skips removal when the list has no header.
                    if (loadingView != null) {
                        if (listView.getHeaderViewsCount() > 0) {
                            removeHeaderView(loadingView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After a successful load the clear button stays hidden, since the search text is
                // still empty. The error path below shows it instead.
                setViewVisible(progressBar, false);
                setViewVisible(clearButton, false);
            }

            @Override
            public void onError(int code, String message) {

                if (loadingView != null) {
                    if (listView.getHeaderViewsCount() > 0) {
                        removeHeaderView(loadingView);
                    }
                }

                emptyText.setText("No users found.");
                setViewVisible(listView, false);
                setViewVisible(noFriendLayout, true);

                setViewVisible(progressBar, false);
                setViewVisible(clearButton, true);
            }
        });
        request.execute(new JSONObject());
    }

    @SuppressLint("NewApi")
    private ArrayList<ChatUser> parseUsers(JSONArray jsonArray) {
        ArrayList<ChatUser> users = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ChatUser user = new ChatUser(jsonObject, true);
                users.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the framework home id and the app's own home id close the screen. True is returned
        // for every item, so no selection reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                finish();
                break;
        }
        return true;
    }

    // Before KitKat, header views can only be changed while no adapter is set.
    private void addHeaderView(View view) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                listView.setAdapter(null);
            listView.addHeaderView(view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                listView.setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                listView.setAdapter(adapter);

        }
    }

    /**
     * Mirrors addHeaderView. Below KitKat the adapter is detached around the change and reattached
     * afterwards, also after an IllegalStateException.
     */
    private void removeHeaderView(View view) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                listView.setAdapter(null);
            listView.removeHeaderView(view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                listView.setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                listView.setAdapter(adapter);

        }
    }

    /**
     * Row adapter over a list of ChatUser. It holds the list by reference, so the activity's edits
     * to users show after notifyDataSetChanged, and item ids are simply positions.
     */
    public class UserAdapter extends BaseAdapter {
        private ArrayList<ChatUser> users;
        private LayoutInflater inflater;

        public UserAdapter(Context context, ArrayList<ChatUser> users) {
            this.users = users;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatUser user = users.get(position);
            ViewHolder holder;

            // Rows are recycled. A new view gets a ViewHolder stored as its tag and a reused view
            // gets its holder back, so every field below must be set on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_row_new_chat_views, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.nameText.setText(user.getName());

                // The image URL wins over the avatar URL, and the avatar is read only when the
                // image URL is null. An image URL of "" therefore gives the placeholder without
                // trying the avatar.
                String imageUrl = null;
                if (user.getImageUrl() != null) {
                    if (!user.getImageUrl().isEmpty()) {
                        imageUrl = user.getImageUrl();
                    }
                } else if (user.getAvatarUrl() != null) {
                    if (!user.getAvatarUrl().isEmpty()) {
                        imageUrl = user.getAvatarUrl();
                    }
                }
                if (imageUrl != null) {
                    Picasso.with(NewChatRoomActivity.this).load(imageUrl).fit().centerCrop()
                            .placeholder(R.drawable.placeholder_gray).error(R.drawable.placeholder_gray).into(holder.avatarView);
                } else {
                    // Cancels any load still pending for this recycled ImageView, so an earlier
                    // row's image cannot arrive after the placeholder is set.
                    Picasso.with(NewChatRoomActivity.this).cancelRequest(holder.avatarView);
                    holder.avatarView.setImageResource(R.drawable.placeholder_gray);
                }

                // "group" and "organizer" each show their own icon. Any other or null type hides
                // it, which also clears an icon left over from a recycled row.
                if (user.getChatType() != null) {
                    switch (user.getChatType()) {
                        case "group":
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.ic_icon_group_set);
                            break;
                        case "organizer":
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.ic_check_circle_black_24);
                            break;
                        default:
                            holder.typeIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    holder.typeIcon.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Swaps the backing list and redraws. The callers here pass the activity's users, which is
         * already the list held.
         */
        public void setUsers(ArrayList<ChatUser> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            public TextView nameText;
            public ImageView avatarView;
            public ImageView typeIcon;

            public ViewHolder(View view) {
                nameText = view.findViewById(R.id.ustory_media_views_name);
                avatarView = view.findViewById(R.id.story_img_mediav_user);
                typeIcon = view.findViewById(R.id.img_user_type);
            }
        }
    }

}
