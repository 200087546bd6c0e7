/*
 * Lists the user's chat rooms through a RoomsAdapter made for the logged-in user name. refresh
 * checks the login and the network, posts the login fields, and hands the parsed Room list to the
 * adapter with setData. An isLoading flag keeps a second request from starting while one is
 * running. Every failure, and an empty room list, is shown in a text view that takes the list's
 * place.
 */
package com.dalsato.allevents.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalsato.allevents.adapter.RoomsAdapter;
import com.dalsato.allevents.model.Room;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The RECENT tab of the messages screen: the user's chat rooms with their latest message (route
 * 107), newest first; a tap opens the room. Without a login it asks for one.
 */
public class RecentFragment extends Fragment {

    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RoomsAdapter adapter;
    /**
     * Set when a request is queued and cleared in both listeners, including when the fragment has
     * since been detached.
     */
    private boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        listView = (ListView) view.findViewById(R.id.chat_list);
        emptyText = (TextView) view.findViewById(R.id.chat_list_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.chat_list_progress);
        // The adapter starts empty. Each successful load replaces its rooms through setData
        // instead of changing this list.
        adapter = new RoomsAdapter(new ArrayList<Room>(), LoginSession.getInstance(getActivity()).getUserName(), getActivity());
        listView.setAdapter(adapter);
        refresh();
        return view;
    }

    /** Reloads the rooms, unless a load is running. */
    public void refresh() {
        // A null listView means the view is not built yet, so a refresh from outside before then
        // does nothing.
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
        JSONObject params = new JSONObject();
        try {
            params.put("email", session.getEmail());
            params.put("ae_token", session.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(107), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before the isAdded check, so a late response cannot leave the
                        // flag stuck and block later refreshes.
                        isLoading = false;
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The error field is compared as text, so 0 and "0" both count as
                            // success. A missing field makes get throw, and that ends in the
                            // generic message below.
                            if (!response.get("error").toString().equals("0")) {
                                showMessage(response.optString("message"));
                                return;
                            }
                            ArrayList<Room> rooms = new ArrayList<>();
                            JSONArray data = response.optJSONArray("data");
                            // If one Room fails to parse, the whole load goes to the catch.
                            // setData is not reached, so the adapter keeps its earlier rooms
                            // behind the message.
                            for (int i = 0; data != null && i < data.length(); i++) {
                                rooms.add(new Room(data.getJSONObject(i)));
                            }
                            adapter.setData(rooms);
                            if (rooms.isEmpty()) {
                                showMessage("You have no active chat.");
                            } else {
                                emptyText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            showMessage(getString(R.string.try_catch_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is reset whether or not the fragment is still attached. Only the views
                // depend on isAdded.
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
