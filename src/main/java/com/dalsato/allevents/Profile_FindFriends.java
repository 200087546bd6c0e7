/*
 * Lists the user's Facebook friends fifty per page and lets the user follow each one or all of
 * them. onCreate checks the network and the Facebook user_friends permission before loadFriends
 * posts page 0. The scroll listener asks for the next page when the list end shows, and
 * parseFriends turns each JSON entry into a string map appended to the friends list that
 * FriendListAdapter reads. Follow changes are written into those maps first and sent afterwards,
 * by FollowTask per row or followAll for everyone, and put back if the request fails. Requests are
 * tagged with the activity and cancelled in onDestroy.
 */
package com.dalsato.allevents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.myWallet.MyWalletActivity;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_FindFriends extends AppCompatActivity {
    @BindView(R.id.fflist_txt_noevents) TextView noText;
    @BindView(R.id.fflist_btn_appinvite) Button appInvite;
    @BindView(R.id.fflist_btn_followall) Button mFollowAll;
    @BindView(R.id.fflist_txt_friendscount) TextView mFriendsCount;
    @BindView(R.id.fflist_lay_followall) RelativeLayout mFollowLay;
    @BindView(R.id.fflist_list) ListView mListview;
    /**
     * One string map per friend row; the adapter keeps this same list object, so appending here
     * and calling notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<HashMap<String, String>> friends;
    /**
     * Progress row at the bottom of the list, removed once a page comes back empty or unusable,
     * which also marks the end of loading.
     */
    private View loadingFooter;
    private String noFriendsMessage;
    /**
     * Index of the next page to request; it starts at 0 and advances only after a page with at
     * least one friend.
     */
    private int page = 0;
    private FriendListAdapter adapter;
    /**
     * isFollowing values saved by the last Follow All click, in row order, so undoFollowAll can
     * restore them by index; rows are only ever appended, so indexes stay aligned.
     */
    private ArrayList<String> followAllPrevious;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);
        ButterKnife.bind(this);
        setupToolbar();

        Typeface tFBold = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Semibold.otf");
        Typeface tFReg = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.otf");

        friends = new ArrayList<HashMap<String, String>>();
        adapter = new FriendListAdapter(this, friends);

        // The footer is added before setAdapter, as older ListView versions accepted footers only
        // before an adapter was set.
        loadingFooter = getLayoutInflater().inflate(R.layout.item_loading, mListview, false);
        mListview.addFooterView(loadingFooter);
        mListview.setAdapter(adapter);

        appInvite.setText(R.string.appinvite);
        noText.setTypeface(tFReg);
        appInvite.setTypeface(tFBold);
        mFriendsCount.setTypeface(tFReg);
        mFollowAll.setTypeface(tFReg);
        mFollowAll.setText("Follow All");
        noFriendsMessage = "Oops! Seems none of your facebook friends have a profile on Meetwave. Share the app and invite your friends.";

        // The Follow All bar, empty message and invite button start hidden; the first page
        // response decides which of them to show.
        mFollowLay.setVisibility(View.GONE);
        if (noText.getVisibility() == View.VISIBLE) {
            noText.setVisibility(View.GONE);
        }
        if (appInvite.getVisibility() == View.VISIBLE) {
            appInvite.setVisibility(View.GONE);
        }

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound excludes the footer, whose position equals friends.size(); with 50
                // friends, a tap on position 50 does nothing.
                if (position >= 0 && position < friends.size()) {
                    // Opens the friend's profile with user_id, name and avatar from the row map; a
                    // key missing from the map gives a null extra.
                    Intent intent = new Intent(Profile_FindFriends.this, ProfileActivityNew.class);
                    intent.putExtra("user_id", friends.get(position).get("user_id"));
                    intent.putExtra("user_name", friends.get(position).get("name"));
                    intent.putExtra("user_thumb", friends.get(position).get("avatar"));
                    try {
                        // The tapped row's thumbnail is the shared element, matched in the next
                        // screen by the transition name string; any exception while building or
                        // starting the animated launch falls back to a plain start.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Profile_FindFriends.this, view.findViewById(R.id.lius_iv_thumb),
                                getString(R.string.transition_attendees_to_user));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        startActivity(intent);
                    }
                }
            }
        });
        appInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The invite button, shown only when no friends were found, opens the wallet
                // screen.
                Intent intent = new Intent(getApplicationContext(), MyWalletActivity.class);
                startActivity(intent);
            }
        });
        mFollowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows are marked as followed before the request is sent, so the list updates
                // at once. If the request fails, followAll restores the previous states.
                followAllPrevious = new ArrayList<String>();
                for (int i = 0; i < friends.size(); i++) {
                    followAllPrevious.add(friends.get(i).get("isFollowing"));
                    friends.get(i).put("isFollowing", "true");
                    adapter.notifyDataSetChanged();
                }
                followAll();
                // The button is disabled afterwards. A failed request enables it again.
                setFollowAllState(true);
            }
        });
        // loads the next page once the end of the list comes into view
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;
            // Total row count, footer included, at the last page request, so reaching one list end
            // triggers only one request.
            private int previousTotal = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                // friends.size() != 0 keeps scrolling from requesting anything before the first
                // page arrives. With 50 friends plus the footer, totalItemCount is 51; when the
                // last row shows, page 1 is requested and previousTotal becomes 51, and further
                // scroll events at 51 rows ask for nothing until the next page raises the total to
                // 101.
                boolean loadMore = (friends.size() != 0) && ((firstVisibleItem + visibleItemCount) >= totalItemCount);
                if (loadMore && totalItemCount != previousTotal) {
                    loadFriends(page + "");
                    previousTotal = totalItemCount;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // Without a network no request is made: the footer is removed and the message is shown
        // instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                Set<String> per = AccessToken.getCurrentAccessToken().getPermissions();
                // A token holding user_friends loads at once; otherwise a true find_friends
                // preference also loads, and the permission dialog appears only when both checks
                // fail.
                if (per.contains("user_friends")) {
                    loadFriends(page + "");
                } else {
                    if (PrefsHelper.getBoolean(getApplicationContext(), "find_friends", false)) {
                        loadFriends(page + "");
                    } else {
                        // The dialog is posted to run 300 ms later on the main thread instead of
                        // being shown directly inside onCreate.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ConfirmDialog().show(Profile_FindFriends.this, "Additional Permission Required", "Kindly allow us to access your facebook friendlist and find your friends who are already on Meetwave. ",
                                        "Allow", "Cancel", new DialogResultListener() {
                                            @Override
                                            public void onResult(int id) {
                                                // Result id 1 is Allow; any other result closes the
                                                // screen. A granted permission loads page 0, and a
                                                // refused one shows a toast and leaves the footer
                                                // showing.
                                                if (id == 1) {
                                                    try {
                                                        LoginSession.getInstance(getApplicationContext()).requestFriendsPermission(Profile_FindFriends.this, new LoginSession.LoginCallback() {
                                                            @Override
                                                            public void onResult(boolean success, LoginSession.LoginError code) {
                                                                if (success) {
                                                                    loadFriends(page + "");
                                                                } else {
                                                                    Toast.makeText(Profile_FindFriends.this, R.string.no_find_friends, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    } catch (UnsupportedOperationException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        }, 300);
                    }
                }
            } catch (Exception e) {
                // Any exception from the token or preference checks is only printed, and no page
                // is requested.
                e.printStackTrace();
            }
        } else {
            mListview.removeFooterView(loadingFooter);
            noText.setText("Couldn't Connect to the network.");
            noText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the titled toolbar as the action bar when the layout has one; its up arrow is handled
     * in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Find Friends");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued or running request tagged with this activity, so no response
        // listener touches these views after the screen is gone.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to LoginSession, the singleton through which the friends
        // permission request in onCreate runs.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the same email and ae_token as loadFriends. A failure restores the rows' previous
     * follow states and enables the button again.
     */
    private void followAll() {
        // The endpoint comes from composeString(10); unlike loadFriends, no page or row count is
        // sent, only the user's credentials.
        String url = new BuggyFile().composeString(10);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", getEmail());
        // ae_token is added only when the session has one.
        if (getAeToken() != null) {
            params.put("ae_token", getAeToken());
        }
        JsonObjectRequest userReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The server reports a refused follow-all (e.g. an expired session) with error 1.
                if (response.optInt("error") != 0) {
                    // Only a non-zero error undoes; a zero or missing error leaves the follow
                    // states set before the request in place.
                    undoFollowAll(response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                undoFollowAll(NetworkUtils.getErrorMessage(error));
            }
        });
        // The timeout starts at 50 s with up to 3 retries; a multiplier of 1.0 doubles it on each
        // retry, so the attempts wait 50, 100, 200 and 400 s.
        userReq.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        // The tag lets onDestroy cancel this request.
        userReq.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue(userReq);
    }

    /**
     * Puts back the follow states saved by the Follow All click and enables the button again.
     */
    private void undoFollowAll(String message) {
        // Null until a Follow All click; the size bound covers either list being shorter.
        if (followAllPrevious != null) {
            for (int i = 0; i < followAllPrevious.size() && i < friends.size(); i++) {
                friends.get(i).put("isFollowing", followAllPrevious.get(i));
            }
            adapter.notifyDataSetChanged();
        }
        setFollowAllState(false);
        Toast.makeText(Profile_FindFriends.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts one 50-row page request for pageNo and, on reply, appends the parsed friends or ends
     * paging. Callers pass page as a string, and only page 0 fills in the friend count and shows
     * the Follow All bar.
     */
    public void loadFriends(final String pageNo) {
        String url = new BuggyFile().composeString(9);

        final HashMap<String, String> params = new HashMap<String, String>();
        // rows and page go as strings because params is a string map turned into the JSON body.
        params.put("rows", "50");
        params.put("page", pageNo);
        params.put("email", getEmail());
        if (getAeToken() != null) {
            params.put("ae_token", getAeToken());
        }
        System.out.println("=============== " + url);
        JsonObjectRequest userReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String totalFriends = "";
                ArrayList<HashMap<String, String>> nextFriends = null;
                try {
                    // Only an error equal to "0" counts as data; any other value, or a missing
                    // total or data field, leaves nextFriends null.
                    if (response.opt("error").toString().equals("0")) {
                        // totalFriends becomes HTML such as "<b>120</b> Facebook Friends",
                        // rendered with fromHtml for page 0 only.
                        totalFriends = response.get("total").equals("false") ? "<b>" + response.get("total").toString() + "</b> Facebook Friends" : "<b>" + response.get("total").toString() + "</b> Facebook Friends";
                        nextFriends = parseFriends(response.getJSONArray("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-empty page is appended and advances page; an empty page or a failed parse
                // counts as the end and removes the loading footer if it is still there.
                if (nextFriends != null) {
                    if (nextFriends.size() > 0) {
                        friends.addAll(nextFriends);
                        adapter.notifyDataSetChanged();
                        page++;
                    } else {
                        if (mListview.getFooterViewsCount() > 0)
                            mListview.removeFooterView(loadingFooter);
                    }
                } else {
                    if (mListview.getFooterViewsCount() > 0)
                        mListview.removeFooterView(loadingFooter);
                }
                // With no friends at all, is_refer_earn picks the message: "1" shows the invite
                // text and button, any other stored value shows the shorter text without the
                // button, and no stored value leaves noText's text as it was. The list is hidden
                // in every case.
                if (friends.size() == 0) {
                    String refnear = PrefsHelper.getString(getApplicationContext(), "is_refer_earn", null);
                    if (refnear != null) {
                        if (refnear.equals("1")) {
                            noText.setText(noFriendsMessage);
                            if (appInvite.getVisibility() == View.GONE) {
                                appInvite.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noText.setText("Oops! Seems none of your Facebook Friends have a profile on Meetwave.");
                            if (appInvite.getVisibility() == View.VISIBLE) {
                                appInvite.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (noText.getVisibility() == View.GONE) {
                        noText.setVisibility(View.VISIBLE);
                    }
                    if (mListview.getVisibility() == View.VISIBLE) {
                        mListview.setVisibility(View.GONE);
                    }
                } else {
                    // pageNo is checked, not page, because page has already advanced above for
                    // this response.
                    if (pageNo.equals("0")) {
                        mFriendsCount.setText(NetworkUtils.fromHtml(totalFriends));
                        if (mFollowLay.getVisibility() == View.GONE) {
                            mFollowLay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure on any page, later ones included, hides the whole list and shows the
                // error text.
                mListview.setVisibility(View.GONE);
                noText.setText(NetworkUtils.getErrorMessage(error));
                noText.setVisibility(View.VISIBLE);
            }
        });
        userReq.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        userReq.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue(userReq);
    }

    /**
     * Copies each known key that is present and not JSON null, so a row map may lack any of them;
     * is_following is stored under isFollowing, the key the adapter and Follow All use. An entry
     * that is not a JSON object is skipped rather than added as an empty row.
     */
    private ArrayList<HashMap<String, String>> parseFriends(JSONArray array) {
        ArrayList<HashMap<String, String>> nextFriends = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < array.length(); i++) {
            HashMap<String, String> friend = new HashMap<String, String>();
            try {
                JSONObject obj = array.getJSONObject(i);
                if (!obj.isNull("id")) {
                    friend.put("id", obj.getString("id"));
                }
                if (!obj.isNull("name")) {
                    friend.put("name", obj.getString("name"));
                }
                if (!obj.isNull("avatar")) {
                    friend.put("avatar", obj.getString("avatar"));
                }
                if (!obj.isNull("user_id")) {
                    friend.put("user_id", obj.getString("user_id"));
                }
                if (!obj.isNull("profile_url")) {
                    friend.put("profile_url", obj.getString("profile_url"));
                }
                if (!obj.isNull("facebook_id")) {
                    friend.put("facebook_id", obj.getString("facebook_id"));
                }
                if (!obj.isNull("is_following")) {
                    // getString gives a JSON boolean true as the text "true", which is what the
                    // adapter compares against.
                    friend.put("isFollowing", obj.getString("is_following"));
                }
                nextFriends.add(friend);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return nextFriends;
    }

    /**
     * true shows the disabled Following All look; false restores the enabled Follow All button.
     */
    private void setFollowAllState(boolean following) {
        if (following) {
            mFollowAll.setBackgroundResource(R.drawable.rounded_border_following);
            mFollowAll.setText("Following All");
            mFollowAll.setTextColor(ContextCompat.getColor(this, R.color.gray1));
            mFollowAll.setEnabled(false);
        } else {
            mFollowAll.setBackgroundResource(R.drawable.rounded_border_follow);
            mFollowAll.setText("Follow All");
            mFollowAll.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mFollowAll.setEnabled(true);
        }
    }

    /**
     * Both credentials are read from the LoginSession singleton on every call, not kept here.
     */
    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    private String getAeToken() {
        return LoginSession.getInstance(this).getAeToken();
    }

    /**
     * Reads the list it was given, which is the activity's friends object, one row per map.
     */
    private class FriendListAdapter extends BaseAdapter {

        private final ArrayList<HashMap<String, String>> friends;
        private final Context context;
        private final LayoutInflater inflater;

        public FriendListAdapter(Context context, ArrayList<HashMap<String, String>> comments) {
            this.context = context;
            this.friends = comments;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; friends have no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HashMap<String, String> friend = friends.get(position);
            viewHolder holder;
            // A row is inflated only when there is no recycled view; otherwise its holder comes
            // back from the tag set here.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_user_with_seprater, null);
                holder = new viewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            try {
                holder.title.setText(friend.get("name"));
                if (friend.get("avatar") != null && !friend.get("avatar").isEmpty()) {
                    Picasso.with(context).load(friend.get("avatar")).placeholder(R.drawable.placeholder_gray).fit().centerCrop().into(holder.thumb);
                } else {
                    // With no avatar, any Picasso load still pending for this recycled ImageView
                    // is cancelled so it cannot later paint another friend's picture over the
                    // placeholder.
                    Picasso.with(context).cancelRequest(holder.thumb);
                    holder.thumb.setImageResource(R.drawable.placeholder_gray);
                }
                // The row layout's separator header is hidden on every row of this screen.
                if (holder.mHeaderTxt.getVisibility() == View.VISIBLE) {
                    holder.mHeaderTxt.setVisibility(View.GONE);
                }
                // A missing isFollowing is shown as not followed.
                if ("true".equals(friend.get("isFollowing"))) {
                    holder.follow_p.setText("Following");
                    holder.follow_p.setBackgroundResource(R.drawable.rounded_border_following);
                    holder.follow_p.setTextColor(ContextCompat.getColor(context, R.color.gray1));
                } else {
                    holder.follow_p.setText("Follow");
                    holder.follow_p.setBackgroundResource(R.drawable.rounded_border_follow);
                    holder.follow_p.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
                // A new listener is set on every bind, so a recycled row always acts on the friend
                // map of its current position.
                holder.follow_p.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map is flipped first and the list refreshed at once. FollowTask gets
                        // 2 for a followed friend and 1 otherwise, with the friend's user_id, and
                        // a failed result flips the map back and refreshes again.
                        if ("true".equals(friend.get("isFollowing"))) {
                            friend.put("isFollowing", "false");
                            FollowTask task = new FollowTask(Profile_FindFriends.this,
                                    2,
                                    getEmail(),
                                    "Attendee",
                                    friend.get("user_id"),
                                    new FollowCallback() {
                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onResult(boolean success) {
                                            if (!success) {
                                                friend.put("isFollowing", "true");
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                            task.execute();
                        } else {
                            friend.put("isFollowing", "true");
                            FollowTask task = new FollowTask(Profile_FindFriends.this,
                                    1,
                                    getEmail(),
                                    "Attendee",
                                    friend.get("user_id"),
                                    new FollowCallback() {
                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onResult(boolean success) {
                                            if (!success) {
                                                friend.put("isFollowing", "false");
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                            task.execute();
                        }
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                // An exception while binding is only printed, and the row is still returned.
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Holder for one row's views, filled by the generated
     * Profile_FindFriends$viewHolder_ViewBinding when ButterKnife.bind runs in the constructor.
     */
    class viewHolder {
        @BindView(R.id.lius_txt_title) TextView title;
        @BindView(R.id.lius_iv_thumb) ImageView thumb;
        @BindView(R.id.lius_tv_seprator) TextView mHeaderTxt;
        @BindView(R.id.lius_iv_follow) TextView follow_p;

        viewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
