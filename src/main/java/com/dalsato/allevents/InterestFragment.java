/*
 * Shows the event categories from route 51 as a check list and saves the checked ones under
 * "user_interests". onCreateView builds the list and starts loadInterests, whose reply fills the
 * interests list and then re-checks earlier picks through checkSaved. Next runs saveInterests,
 * which reads the checked rows back by index, and then asks the host activity to show the
 * organizer step or finish. CategoryFragment reads the saved texts back as its request's
 * categories.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * First step of the interest picker: the event categories (route 51) as a check list, with the
 * ones saved before already checked. Next saves the checked ones as the "user_interests" pref, a
 * JSON array of {tag_text} that the home screens send with their requests, and hands over to the
 * activity.
 */
public class InterestFragment extends Fragment {

    /**
     * Put on the host activity, which onAttach picks up; the activity decides whether the
     * organizer step follows.
     */
    public interface OnInterestActionListener {
        void showCategoryOrFinish();
    }

    /**
     * Set through the constructor; true makes the button read as the end of the flow instead of
     * Next.
     */
    private boolean fromInterestClick;
    private OnInterestActionListener listener;
    private ListView interestList;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Backs the adapter directly; row i is interests.get(i), and saving and re-checking both use
     * that index.
     */
    private final ArrayList<String> interests = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public InterestFragment() {
    }

    public InterestFragment(boolean fromInterestClick) {
        this.fromInterestClick = fromInterestClick;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInterestActionListener) {
            listener = (OnInterestActionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interest, container, false);
        interestList = (ListView) view.findViewById(R.id.interest_list);
        emptyText = (TextView) view.findViewById(R.id.interest_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.interest_progress);
        Button nextButton = (Button) view.findViewById(R.id.interest_next);
        // From an interest click the flow ends here, so the button says so.
        nextButton.setText(getString(fromInterestClick ? R.string.interest_done : R.string.interest_next));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, interests);
        interestList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        interestList.setAdapter(adapter);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInterests();
                if (listener != null) {
                    listener.showCategoryOrFinish();
                }
            }
        });
        loadInterests();
        return view;
    }

    private void loadInterests() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.no_internet_message));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // With a null body the request is a GET with no parameters.
        JsonObjectRequest request = new JsonObjectRequest(new BuggyFile().composeString(51), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A late reply after the fragment has left its activity is dropped, since
                        // getString and the views need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        try {
                            // This reply has no "error" field; the categories sit under "item",
                            // each with a tag_text, and a missing key lands in the catch.
                            JSONArray items = response.getJSONArray("item");
                            // Cleared before the refill so a reload does not list a category
                            // twice.
                            interests.clear();
                            for (int i = 0; i < items.length(); i++) {
                                interests.add(items.getJSONObject(i).getString("tag_text"));
                            }
                            adapter.notifyDataSetChanged();
                            // Runs after the adapter learns of the new rows, so the positions it
                            // checks exist.
                            checkSaved();
                            if (interests.isEmpty()) {
                                showMessage(getString(R.string.interest_none));
                            }
                        } catch (Exception e) {
                            // Shows the server's message if the reply has one, otherwise the
                            // no-interests text.
                            showMessage(response.optString("message", getString(R.string.interest_none)));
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

    /** Checks the interests saved before. */
    private void checkSaved() {
        String saved = PrefsHelper.getString(getActivity(), "user_interests", null);
        if (saved == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                // Matches by the category text, so a new order between loads still checks the
                // right rows; saved texts no longer listed are skipped.
                int position = interests.indexOf(array.getJSONObject(i).getString("tag_text"));
                if (position != -1) {
                    interestList.setItemChecked(position, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveInterests() {
        // With no rows loaded the saved pref is kept, so an offline or failed load does not wipe
        // earlier picks.
        if (interests.isEmpty()) {
            return;
        }
        JSONArray picked = new JSONArray();
        try {
            for (int i = 0; i < interests.size(); i++) {
                // Row i maps to interests.get(i); checking Music and Art saves
                // [{"tag_text":"Music"},{"tag_text":"Art"}], and nothing checked saves "[]".
                if (interestList.isItemChecked(i)) {
                    picked.put(new JSONObject().put("tag_text", interests.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefsHelper.putString(getActivity(), "user_interests", picked.toString());
    }

    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }
}
