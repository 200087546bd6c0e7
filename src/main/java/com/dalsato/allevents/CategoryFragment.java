/*
 * Shows the city's top organizers from route 61 as a check list and saves the checked ones for the
 * personalized feed. onCreateView builds the list and starts loadOrganizers, whose reply fills two
 * parallel lists, names and ids, and then re-checks earlier picks through checkSaved. Done runs
 * saveFollowing, which reads the checked rows back through the same indexes, and then tells the
 * host activity that the flow has ended. The request body carries the interests that
 * InterestFragment saved under "user_interests", so that step's picks shape this list.
 */
package com.dalsato.allevents;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Second step of the interest picker: the city's top organizers (route 61), those of the chosen
 * interests first, as a check list. Done saves the checked ones as the "user_following" pref, a
 * JSON array of {organizer_id, name} that the personalized feed sends, and ends the flow.
 */
public class CategoryFragment extends Fragment {

    /**
     * Put on the host activity, which onAttach picks up; it ends the picker once the organizers
     * are saved.
     */
    public interface OnCategoryActionListener {
        void onInterestFinished();
    }

    /**
     * Stays null if the host does not implement the interface, and then Done saves the picks but
     * nothing moves on.
     */
    private OnCategoryActionListener listener;
    private ListView organizerList;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * names and ids run in parallel: index i in both is the same organizer, and list row i shows
     * names.get(i).
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public CategoryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCategoryActionListener) {
            listener = (OnCategoryActionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        organizerList = (ListView) view.findViewById(R.id.category_list);
        emptyText = (TextView) view.findViewById(R.id.category_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.category_progress);
        Button doneButton = (Button) view.findViewById(R.id.category_done);
        // The adapter wraps the names list itself, so refilling it only shows after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names);
        organizerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        organizerList.setAdapter(adapter);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFollowing();
                if (listener != null) {
                    listener.onInterestFinished();
                }
            }
        });
        loadOrganizers();
        return view;
    }

    private void loadOrganizers() {
        // Offline, no request goes out and ids stays empty, so a later Done leaves the saved pref
        // as it was.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.no_internet_message));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The body holds the city, the user's email and, if interests were saved, their texts,
            // e.g. [{"tag_text":"Music"},{"tag_text":"Art"}] becomes "categories":
            // ["Music","Art"]; with no saved interests the key is left out.
            params.put("query", new LocationPrefs(getActivity()).getCity());
            params.put("email", LoginSession.getInstance(getActivity()).getEmail());
            JSONArray categories = new JSONArray();
            String interests = PrefsHelper.getString(getActivity(), "user_interests", null);
            if (interests != null) {
                JSONArray array = new JSONArray(interests);
                for (int i = 0; i < array.length(); i++) {
                    categories.put(array.getJSONObject(i).getString("tag_text"));
                }
                params.put("categories", categories);
            }
        } catch (Exception e) {
            // A failure here is only logged; the request still goes out with the fields put so
            // far.
            e.printStackTrace();
        }
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(61), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that comes after the fragment has left its activity is dropped,
                        // since getString and the views need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Only an "error" of exactly "0" counts as success; a missing key
                            // throws and ends in the catch below.
                            if (!response.getString("error").equals("0")) {
                                showMessage(response.optString("message"));
                                return;
                            }
                            JSONArray data = response.getJSONArray("data");
                            // Both lists are cleared together so a reload does not add rows twice
                            // and the indexes stay matched.
                            names.clear();
                            ids.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject org = data.getJSONObject(i);
                                ids.add(org.getString("organizer_id"));
                                names.add(org.getString("name"));
                            }
                            adapter.notifyDataSetChanged();
                            // Runs after the adapter learns of the new rows, so the positions it
                            // checks exist.
                            checkSaved();
                            if (names.isEmpty()) {
                                showMessage(getString(R.string.category_no_organizers));
                            }
                        } catch (Exception e) {
                            showMessage(getString(R.string.category_no_organizers));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    showMessage(NetworkUtils.getErrorMessage(error));
                }
            }
        });
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Checks the organizers saved before. */
    private void checkSaved() {
        // Matches by organizer_id, not by row, so a new order between loads still checks the right
        // rows; saved ids not in this list are skipped.
        String saved = PrefsHelper.getString(getActivity(), "user_following", null);
        if (saved == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                int position = ids.indexOf(array.getJSONObject(i).getString("organizer_id"));
                if (position != -1) {
                    organizerList.setItemChecked(position, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveFollowing() {
        // With no rows loaded the pref is kept, so a failed load does not wipe earlier picks.
        if (ids.isEmpty()) {
            return;
        }
        JSONArray picked = new JSONArray();
        try {
            for (int i = 0; i < ids.size(); i++) {
                // Row i maps to ids.get(i) and names.get(i); with nothing checked the pref becomes
                // "[]", and saved organizers missing from this load are dropped.
                if (organizerList.isItemChecked(i)) {
                    picked.put(new JSONObject().put("organizer_id", ids.get(i)).put("name", names.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefsHelper.putString(getActivity(), "user_following", picked.toString());
    }

    /**
     * Shown over the list; nothing here hides it again.
     */
    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }
}
