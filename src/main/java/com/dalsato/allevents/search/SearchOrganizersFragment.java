/*
 * Runs a one-shot organizer search and lists each match with its name, follower count, optional
 * about text and thumbnail. performSearch cancels tagged requests still in flight, clears the
 * list, shows the loading footer and posts the query as "term". The response handler turns each
 * result into a string map and appends it to the organizers list. The inner adapter reads that
 * list directly, so both share it. There is no paging: scrolling only hides the keyboard. Tapping
 * a row opens the organizer profile with its id and name. The host activity must be an
 * AllSearchPager, because the code casts to it.
 */
package com.dalsato.allevents.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.organizer.OrganizerProfile;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOrganizersFragment extends Fragment {
    Unbinder unbinder;

    @BindView(R.id.list_users_alt_txt)
    TextView altTv;
    @BindView(R.id.list_users_listview)
    ListView mListview;

    private View footerView;
    /**
     * Each map holds "organizer_id", "name", "thumb_url", "followers_count", "url", and "about"
     * only when it is present and non-empty. The adapter reads this field, so it is changed in
     * place and followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> organizers;

    private SearchOrganizersAdapter adapter;
    private final String requestTag = "searchOrganizers";
    /**
     * Saved and restored with the instance state. It is cleared on a request error and by
     * clearSearch.
     */
    public String currentQuery = "";
    private String logTag = AppLog.tagFor(SearchOrganizersFragment.class);

    public SearchOrganizersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_searchusers, container, false);
        unbinder = ButterKnife.bind(this,rootView);
        // The divider height is in pixels.
        mListview.setDividerHeight(2);
        footerView = View.inflate(getActivity(),
                R.layout.item_loading, null);
        // The footer is added before the first setAdapter call, as older ListView versions
        // require.
        mListview.addFooterView(footerView);
        organizers = new ArrayList<HashMap<String, String>>();
        adapter = new SearchOrganizersAdapter(getActivity());
        mListview.setAdapter(adapter);

        mListview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions at or past organizers.size() belong to the footer and are ignored.
                    if (position >= 0 && position < organizers.size()) {
                        HashMap<String, String> organizer = organizers.get(position);
                        Intent intent = new Intent(getActivity(), OrganizerProfile.class);
                        intent.putExtra("organizer_id", organizer.get("organizer_id"));
                        intent.putExtra("organizer_name", organizer.get("name"));
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                ((AllSearchPager) getActivity()).hideKeyboard();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        if (savedInstanceState != null && savedInstanceState.containsKey("currentQuery")) {
            currentQuery = savedInstanceState.getString("currentQuery");
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentQuery", currentQuery);
    }

    public void loadOrganizers(final String query) {
        try {
            if (getActivity() != null) {
                ((AllSearchPager) getActivity()).trackSearch("organizer");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BuggyFile buggyFile = new BuggyFile();
        // The endpoint comes from composeString(59) and is used as returned.
        String searchOrganizersURl = buggyFile.composeString(59);
        HashMap<String, String> params = new HashMap<String, String>();
        // The request body is a JSON object with a single "term" key holding the query.
        params.put("term", query);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                searchOrganizersURl, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray data = response.getJSONArray("data");
                            // The footer is removed only after "data" is found as an array.
                            removeFooter();
                            // Any missing required key makes getString throw, which ends the loop.
                            // Entries added before that point stay in the list.
                            for (int x = 0; x < data.length(); x++) {
                                JSONObject organizer = data.getJSONObject(x);
                                HashMap<String, String> tmpOrganizer = new HashMap<String, String>();
                                tmpOrganizer.put("organizer_id", organizer.getString("organizer_id"));
                                tmpOrganizer.put("name", organizer.getString("name"));
                                tmpOrganizer.put("thumb_url", organizer.getString("thumb_url"));
                                // isNull is true for a missing key or JSON null, so "about" is
                                // stored only for real non-empty text. The adapter hides the about
                                // view when the key is absent.
                                if (!organizer.isNull("about") && !organizer.opt("about").toString().isEmpty()) {
                                    tmpOrganizer.put("about", organizer.getString("about"));
                                }
                                tmpOrganizer.put("followers_count", organizer.getString("followers_count"));
                                tmpOrganizer.put("url", organizer.getString("url"));
                                organizers.add(tmpOrganizer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after parsing, even if parsing stopped early, so an empty or
                        // unreadable reply shows the no-results text.
                        if (organizers.size() == 0) {
                            altTv.setText("No organizers found for \"" + query + "\".");
                            altTv.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();

                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.d(logTag, "volley error");
                        currentQuery = "";
                        try {
                            removeFooter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        altTv.setText(NetworkUtils.getErrorMessage(error));
                        altTv.setVisibility(View.VISIBLE);
                    }

                }

        );

        jsObjRequest.setTag((Object) requestTag);
        // Same policy as the events search: 50 seconds per attempt, up to 3 retries, and no
        // timeout growth between them.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                3,
                (float) 1.0));
        if (getActivity() != null) {
            RequestManager.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        }


    }

    /**
     * Earlier requests are cancelled first, and the list is cleared before the new request is
     * sent, so stale results are never mixed with new ones.
     */
    public void performSearch(String query) {
        AppLog.d(logTag, "perform organizer search with query =" + query);
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(requestTag);
        currentQuery = query;
        addFooter();
        altTv.setVisibility(View.GONE);
        organizers.clear();
        adapter.notifyDataSetChanged();
        loadOrganizers(query);
    }

    /**
     * Cancels any in-flight search so a late response cannot fill the list again after it has been
     * cleared.
     */
    public void clearSearch() {
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(requestTag);
        removeFooter();
        currentQuery = "";
        organizers.clear();
        adapter.notifyDataSetChanged();
        altTv.setText("Search Organizers");
        altTv.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is detached and set again so the list re-wraps it around the changed footer. The
     * count check keeps only one footer in place.
     */
    public void addFooter() {
        try {
            if (mListview.getFooterViewsCount() == 0) {
                mListview.setAdapter(null);
                mListview.addFooterView(footerView);
                mListview.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFooter() {
        try {
            if (mListview.getFooterViewsCount() > 0) {
                mListview.setAdapter(null);
                mListview.removeFooterView(footerView);
                mListview.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the outer organizers list directly. Item ids are just row positions.
     */
    public class SearchOrganizersAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public SearchOrganizersAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return organizers.size();
        }

        @Override
        public Object getItem(int position) {
            return organizers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps its viewHolder in the view tag, so the views are looked up only
            // once when the row is first inflated.
            HashMap<String, String> organizer = organizers.get(position);
            viewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_row_org_view_card, null);
                holder = new viewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }

            try {
                String followers = organizer.get("followers_count");
                // Example: "0" hides the count, "1" shows "1 Follower", and "12" shows "12
                // Followers".
                switch (followers) {
                    case "0":
                        holder.mFollowersCount.setVisibility(View.GONE);
                        break;
                    case "1":
                        holder.mFollowersCount.setText(followers + " Follower");
                        holder.mFollowersCount.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.mFollowersCount.setText(followers + " Followers");
                        holder.mFollowersCount.setVisibility(View.VISIBLE);
                        break;
                }
                if (organizer.get("about") != null) {
                    holder.about.setText(organizer.get("about"));
                    holder.about.setVisibility(View.VISIBLE);
                } else {
                    holder.about.setVisibility(View.GONE);
                }
                holder.mName.setText(organizer.get("name"));
                if (organizer.get("thumb_url") != null) {
                    if (!organizer.get("thumb_url").isEmpty()){
                        Picasso.with(getActivity()).load(organizer.get("thumb_url")).fit().centerCrop()
                                .placeholder(R.drawable.placeholder_gray)
                                .error(R.drawable.placeholder_gray)
                                .into(holder.mThumb);
                    }else {
                        // For an empty URL, any pending image load on this recycled view is
                        // cancelled so it cannot later overwrite the placeholder.
                        Picasso.with(getActivity()).cancelRequest(holder.mThumb);
                        holder.mThumb.setImageResource(R.drawable.placeholder_gray);
                    }

                } else {
                    // A missing URL sets the placeholder without cancelling an earlier load.
                    holder.mThumb.setImageResource(R.drawable.placeholder_gray);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * The holder is bound once, when its row is inflated.
         */
        class viewHolder {
            @BindView(R.id.lius_txt_title) TextView mName;
            @BindView(R.id.lius_iv_thumb) ImageView mThumb;
            @BindView(R.id.lius_txt_followers)TextView mFollowersCount;
            @BindView(R.id.lius_txt_about)TextView about;

            viewHolder(View view) {
                ButterKnife.bind(this,view);
            }

        }

    }
}
