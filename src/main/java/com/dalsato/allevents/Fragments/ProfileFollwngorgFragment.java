/*
 * Shows a paged list of the organizers a profile's user follows, fetched by POST in batches of
 * twenty, with a follow chip on each row. onCreate builds one adapter over the shared organizers
 * list, and onCreateView binds the views and, on the first visit, requests the batch at row "0".
 * Each response passes through parseOrganizers, which flags the last row of a full batch so the
 * adapter draws a load-more button there. Tapping that button marks the row busy and requests the
 * next page. A chip tap calls back into the fragment, which changes the row first and then runs a
 * FollowTask.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helper.ApiHelper;
import com.dalsato.allevents.helper.NonScrollListView;
import com.dalsato.allevents.model.OrganizerObjNew;
import com.dalsato.allevents.organizer.OrganizerProfile;
import com.dalsato.allevents.user.ProfileActivityNew;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFollwngorgFragment extends Fragment {

    @BindView(R.id.list_users_listview)
    NonScrollListView mListView;
    @BindView(R.id.list_users_alt_txt)
    TextView noText;
    Unbinder unbinder;

    /**
     * True until the first response is handled. While it is true, onCreateView adds the loading
     * footer and requests the first batch again.
     */
    private boolean firstPage = true;
    private String sectionTitle;

    private ArrayList<OrganizerObjNew> organizers;
    private OrganizerAdapter adapter;

    private View loadingView;

    private String userId = "0";
    private String userName = "";

    /**
     * The next value sent as row when load-more is pressed. It starts at 1 because the first
     * request sends "0". It rises after each load-more request and falls again when that request
     * fails.
     */
    private int page = 1;
    /**
     * Counts the rows parsed so far. Zero marks the first batch, for which parseOrganizers returns
     * only the new rows instead of old rows plus new ones.
     */
    private int loadedCount = 0;

    public static ProfileFollwngorgFragment newInstance() {
        return new ProfileFollwngorgFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Requests are tagged with this fragment in loadOrganizers, so this drops any that are
            // still queued or running. Volley then does not deliver their responses.
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user whose organizers are listed comes from static fields of ProfileActivityNew, so
        // that activity must set them before this fragment is created.
        userId = ProfileActivityNew.userId;
        userName = ProfileActivityNew.userName;

        // The list and the adapter live for the fragment's whole life, so rows survive when the
        // view is destroyed and rebuilt.
        if (organizers == null) {
            organizers = new ArrayList<>();
        }
        // With a logged-in email, the chip is shown on each row. Without one, the third argument
        // true makes the adapter hide it.
        if (getUserEmail() != null)
            adapter = new OrganizerAdapter(getActivity(), organizers, false);
        else
            adapter = new OrganizerAdapter(getActivity(), organizers, true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_attended_profile_events, container, false);

        unbinder = ButterKnife.bind(this, view);

        mListView.setOnScrollListener(null);
        mListView.setAdapter(adapter);

        // The footer spinner is inflated for each view. It is attached only before the first batch
        // and removed once that response arrives.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.item_loading, mListView, false);

        // After the first response, a rebuilt view does not reload. It only shows the list or the
        // empty message, based on the rows already held.
        if (firstPage) {
            if (loadingView != null) {
                mListView.addFooterView(loadingView);
            }
            loadOrganizers("0");
        } else {
            if (organizers.size() > 0) {
                if (noText != null) {
                    setViewVisible(noText, false);
                }
                setViewVisible(mListView, true);
            } else {
                if (noText != null) {
                    noText.setText(String.format(getString(R.string.str_org_not_following), userName));
                    setViewVisible(noText, true);
                }
                setViewVisible(mListView, false);
            }
        }

        // Opens the tapped organizer's profile with its id and name. Any failure is caught and
        // only logged.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(getActivity(), OrganizerProfile.class);
                    intent.putExtra("organizer_id", organizers.get(position).getOrganizerId());
                    intent.putExtra("organizer_name", organizers.get(position).getName());


                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The adapter passes true when the row is not yet followed, so true leads to
        // followOrganizer and false to unfollowOrganizer. Taps do nothing without a logged-in
        // email and show a toast when offline.
        adapter.setListener(new ApiHelper() {
            @Override
            public void onFollowClick(boolean unFollow, int position) {
                if (getUserEmail() != null) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (unFollow) {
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
     * Switches only between VISIBLE and GONE. A view that is INVISIBLE stays INVISIBLE in both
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

    /**
     * Rows whose organizer id is "0" are skipped. Otherwise the row is shown as not followed at
     * once, and then the task runs with 2 where follow passes 1. Its callbacks are empty, so the
     * result never changes the row.
     */
    private void unfollowOrganizer(final int position) {
        try {

            if (getActivity() != null && !organizers.get(position).getOrganizerId().equals("0")) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        organizers.get(position).setFollowing(false);
                        adapter.notifyDataSetChanged();
                    }
                });

                new FollowTask(getActivity(), 2, getUserEmail(),
                        "organizer",
                        organizers.get(position).getOrganizerId(), new FollowCallback() {
                    @Override
                    public void onResult(boolean isFollowed) {
                    }

                    @Override
                    public void onComplete() {

                    }
                }).execute();
            }

        } catch (Exception e) {
            // Any exception here, such as a position outside the list, is only logged.
            e.printStackTrace();
        }
    }

    private void followOrganizer(final int position) {
        // Same as unfollow: id "0" is skipped and the row is marked followed before the request.
        // A failed request clears the mark again.
        if (!organizers.get(position).getOrganizerId().equals("0")) {
            // The revert below works on this captured object, not on a position looked up later.
            final OrganizerObjNew organizer = organizers.get(position);
            organizer.setFollowing(true);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

            new FollowTask(getActivity(), 1, getUserEmail(), "organizer",
                    organizers.get(position).getOrganizerId(), new FollowCallback() {
                @Override
                public void onResult(boolean isFollowed) {
                    System.out.println("This is follow org compleate " + isFollowed);
                    if (!isFollowed) {
                        organizer.setFollowing(false);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onComplete() {
                    System.out.println("This is follow org");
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
        // Clears the view fields bound in onCreateView. The same Unbinder must not be used twice.
        unbinder.unbind();
    }

    /**
     * Posts one page request. The argument goes out as row: "0" for the first batch, then the page
     * number. count stays fixed at 20, which matches the full-batch test in parseOrganizers. email
     * and ae_token are added only when the session has them.
     */
    public void loadOrganizers(final String count) {
        String request = new BuggyFile().composeString(29);

        sectionTitle = "Following Organizers";

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("count", "20");
        params.put("row", count);
        if (getUserEmail() != null)
            params.put("email", getUserEmail());
        if (getAeToken() != null)
            params.put("ae_token", getAeToken());

        final JsonObjectRequest req = new JsonObjectRequest
                (Request.Method.POST, request, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject object) {
                                JSONArray events = null;

                                try {
                                    // A missing or non-array data field leaves events null. That
                                    // leads to the branch below that only updates the last row.
                                    events = object.getJSONArray("data");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {

                                    final ArrayList<OrganizerObjNew> list = (events != null)
                                            ? parseOrganizers(events, sectionTitle) : null;

                                    if (list != null) {
                                        if (list.size() > 0) {
                                            // After the first batch, parseOrganizers returns the
                                            // old rows plus the new ones, so the list is emptied
                                            // before refilling; without this, held rows would
                                            // appear twice. Example: with 20 held and 5 arriving,
                                            // list holds 25 and organizers ends with 25.
                                            if (!firstPage) organizers.clear();
                                            organizers.addAll(list);

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });

                                            if (noText != null) {
                                                if (noText.getVisibility() == View.VISIBLE) {
                                                    setViewVisible(noText, false);
                                                }
                                            }
                                            setViewVisible(mListView, true);
                                        } else {
                                            // An empty result, such as a first batch with no rows,
                                            // shows the empty-state text with the user's name in
                                            // place of the list.
                                            if (organizers.size() > 0) {
                                                // Clearing both flags on the tail hides its end
                                                // layout, so no load-more button or spinner remains.
                                                organizers.get(organizers.size() - 1).setFeatured("false");
                                                organizers.get(organizers.size() - 1).setVerified("false");
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }

                                            if (noText != null) {
                                                noText.setText(String.format(getString(R.string.str_org_not_following), userName));
                                                setViewVisible(noText, true);
                                            }
                                            setViewVisible(mListView, false);
                                        }
                                    } else {
                                        // Without usable data, the tail row loses its button and
                                        // spinner, so no further page can be requested from it.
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

                                    // This final check follows every branch above: with nothing
                                    // held, the empty message shows and the list hides.
                                    if (organizers.size() == 0) {
                                        if (noText != null) {
                                            if (noText.getVisibility() == View.GONE) {
                                                noText.setVisibility(View.VISIBLE);
                                                noText.setText(String.format(getString(R.string.str_org_not_following), userName));
                                            }
                                        }

                                        setViewVisible(mListView, false);
                                    }

                                    // The loading footer is attached only for the first batch, so
                                    // this removes it after that response.
                                    if (mListView.getFooterViewsCount() > 0) {
                                        mListView.removeFooterView(loadingView);
                                    }

                                    // This is reached only after a response is handled without an
                                    // exception. Until then, a rebuilt view requests the first
                                    // batch again.
                                    firstPage = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only show a message while nothing is listed. Once rows are
                        // shown, a failed load restores the tail's load-more button and page.
                        if (organizers.size() == 0) {
                            // Marking the first page done makes a rebuilt view show the empty
                            // state instead of requesting again.
                            firstPage = false;
                            if (noText != null) {
                                noText.setVisibility(View.VISIBLE);
                            }
                            if (noText != null) {
                                noText.setText(NetworkUtils.getErrorMessage(error));
                            }
                            if (mListView != null) {
                                mListView.setVisibility(View.GONE);
                            }
                        } else {
                            organizers.get(organizers.size() - 1).setVerified("false");
                            adapter.notifyDataSetChanged();
                            page--;
                        }
                    }
                });

        // Each attempt waits up to 50 seconds, with at most 3 retries and the default backoff
        // multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel this request.
        req.setTag(this);

        RequestManager.getInstance((AppCompatActivity) getActivity()).addToRequestQueue(req);
    }

    /**
     * Builds rows from the array and sets the two flags the adapter reads. featured marks the row
     * that carries the end layout, and verified marks that its next page is loading. Each new row
     * starts unverified, and only the last row of a batch starts featured.
     */
    private  ArrayList<OrganizerObjNew> parseOrganizers (final JSONArray events, String categoryTitle) {
        ArrayList<OrganizerObjNew> filteredArray = new ArrayList<>();
        ArrayList<OrganizerObjNew> organizerArray = new ArrayList<>();

        if (events == null) {
            organizers.get(organizers.size() - 1).setFeatured("false");
            organizers.get(organizers.size() - 1).setVerified("false");
            return null;
        }

        for (int i = 0; i < events.length(); i++) {
            try {
                OrganizerObjNew eventObj =
                        new OrganizerObjNew(events.getJSONObject(i));
                eventObj.setCategory(categoryTitle);
                eventObj.setVerified("false");

               if (i == events.length() - 1) {
                    eventObj.setFeatured("true");
                } else {
                    eventObj.setFeatured("false");
                }

                organizerArray.add(eventObj);
            } catch (JSONException e) {
                // An entry that fails to parse is skipped, so a batch can come back shorter than
                // the server sent it. Example: 20 entries with one bad one give 19 rows, and the
                // button is hidden.
                e.printStackTrace();
            }
        }

        // For the first batch, fewer than 20 rows counts as the last page, so its tail loses the
        // button. Example: 20 rows keep row 19 featured and show load-more, while 7 rows show
        // none.
        if (loadedCount == 0) {
            if (organizerArray.size() < 20 && organizerArray.size() > 0) {
                organizerArray.get(organizerArray.size() - 1).setFeatured("false");
            }
            filteredArray.addAll(organizerArray);
        } else {
            // For later batches, the old tail gives up the button so only the newest tail can
            // carry it. The result is the held rows followed by the new ones.
            if (organizerArray.size() > 0) {
                organizers.get(organizers.size() - 1).setFeatured("false");
            }
            filteredArray.addAll(organizers);

            if (organizerArray.size() > 0) {
                if (organizerArray.size() < 20) {
                    organizerArray.get(organizerArray.size() - 1).setFeatured("false");
                }

                filteredArray.addAll(organizerArray);

            } else {
                // An empty later batch ends paging: the held tail loses both the spinner and the
                // button.
                filteredArray.get(filteredArray.size() - 1).setVerified("false");
                filteredArray.get(filteredArray.size() - 1).setFeatured("false");
            }
        }

        // Counts parsed rows only. Once any row has arrived, every later call takes the merge
        // branch.
        loadedCount += organizerArray.size();

        return filteredArray;

    }

    /**
     * Holds the views of one list row. It is made once for each inflated row and kept as that
     * row's tag for reuse.
     */
    class viewHolder {
        @BindView(R.id.lius_txt_title)
        TextView title;
        @BindView(R.id.lius_txt_about)
        TextView txt_about_org;
        @BindView(R.id.tv_row_org_follow)
        TextView tv_follow_org;
        @BindView(R.id.lius_iv_thumb)
        ImageView thumb;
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
        @BindView(R.id.lius_txt_followers)
        TextView followers;
        @BindView(R.id.seprator_org)
        TextView mHeader;
        viewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Renders the fragment's organizers list through the same list object, so changes made by the
     * fragment show after notifyDataSetChanged.
     */
    private class OrganizerAdapter extends BaseAdapter {
        private Context context;
        private final LayoutInflater inflater;
        private ArrayList<OrganizerObjNew> items;
        /**
         * When true, the follow chip is hidden on every row.
         */
        private boolean showFollowButton;

        private ApiHelper listener = null;

        public OrganizerAdapter(Context context, ArrayList<OrganizerObjNew> items, boolean showFollowButton) {
            this.context = context;
            this.items = items;
            this.showFollowButton = showFollowButton;
            inflater = LayoutInflater.from(context);
        }

        public void setListener(ApiHelper listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are replaced.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final OrganizerObjNew organizer = items.get(position);
            viewHolder holder;

            // New rows get a holder stored in their tag, and recycled rows reuse it. Every field
            // below must therefore be set on each call, so no state is left from the previous
            // organizer.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_user_following_org, null);

                holder = new viewHolder(view);

                view.setTag(holder);
            } else {

                holder = (viewHolder) view.getTag();
            }

            try {

                // Only the first row shows the section header.
                if (position == 0) {
                    if (holder.mHeader.getVisibility() == View.GONE) {
                        holder.mHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.mHeader.getVisibility() == View.VISIBLE) {
                        holder.mHeader.setVisibility(View.GONE);
                    }
                }


                // Featured rows show the divider and the end layout, and when also verified the
                // spinner replaces the load-more button. Example: after a tap, the tail is
                // featured and verified, so the spinner shows until the next response moves or
                // clears the flags.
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

                // Cancels any image load still aimed at this recycled ImageView, so a previous
                // organizer's picture cannot land on it.
                Picasso.with(context).cancelRequest(holder.thumb);
                if (organizer.getThumbUrl() != null) {
                    if (!organizer.getThumbUrl().isEmpty()) {
                        Picasso
                                .with(context)
                                .load(organizer.getThumbUrl())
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

                // The chip's text and colours follow the organizer's following flag, which follow
                // and unfollow change before their requests run.
                if (organizer.isFollowing()) {
                    holder.tv_follow_org.setText("Following");
                    holder.tv_follow_org.setBackgroundResource(R.drawable.rounded_border_following);
                    holder.tv_follow_org.setTextColor(ContextCompat.getColor(context, R.color.gray1));
                } else {
                    holder.tv_follow_org.setText("Follow");
                    holder.tv_follow_org.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.tv_follow_org.setBackgroundResource(R.drawable.rounded_border_follow);
                }

                holder.followers.setText(String.format(context.getString(R.string.str_org_folowers),organizer.getFollowersCount()));

                // The holder travels on the button so its click handler can reach this row's
                // button and spinner.
                holder.load_more_fo_btn.setTag(holder);

                if (showFollowButton) {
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

                // Marks this row as loading, swaps the button for the spinner, then requests the
                // page before increasing it. Example: the first tap sends row "1" and leaves page
                // at 2, and a failure puts page back to 1. Setting firstPage false makes the
                // response replace the list with the merged result.
                holder.load_more_fo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        organizer.setVerified("true");
                        firstPage = false;
                        viewHolder holder = (viewHolder) view.getTag();
                        holder.btn_lay.setVisibility(View.GONE);
                        holder.prog_lay.setVisibility(View.VISIBLE);
                        loadOrganizers(String.valueOf(page));
                        page++;
                    }
                });

            } catch (Exception e) {
                // A failure while filling the row is only logged, and the view is returned as
                // filled so far.
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Null when no user is logged in. Callers use this to hide the chip, ignore taps and leave out
     * the email parameter.
     */
    private String getUserEmail() {
        return LoginSession.getInstance(getActivity()).getEmail();
    }

    private String getAeToken() {
        return LoginSession.getInstance(getActivity()).getAeToken();
    }
}
