/*
 * Shows the organizers the user follows as a plain list of names and opens an organizer chat room
 * on tap. onCreateView builds the list and calls refresh at once. refresh checks the login and the
 * network, then posts one request. Its response fills two parallel lists, names and ids, where the
 * same index is the same organizer. isLoading stops a second request while one is running. A text
 * view takes the list's place for every message: no login, no network, an empty result or a failed
 * request.
 */
package com.dalsato.allevents.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.activities.ChatviewNewActivity;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The FOLLOWING tab of the messages screen: the organizers the user follows (route 29); a tap
 * opens a chat room with the organizer.
 */
public class FollowingFragment extends Fragment {

    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * The adapter is built on this very list, so clearing and refilling it, followed by
     * notifyDataSetChanged, is all the view needs. Entry i belongs to ids entry i.
     */
    private final ArrayList<String> names = new ArrayList<>();
    /**
     * The organizer id for the same position as in names. It is filled and cleared together with
     * names so a tap's position picks matching values.
     */
    private final ArrayList<String> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Set just before a request is queued and reset in both listeners, so a refresh while a
     * request is running does nothing.
     */
    private boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        listView = (ListView) view.findViewById(R.id.chat_list);
        emptyText = (TextView) view.findViewById(R.id.chat_list_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.chat_list_progress);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatviewNewActivity.class);
                // The position comes from the adapter over names, and it is valid in ids because
                // the two lists are always filled in the same loop.
                intent.putExtra("with_user_id", ids.get(position));
                intent.putExtra("is_new_room_create", true);
                intent.putExtra("chat_type", "organizer");
                intent.putExtra("room_name", names.get(position));
                startActivity(intent);
            }
        });
        // Loads at once, so the tab has content the first time its view is made.
        refresh();
        return view;
    }

    /** Reloads the followed organizers, unless a load is running. */
    public void refresh() {
        // listView is null until onCreateView has run, so a refresh called earlier from outside
        // returns without touching the views.
        if (isLoading || listView == null) {
            return;
        }
        LoginSession session = LoginSession.getInstance(getActivity());
        if (session.getToken() == null) {
            showMessage(getString(R.string.chat_login_needed));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.no_internet_message));
            return;
        }
        // If a put throws, the error is only printed and the request still goes out with the
        // fields added so far.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", session.getUserId());
            // Count and row are sent as the strings "50" and "0", not as numbers.
            params.put("count", "50");
            params.put("row", "0");
            params.put("email", session.getEmail());
            params.put("ae_token", session.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(29), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Reset before the isAdded check, so a response that arrives after the
                        // fragment left still frees the next refresh.
                        isLoading = false;
                        // A response can arrive after the fragment was detached. getString and the
                        // views are not used then.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        names.clear();
                        ids.clear();
                        JSONArray data = response.optJSONArray("data");
                        // A missing or non-array "data" gives null here, which the loop condition
                        // treats as an empty result, so the "no following" message is shown.
                        for (int i = 0; data != null && i < data.length(); i++) {
                            JSONObject org = data.optJSONObject(i);
                            ids.add(org.optString("organizer_id"));
                            names.add(org.optString("name"));
                        }
                        adapter.notifyDataSetChanged();
                        if (names.isEmpty()) {
                            showMessage(getString(R.string.chat_no_following));
                        } else {
                            emptyText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in onResponse, the flag is cleared even when the fragment is gone.
                isLoading = false;
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    showMessage(NetworkUtils.getErrorMessage(error));
                }
            }
        });
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void showMessage(String message) {
        listView.setVisibility(View.GONE);
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }
}
