/*
 * Shows a paged list of a user's followers, each row with a name, a thumbnail and a follow toggle.
 * onCreate wires up the list, its loading footer and the listeners, then calls fetchUsers for the
 * first page. Later pages are requested by the scroll listener when scrolling goes idle and the
 * loading flag is clear. fetchUsers posts a Volley request whose data array parseUsers turns into
 * UserobjectN items merged with the rows already shown, and that result replaces the contents of
 * the users list that FollowersAdapter renders. Follow clicks go through the adapter's ApiHelper
 * listener to followUser or unfollowUser, which change the row at once and undo the change if
 * FollowTask reports failure.
 */
package com.dalsato.allevents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helper.ApiHelper;
import com.dalsato.allevents.model.UserobjectN;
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

public class MyProfileFollowers extends AppCompatActivity {

  /**
   * Shown in place of the list for the offline, empty and error cases.
   */
  @BindView(R.id.list_users_alt_txt)
  TextView noText;

  @BindView(R.id.list_users_listview)
  ListView mListview;

  private FollowersAdapter adapter;
  private ArrayList<UserobjectN> users;
  private View footerView;

  /**
   * True while a request is outstanding, and left true after a batch shorter than 20 so that no
   * further pages are requested; only the error listener or a full batch clears it.
   */
  private boolean loading = false;
  /**
   * Cleared by the first scroll-triggered load, after which parseUsers appends each batch to the
   * rows already shown.
   */
  private boolean firstPage = true;
  /**
   * Sent as the row parameter and incremented only when a response yields at least one user, e.g.
   * 0 for the first request and 1 after a non-empty first page.
   */
  private int page = 0;
  /**
   * Count of users parsed from the latest response, compared with the page size of 20.
   */
  private int lastBatchSize = 0;
  private String userId;
  private String userName;
  /**
   * Built in fetchUsers from userName and shown when the list ends up empty.
   */
  private String emptyMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_users);
    ButterKnife.bind(this);
    setupToolbar();

    Typeface TFRegular = Typeface.createFromAsset(getAssets(),
        "fonts/ProximaNova-Regular.otf");

    userId = getIntent().getStringExtra("user_id");
    userName = getIntent().getStringExtra("user_name");

    // This replaces the toolbar title set in setupToolbar.
    getSupportActionBar().setTitle("Followers");

    users = new ArrayList<>();
    adapter = new FollowersAdapter(this, users);
    // The footer is added before setAdapter, as older platform versions require for footer views,
    // and is removed when the first response or error arrives.
    footerView = getLayoutInflater().inflate(R.layout.item_loading, mListview, false);
    mListview.addFooterView(footerView);
    mListview.setAdapter(adapter);
    mListview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
      public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        try {
          // The bounds check skips the footer row, whose position equals users.size().
          if (position >= 0 && position < users.size()) {
            Intent intent = new Intent(MyProfileFollowers.this, ProfileActivityNew.class);

            intent.putExtra("user_id", users.get(position).getUserId());
            intent.putExtra("user_name", users.get(position).getName());
            intent.putExtra("user_thumb", users.get(position).getThumb());

            try {
              // The row thumbnail is shared with the profile screen as a transition element; below
              // API 21, or if building the options throws, the profile opens without it.
              ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                  MyProfileFollowers.this, view.findViewById(R.id.img_thumb_followers_user),
                  getString(R.string.transition_attendees_to_user)
              );
              if (Build.VERSION.SDK_INT >= 21) {
                MyProfileFollowers.this.startActivity(intent, activityOptions.toBundle());
              } else {
                startActivity(intent);
              }

            } catch (Exception e) {
              startActivity(intent);
            }

          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    mListview.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

      private int scrollState;
      private int visibleItemCount;

      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
      }

      public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfNeeded();
      }

      // Requests the next page once scrolling has stopped and no request is running
      private void loadMoreIfNeeded() {
        if (this.visibleItemCount > 0 && this.scrollState == SCROLL_STATE_IDLE && !loading) {
          loading = true;
          firstPage = false;

          // The footer is re-added only when an earlier response has removed it.
          if (footerView != null && mListview.getFooterViewsCount() == 0) {
            mListview.addFooterView(footerView);
          }

          fetchUsers("Followers", page + "", userId);
        }
      }
    });

    noText.setTypeface(TFRegular);
    // The empty-state text stays hidden until the first fetch reports nothing or fails.
    if (noText.getVisibility() == View.VISIBLE) {
      noText.setVisibility(View.GONE);
    }

    // When offline, no request is made and the list is replaced by the network message.
    if (NetworkUtils.isNetworkAvailable(this)) {
      fetchUsers("Followers", page + "", userId);
    } else {
      mListview.setVisibility(View.GONE);
      noText.setText("Couldn't Connect to the network.");
      noText.setVisibility(View.VISIBLE);
    }

    adapter.setListener(new ApiHelper() {
      @Override
      public void onFollowClick(boolean isFollow, int position) {
        // Clicks do nothing when the login session has no email.
        if (getEmail() != null) {
          if (NetworkUtils.isNetworkAvailable(MyProfileFollowers.this)) {
            if (isFollow) {
              followUser(position);
            } else {
              unfollowUser(position);
            }
          } else {
            Toast.makeText(getApplicationContext(), MyProfileFollowers.this.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
          }
        }
      }
    });

  }

  private void unfollowUser(final int position) {
    try {
      // The row is updated before the request is made. onResult below puts it back on failure.
      users.get(position).setFollowStatus("0");
      adapter.notifyDataSetChanged();
      new FollowTask(
          this, 2, getEmail(),
          "Attendee", users.get(position).getUserId(), new FollowCallback() {
        @Override
        public void onResult(boolean success) {
          if (!success) {
            users.get(position).setFollowStatus("1");
            adapter.notifyDataSetChanged();
          }
        }

        @Override
        public void onComplete() {
        }
      }
      ).execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void followUser(final int position) {
    try {
      // Mirrors unfollowUser with the states swapped: the row shows "1" at once and goes back to
      // "0" if the task reports failure.
      users.get(position).setFollowStatus("1");
      adapter.notifyDataSetChanged();
      new FollowTask(
          this, 1, getEmail(),
          "Attendee", users.get(position).getUserId(), new FollowCallback() {
        @Override
        public void onResult(boolean success) {
          // Revert the optimistic follow state when the request failed
          if (!success) {
            users.get(position).setFollowStatus("0");
            adapter.notifyDataSetChanged();
          }
        }
        @Override
        public void onComplete() {
        }
      }
      ).execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle("User profile");
      toolbar.setNavigationIcon(R.drawable.logo_back);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setElevation(0.0F);
    }
  }

  /**
   * Both home ids close the screen through onBackPressed.
   */
  @Override
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.home:
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Only the key "Followers" sets a URL and empty message; any other key leaves url empty. row
   * carries the page counter as a string.
   */
  public void fetchUsers(String key, String row, String user_id) {
    String url = "";
    // Setting the flag here also covers the first call from onCreate, so no scroll-triggered
    // request starts before that response arrives.
    loading = true;

    if (userName == null) {
      userName = "user";
    }

    if (key.equals("Followers")) {
      BuggyFile encry = new BuggyFile();
      // The endpoint URL comes from composeString on a new BuggyFile instance.
      url = encry.composeString(30);
      emptyMessage = userName + " does not have any followers at the moment.";
    }

    HashMap<String, String> params = new HashMap<>();

    params.put("user_id", user_id);
    // The page size of 20 is the value the response handler compares lastBatchSize against.
    params.put("count", "20");
    params.put("row", row);
    params.put("email", getEmail());

    // The token is sent only when the session holds one.
    if (getToken() != null) {
      params.put("ae_token", getToken());
    }

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            ArrayList<UserobjectN> eventList = new ArrayList<>();
            try {

              // A missing or null data key leaves eventList empty, which keeps the current rows.
              if (!response.isNull("data")) {
                JSONArray jArray = response.getJSONArray("data");
                if (jArray != null) {
                  eventList = parseUsers(jArray);
                }
              }
              // For later pages parseUsers returns old plus new rows, so clearing and refilling
              // gives the merged list, e.g. 20 shown plus a batch of 7 gives 27; users is the same
              // list the adapter holds.
              if (eventList != null && eventList.size() > 0) {
                users.clear();
                users.addAll(eventList);
                adapter.notifyDataSetChanged();
                page++;
              }

              // A short batch means there are no more pages, so loading stays blocked
              loading = lastBatchSize < 20 ?
                  true : false;

              // With no rows at all, the list is hidden and the empty message is shown.
              if (users.size() == 0) {
                if (noText.getVisibility() == View.GONE) {
                  noText.setVisibility(View.VISIBLE);
                  noText.setText(emptyMessage);
                }
                if (mListview.getVisibility() == View.VISIBLE) {
                  mListview.setVisibility(View.GONE);
                }
              }
              if (mListview.getFooterViewsCount() > 0) {
                mListview.removeFooterView(footerView);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Clearing the flag lets the next idle scroll retry the same row, since page was not
        // incremented.
        loading = false;
        if (mListview.getFooterViewsCount() > 0) {
          mListview.removeFooterView(footerView);
        }
        // The error text replaces the list only when nothing has been loaded yet.
        if (users.size() == 0) {
          if (noText.getVisibility() == View.GONE) {
            noText.setVisibility(View.VISIBLE);
            noText.setText(NetworkUtils.getErrorMessage(error));
          }
          if (mListview.getVisibility() == View.VISIBLE) {
            mListview.setVisibility(View.GONE);
          }
        }
      }
    }
    );

    // Volley retry policy with an initial timeout of 50000 ms, up to 3 retries and a backoff
    // multiplier of 1.0.
    request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));

    RequestManager.getInstance(MyProfileFollowers.this).addToRequestQueue(request);
  }

  private String getEmail() {
    return LoginSession.getInstance(this).getEmail();
  }

  private String getToken() {
    return LoginSession.getInstance(this).getToken();
  }

  /**
   * Entries whose JSON object cannot be read are printed and skipped, so lastBatchSize counts only
   * the users that parsed.
   */
  private ArrayList<UserobjectN> parseUsers(JSONArray response) {
    ArrayList<UserobjectN> userS = new ArrayList<>();
    lastBatchSize = 0;
    ArrayList<UserobjectN> data = new ArrayList<>();
    for (int i = 0; i < response.length(); i++) {
      try {
        userS.add(new UserobjectN(response.getJSONObject(i)));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // Later pages are appended to the users already shown
    if (firstPage) {
      data.addAll(userS);
    } else {
      // An empty later batch returns an empty list, which the response handler treats as no
      // change.
      if (userS.size() > 0) {
        data.addAll(users);
        data.addAll(userS);
      }
    }

    lastBatchSize = userS.size();

    return data;
  }

  /**
   * Holds the activity's users list itself rather than a copy of it, so changes made in the
   * activity appear after notifyDataSetChanged.
   */
  private class FollowersAdapter extends BaseAdapter {

    private final ArrayList<UserobjectN> users;
    private final Context context;
    private final android.view.LayoutInflater inflater;
    private ApiHelper listener = null;

    public FollowersAdapter(Context context, ArrayList<UserobjectN> users_) {
      this.context = context;
      this.users = users_;
      inflater = android.view.LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return users.size();
    }

    @Override
    public Object getItem(int i) {
      return users.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The row position doubles as the item id.
      return i;
    }

    @Override
    public View getView(final int position, View grid, ViewGroup parent) {
      final View view;
      final viewHolder holder;
      final UserobjectN user = users.get(position);

      // Recycled row views keep their holder in the view tag, so the lookups happen only when a
      // row is first inflated.
      if (grid == null) {
        view = inflater.inflate(R.layout.list_item_user_followers, null);
        holder = new viewHolder(view);
        view.setTag(holder);
      } else {
        view = grid;
        holder = (viewHolder) view.getTag();
      }

      try {
        // A null or empty name clears the text, so a recycled row does not keep the previous
        // user's name.
        if (user.getName() != null) {
          if (!user.getName().isEmpty()) {
            holder.title.setText(user.getName());
          } else {
            holder.title.setText("");
          }
        } else {
          holder.title.setText("");
        }

        if (user.getThumb() != null) {
          if (!user.getThumb().isEmpty()) {
            Picasso.with(context)
                .load(user.getThumb())
                .placeholder(R.drawable.placeholder_gray)
                .error(R.drawable.placeholder_gray)
                .centerCrop()
                .fit()
                .into(holder.thumb);
          } else {
            // Cancelling first stops an earlier load for this recycled view from replacing the
            // placeholder.
            Picasso.with(context).cancelRequest(holder.thumb);
            holder.thumb.setImageResource(R.drawable.placeholder_gray);
          }
        } else {
          holder.thumb.setImageResource(R.drawable.placeholder_gray);
        }
        // A status of "1" shows the Following style, any other value shows Follow, and null hides
        // the button.
        if (user.getFollowStatus() != null) {
          holder.follow.setVisibility(View.VISIBLE);
          if (user.getFollowStatus().equals("1")) {
            holder.follow.setText("Following");
            holder.follow.setBackgroundResource(R.drawable.rounded_border_following);
            holder.follow.setTextColor(ContextCompat.getColor(context, R.color.gray1));
          } else {
            holder.follow.setText("Follow");
            holder.follow.setBackgroundResource(R.drawable.rounded_border_follow);
            holder.follow.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
          }
        } else {
          holder.follow.setVisibility(View.GONE);
        }
        // The click checks the status at click time: "1" asks the listener to unfollow (false),
        // anything else to follow (true).
        holder.follow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (user.getFollowStatus().equals("1")) {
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
      } catch (Exception e) {
        e.printStackTrace();
      }
      return view;
    }

    /**
     * Until a listener is set, follow clicks are ignored.
     */
    public void setListener(ApiHelper listener) {
      this.listener = listener;
    }
  }

  /**
   * Its fields are filled by ButterKnife through MyProfileFollowers$viewHolder_ViewBinding when a
   * row is inflated.
   */
  class viewHolder {
    @BindView(R.id.tv_followers_user_name)
    TextView title;
    @BindView(R.id.img_thumb_followers_user)
    ImageView thumb;
    @BindView(R.id.tv_row_org_follow)
    TextView follow;

    viewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

  /**
   * onStart and onStop only call through to the superclass.
   */
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
