/*
 * Lists the people the user follows, or the users that match a search, and opens a personal chat
 * with one of them on tap. users holds the parsed entries and names holds only their display names
 * for the adapter, at the same indexes. On creation, a stored "find_friends" preference decides
 * whether the list loads at once or the find-friends prompt is shown instead. loadFriends sends
 * the trimmed search text with the login. showFindFriends hides the list and the search box.
 * onTabLeft lets the host drop the keyboard when another tab is chosen.
 */
package com.dalsato.allevents.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.Profile_FindFriends;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The FRIENDS tab of the messages screen: the people the user follows, or those matching the
 * search box (route 64); a tap opens the conversation, with the text shared to the app, if any,
 * ready to send. Until friends were looked for, it shows the find-friends prompt instead.
 */
public class FriendsFragment extends Fragment {

    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private EditText searchInput;
    private View findFriendsView;
    /**
     * Parsed entries that line up index by index with names. A tap's position is read from here,
     * while the adapter only sees names.
     */
    private final ArrayList<ChatUser> users = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_friends, container, false);
        listView = (ListView) view.findViewById(R.id.friends_list);
        emptyText = (TextView) view.findViewById(R.id.friends_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.friends_progress);
        searchInput = (EditText) view.findViewById(R.id.friends_search);
        findFriendsView = view.findViewById(R.id.friends_find_layout);
        Button findFriendsButton = (Button) view.findViewById(R.id.friends_find_button);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position i of the adapter is names entry i, which was added in the same step as
                // users entry i.
                openChat(users.get(position));
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a load. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    loadFriends();
                    return true;
                }
                return false;
            }
        });
        findFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Profile_FindFriends.class));
            }
        });
        // With the preference false, or never set, the prompt is shown and no request is made
        // until loadFriends is called.
        if (PrefsHelper.getBoolean(getActivity(), "find_friends", false)) {
            loadFriends();
        } else {
            showFindFriends();
        }
        return view;
    }

    private void openChat(ChatUser user) {
        Intent intent = new Intent(getActivity(), PersonalChat.class);
        intent.putExtra("with_user_id", user.getUserId());
        intent.putExtra("name", user.getName());
        intent.putExtra("thumb_url", user.getImageUrl());
        // The host may hold text shared to the app. The instanceof check keeps other host
        // activities from being cast, and null text adds no extra.
        if (getActivity() instanceof MessagePagerActivity && ((MessagePagerActivity) getActivity()).sharedText != null) {
            intent.putExtra("boilerplate_text", ((MessagePagerActivity) getActivity()).sharedText);
        }
        startActivity(intent);
    }

    /** Loads the people matching the search box, or the followed ones when it is empty. */
    public void loadFriends() {
        // The views do not exist before onCreateView, so a call from the host that comes too early
        // is ignored.
        if (listView == null) {
            return;
        }
        // The prompt is swapped for the search box before the login and network checks, so their
        // messages appear in the list area rather than under the prompt.
        findFriendsView.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        LoginSession session = LoginSession.getInstance(getActivity());
        if (session.getToken() == null) {
            showMessage(getString(R.string.chat_login_needed));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.no_internet_message));
            return;
        }
        // An empty box sends an empty search_text. This same value later picks the empty-result
        // message: "" gives "You are not following anyone." and "bob" gives "No users found.".
        final String searchText = searchInput.getText().toString().trim();
        JSONObject params = new JSONObject();
        try {
            params.put("email", session.getEmail());
            params.put("ae_token", session.getToken());
            params.put("search_text", searchText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar.setVisibility(View.VISIBLE);
        // Unlike the other tabs, there is no in-flight flag here, so each call sends its own
        // request.
        new ApiRequest(getActivity(), new ApiRequest.JsonArrayCallback() {
            @Override
            public void onSuccess(int code, JSONArray data) {
                // The callback may come after the fragment was detached, and then it leaves the
                // views alone.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                users.clear();
                names.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    // Each entry is parsed on its own, so one bad entry is printed and skipped
                    // while the rest are still listed.
                    try {
                        ChatUser user = new ChatUser(data.getJSONObject(i), true);
                        users.add(user);
                        names.add(user.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                if (users.isEmpty()) {
                    showMessage(searchText.isEmpty() ? "You are not following anyone." : "No users found.");
                } else {
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code, String message) {
                // The message shown is the one ApiRequest passes to onError, put in the list's
                // place.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    showMessage(message);
                }
            }
        }).execute(params);
    }

    /** Shows the prompt that leads to finding friends, in place of the list. */
    public void showFindFriends() {
        // This guard also covers searchInput and findFriendsView, which are set in the same
        // onCreateView.
        if (listView == null) {
            return;
        }
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        searchInput.setVisibility(View.GONE);
        findFriendsView.setVisibility(View.VISIBLE);
    }

    /** Another tab was chosen: the keyboard of the search box goes away. */
    public void onTabLeft() {
        // searchInput is null before the view exists, and then there is no keyboard to hide.
        if (searchInput != null) {
            searchInput.clearFocus();
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        // The search box's window token tells the input manager which window's keyboard to close.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void showMessage(String message) {
        listView.setVisibility(View.GONE);
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }
}
