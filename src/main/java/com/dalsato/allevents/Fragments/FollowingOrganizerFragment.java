/*
 * Lists the organizers a user follows, loading them a page at a time through a Volley POST, with a
 * follow toggle on each row. onCreate takes the user id and name from UserProfileFollowing's
 * static fields and builds an adapter over the shared organizers list. onCreateView binds the
 * views and, on first load, adds a loading footer and requests row "0". Each response goes through
 * parseOrganizers, which returns the old rows plus the new ones and marks rows with "featured" and
 * "verified" strings; getView reads these as "show the load-more area" and "show its spinner". The
 * load-more button requests the next page, and follow and unfollow update the row before
 * FollowTask runs.
 */
package com.dalsato.allevents.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.activities.UserProfileFollowing;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helper.ApiHelper;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.model.OrganizerObjNew;
import com.dalsato.allevents.organizer.OrganizerProfile;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingOrganizerFragment extends Fragment {

    @BindView(R.id.list_follow_org_listview)
    ListView mListView;
    @BindView(R.id.list_users_alt_txt)
    TextView noText;
    Unbinder unbinder;
    /**
     * Overwritten in onCreate and sent as user_id with every page request.
     */
    private String userId = "0";
    private String userName = "";

    private OrganizerAdapter adapter;

    private ArrayList<OrganizerObjNew> organizers;
    private View footerView;
    /**
     * Stays true until a response arrives, a failure hits an empty list, or load-more is tapped.
     * It decides whether onCreateView requests the first page and whether a response replaces the
     * list or only adds to it.
     */
    private boolean firstLoad = true;
    /**
     * Counts the organizers parsed across all pages. While it is zero, parseOrganizers treats the
     * page as the first one and does not merge it with the rows already held.
     */
    private int loadedCount = 0;
    /**
     * Sent as row by the load-more button and then incremented. The first page goes out as "0";
     * the first tap sends "1" and leaves 2 here. A failed later page steps it back, so the same
     * value is sent again on the next tap.
     */
    private int pageNumber = 1;
    /**
     * Set by loadOrganizers and stamped as the category of every parsed organizer.
     */
    private String headerTitle;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Cancels every request that loadOrganizers tagged with this fragment, so their
            // listeners do not run after the fragment is gone.
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = UserProfileFollowing.userId;
        userName = UserProfileFollowing.userName;

        // Keeps any existing list, so the adapter and the fragment go on sharing the same object.
        if (organizers == null) {
            organizers = new ArrayList<>();
        }
        // No stored email means no logged-in user, and in that case the adapter hides each row's
        // follow button.
        if (getUserEmail() != null) {
            adapter = new OrganizerAdapter(getActivity(), organizers, false);
        } else {
            adapter = new OrganizerAdapter(getActivity(), organizers, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_following_org, container, false);
        unbinder = ButterKnife.bind(this, view);

        mListView.setOnScrollListener(null);
        mListView.setAdapter(adapter);
        // Inflated with the list as parent only to get list layout params. It is added as a footer
        // just below and removed once a successful response arrives.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.item_loading_bacwhite, mListView, false);
        // Only the first creation asks the server. A view rebuilt later just restores the list or
        // empty-text visibility from the rows already held.
        if (firstLoad) {
            if (footerView != null) {
                mListView.addFooterView(footerView);
            }
            loadOrganizers("0");
        } else {
            if (organizers.size() > 0) {
                setViewVisible(noText, false);
                setViewVisible(mListView, true);
            } else {
                noText.setText(String.format(getString(R.string.str_org_not_following), userName));

                setViewVisible(noText, true);
                setViewVisible(mListView, false);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Intent profileIntent;
                    profileIntent = new Intent(getActivity(), OrganizerProfile.class);
                    // The click position indexes organizers directly. A click with no matching
                    // entry, such as one on the loading footer, throws and is caught below.
                    profileIntent.putExtra("organizer_id", organizers.get(position).getOrganizerId());
                    profileIntent.putExtra("organizer_name", organizers.get(position).getName());
                    startActivity(profileIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Called by a row's follow button, with isFollow true when that row is not yet followed.
        // Without a logged-in email nothing happens, and when offline only a toast is shown.
        adapter.setListener(new ApiHelper() {
            @Override
            public void onFollowClick(boolean isFollow, int position) {
                if (getUserEmail() != null) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (isFollow) {
                            followOrganizer(position);
                        } else {
                            unfollowOrganizer(position);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Switches only between GONE and VISIBLE; a view that is INVISIBLE is left as it is in either
     * direction.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (isVisible) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void unfollowOrganizer(final int position) {
        try {
            // Rows whose organizer id is "0" are skipped. The row is shown as unfollowed at once,
            // and since the FollowTask callbacks are empty, it stays unfollowed whatever the task
            // reports.
            if (getActivity() != null && !organizers.get(position).getOrganizerId().equals("0")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        organizers.get(position).setFollowing(false);
                        adapter.notifyDataSetChanged();
                    }
                });
                // The same FollowTask call as in followOrganizer, except that it passes 2 in place
                // of 1.
                new FollowTask(getActivity(), 2, getUserEmail(), "organizer", organizers.get(position).getOrganizerId(), new FollowCallback() {
                    @Override
                    public void onResult(boolean isFollowing) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void followOrganizer(final int position) {
        if (!organizers.get(position).getOrganizerId().equals("0")) {
            // The row is marked as followed before the request is sent, and a failed request
            // clears it again.
            final OrganizerObjNew organizer = organizers.get(position);
            organizer.setFollowing(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            new FollowTask(getActivity(), 1, getUserEmail(), "organizer", organizers.get(position).getOrganizerId(), new FollowCallback() {
                @Override
                public void onResult(boolean isFollowing) {
                    System.out.println("This is follow org compleate " + isFollowing);
                    if (!isFollowing) {
                        organizer.setFollowing(false);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onComplete() {
                }
            }).execute();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mListView and noText through the generated binding; a later network callback can
        // still arrive after this.
        unbinder.unbind();
    }

    /**
     * row is sent unchanged as the row parameter: "0" for the first page, then pageNumber. count
     * asks for 50 entries, and ae_token is added only when the session holds a token.
     */
    public void loadOrganizers(String row) {
        String url = new BuggyFile().composeString(29);
        headerTitle = "Following Organizers";

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("user_id", userId);
        postParam.put("count", "50");
        postParam.put("row", row);
        postParam.put("email", getUserEmail());
        if (getUserToken() != null) {
            postParam.put("ae_token", getUserToken());
        }

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                url,
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        ArrayList<OrganizerObjNew> fo_list = null;
                        JSONArray org_arr = null;
                        try {
                            // A response without a "data" array leaves org_arr null, so parsing is
                            // skipped and the branch for a null fo_list runs below.
                            org_arr = response.getJSONArray("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (org_arr != null) {
                                fo_list = parseOrganizers(org_arr, headerTitle);
                            }
                            if (fo_list != null) {
                                if (fo_list.size() > 0) {

                                    // After the first page, parseOrganizers returns the old rows
                                    // plus the new ones, so the list is cleared before adding.
                                    // With 20 rows held and 15 new, the merged 35 replace the 20
                                    // instead of giving 55.
                                    if (!firstLoad) {
                                        organizers.clear();
                                    }
                                    organizers.addAll(fo_list);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                    setViewVisible(noText, false);
                                    setViewVisible(mListView, true);
                                } else {
                                    //End is reached
                                    if (organizers.size() > 0) {
                                        // An empty parsed page clears the last row's marks so no
                                        // load-more area or spinner stays under it, and then the
                                        // empty message replaces the list.
                                        organizers.get(organizers.size() - 1).setFeatured("false");
                                        organizers.get(organizers.size() - 1).setVerified("false");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    noText.setText(String.format(getString(R.string.str_org_not_following), userName));
                                    setViewVisible(noText, true);
                                    setViewVisible(mListView, false);

                                }
                            } else {
                                if (organizers.size() > 0) {
                                    organizers.get(organizers.size() - 1).setFeatured("false");
                                    organizers.get(organizers.size() - 1).setVerified("false");

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                            // Falls back to the empty message whenever no rows are held, whichever
                            // branch ran above.
                            if (organizers.size() == 0) {
                                if (noText.getVisibility() == View.GONE) {
                                    noText.setVisibility(View.VISIBLE);
                                    noText.setText(String.format(getString(R.string.str_org_not_following), userName));
                                }
                                setViewVisible(mListView, false);
                            }
                            // The footer spinner covers only the first request; later pages show
                            // their spinner inside the last row.
                            if (mListView.getFooterViewsCount() > 0) {
                                mListView.removeFooterView(footerView);
                            }

                            firstLoad = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorObj) {
                // A failure is shown only when nothing is listed. A failure on a later page clears
                // the spinner mark and steps the page number back so that page can be asked again.
                if (organizers.size() == 0) {
                    // Cleared so that a rebuilt view shows the empty state instead of requesting
                    // the first page again. noText is null once the view has been unbound, hence
                    // the check.
                    firstLoad = false;
                    if (noText != null) {
                        noText.setVisibility(View.VISIBLE);
                        noText.setText(NetworkUtils.getErrorMessage(errorObj));
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    organizers.get(organizers.size() - 1).setVerified("false");
                    adapter.notifyDataSetChanged();
                    pageNumber--;
                }
            }
        });
        // The first timeout is 50000 ms, with up to 3 retries and a backoff multiplier of 1. Each
        // retry therefore doubles the timeout: 50000, 100000, 200000, then 400000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                1f));


        // The tag lets onDestroy cancel this request with cancelAll(this).
        myReq.setTag(this);
        RequestManager.getInstance((AppCompatActivity) getActivity()).addToRequestQueue(myReq);
    }

    /**
     * Gives each parsed organizer verified "false", and featured "true" only on the last entry, so
     * getView shows the load-more button under a page's last row. A page with fewer than 20
     * entries loses that mark because it counts as the final page. On a later page, the previous
     * last row loses its mark and the new rows are appended to a copy of the current list; an
     * empty later page clears both marks on the current last row. Example: a first page of 20 puts
     * the button under row 19, and a second page of 5 unmarks row 19 and returns 25 rows with no
     * button.
     */
    private ArrayList<OrganizerObjNew> parseOrganizers(JSONArray orgArray, String header) {
        ArrayList<OrganizerObjNew> mergedArrayList = new ArrayList<>();
        ArrayList<OrganizerObjNew> newArrayList = new ArrayList<>();

        if (orgArray == null) {
            organizers.get(organizers.size() - 1).setFeatured("false");
            organizers.get(organizers.size() - 1).setVerified("false");

            return null;
        }

        for (int i = 0; i < orgArray.length(); i++) {
            JSONObject org_obj;
            try {
                // A JSONException skips only that entry. The last-entry check uses the array
                // length, so if the final entry is skipped, no row of that page is marked.
                org_obj = orgArray.getJSONObject(i);

                OrganizerObjNew orgObj = new OrganizerObjNew(org_obj);
                orgObj.setCategory(header);
                orgObj.setVerified("false");
                if (i == orgArray.length() - 1) {
                    orgObj.setFeatured("true");
                } else {
                    orgObj.setFeatured("false");
                }

                newArrayList.add(orgObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (loadedCount != 0) {
            if (newArrayList.size() > 0) {
                organizers.get(organizers.size() - 1).setFeatured("false");
            }
            mergedArrayList.addAll(organizers);

            if (newArrayList.size() > 0) {
                if (newArrayList.size() < 20) {
                    newArrayList.get(newArrayList.size() - 1).setFeatured("false"); //last load is not full load
                }
                mergedArrayList.addAll(newArrayList);
            } else {
                //if newList size is 0 then no more organizer found
                mergedArrayList.get(mergedArrayList.size() - 1).setVerified("false");
                mergedArrayList.get(mergedArrayList.size() - 1).setFeatured("false");
            }

        } else {
            // 1st load
            if (newArrayList.size() < 20 && newArrayList.size() > 0) {
                newArrayList.get(newArrayList.size() - 1).setFeatured("false");//last load is not full load
            }
            mergedArrayList.addAll(newArrayList);
        }

        // Adds only the new entries, not the size of the merged list.
        loadedCount += newArrayList.size();

        return mergedArrayList;
    }

    /**
     * Returns null when no user is logged in; the adapter choice and the follow handling test for
     * that.
     */
    private String getUserEmail() {
        return LoginSession.getInstance(getActivity()).getEmail();
    }

    private String getUserToken() {
        return LoginSession.getInstance(getActivity()).getToken();
    }

    /**
     * Reads its rows from the same list object the fragment fills, so calling notifyDataSetChanged
     * after a change to organizers redraws them. Item ids are simply the positions.
     */
    private class OrganizerAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private Context context;
        private ArrayList<OrganizerObjNew> organizers;
        private boolean hideFollowButton;
        private ApiHelper listener = null;

        public OrganizerAdapter(Context context, ArrayList<OrganizerObjNew> organizers, boolean hideFollowButton) {
            this.context = context;
            this.organizers = organizers;
            this.hideFollowButton = hideFollowButton;
            this.inflater = LayoutInflater.from(context);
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            final OrganizerObjNew organizer = organizers.get(position);
            viewHolder holder;

            // Reuses the recycled row's holder from its tag, so the settings below must cover both
            // states to avoid leftovers from another position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_user_following_org, null);
                holder = new viewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }


            //Set view holder data


            try {
                if (holder.mHeader.getVisibility() == View.VISIBLE) {
                    holder.mHeader.setVisibility(View.GONE);
                }

                // featured "true" shows the end area with the load-more button. If verified is
                // also "true", the button is swapped for the spinner, as happens after a tap until
                // the page arrives or fails.
                if (organizer.getFeatured().equals("true")) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.end_lay.setVisibility(View.VISIBLE);
                    holder.prog_lay.setVisibility(View.GONE);
                    holder.btn_lay.setVisibility(View.VISIBLE);
                    if (organizer.getVerified().equals("true")) {
                        holder.btn_lay.setVisibility(View.GONE);
                        holder.prog_lay.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.divider.setVisibility(View.GONE);
                    holder.end_lay.setVisibility(View.GONE);
                }

                holder.title.setText(organizer.getName());
                // Cancels any pending load into this recycled image view so that an image meant
                // for the row's previous position cannot land here.
                Picasso.with(context).cancelRequest(holder.thumb);
                if (organizer.getThumbUrl() != null) {
                    if (!organizer.getThumbUrl().isEmpty()) {

                        Picasso.with(context).load(organizer.getThumbUrl())
                                .placeholder(R.drawable.placeholder_gray)
                                .fit()
                                .centerCrop()
                                .into(holder.thumb);

                    } else {
                        holder.thumb.setImageResource(R.drawable.placeholder_gray);
                    }
                } else {
                    holder.thumb.setImageResource(R.drawable.placeholder_gray);
                }


                if (organizer.isFollowing()) {
                    holder.tv_follow_org.setText("Following");
                    holder.tv_follow_org.setBackgroundResource(R.drawable.rounded_border_following);
                    holder.tv_follow_org.setTextColor(ContextCompat.getColor(context, R.color.gray1));
                } else {
                    holder.tv_follow_org.setText("Follow");
                    holder.tv_follow_org.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.tv_follow_org.setBackgroundResource(R.drawable.rounded_border_follow);
                }

                holder.followers.setText(String.format(context.getString(R.string.str_org_folowers), organizer.getFollowersCount()));

                // The load-more click handler below finds its holder through this tag.
                holder.load_more_fo_btn.setTag(holder);

                //hide the follow button when no user is logged in
                if (hideFollowButton) {
                    holder.tv_follow_org.setVisibility(View.GONE);
                } else {
                    holder.tv_follow_org.setVisibility(View.VISIBLE);
                }
                if (organizer.getAbout() != null) {
                    holder.txt_about_org.setText(organizer.getAbout());
                    holder.txt_about_org.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_about_org.setVisibility(View.GONE);
                }


                // Passes the opposite of the current state: true asks to follow, false asks to
                // unfollow.
                holder.tv_follow_org.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (organizer.isFollowing()) {
                            if (listener != null) {
                                listener.onFollowClick(false, position);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFollowClick(true, position);
                            }
                        }
                    }
                });

                // Setting verified "true" keeps the spinner if the row is redrawn, and clearing
                // firstLoad makes the response replace the list with the merged one. The request
                // carries the current pageNumber, which is incremented only after the call.
                holder.load_more_fo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        organizer.setVerified("true");

                        firstLoad = false;
                        viewHolder holder = (viewHolder) view.getTag();
                        holder.btn_lay.setVisibility(View.GONE);
                        holder.prog_lay.setVisibility(View.VISIBLE);
                        loadOrganizers("" + pageNumber);
                        pageNumber++;

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }


        public void setListener(ApiHelper listener) {
            this.listener = listener;
        }
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, through
     * FollowingOrganizerFragment$viewHolder_ViewBinding.
     */
    class viewHolder {

        @BindView(R.id.lius_txt_title)
        TextView title;

        @BindView(R.id.lius_txt_about)
        TextView txt_about_org;
        @BindView(R.id.tv_row_org_follow)
        TextView tv_follow_org;
        @BindView(R.id.lius_txt_followers)
        TextView followers;
        @BindView(R.id.lius_iv_thumb)
        ImageView thumb;
        @BindView(R.id.seprator_org)
        TextView mHeader;

        @BindView(R.id.lius_end_btn_lay)
        LinearLayout btn_lay;
        @BindView(R.id.uspv_lay_progress)
        LinearLayout prog_lay;
        @BindView(R.id.load_more_fo_btn)
        Button load_more_fo_btn;
        @BindView(R.id.end_lay)
        FrameLayout end_lay;
        @BindView(R.id.eri_lay_divider)
        View divider;

        viewHolder(View view) {
            ButterKnife.bind(this, view);
            return;
        }

    }
}
