/*
 * Lists the followers of an organizer. onCreate sets up the list with a loading footer and an
 * adapter over the shared users list. If the network is available it starts FollowersLoadTask with
 * the intent's organizer id; otherwise it shows a toast and finishes. In the background the task
 * posts the id and an optional token, then parses each returned entry into a map keyed name,
 * avatar, user_id and location. On the UI thread it appends these to users and refreshes the
 * adapter, or shows an empty message. Tapping a row opens that user's profile with a
 * shared-element transition on the thumbnail.
 */
package com.dalsato.allevents.organizer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.ApiClient;
import com.dalsato.allevents.utill.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizerFollowers extends AppCompatActivity {

    private ListView listView;
    private FollowersAdapter adapter;
    private TextView emptyText;
    /**
     * The adapter holds this same list instance, so rows appear by adding here and calling
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> users;
    /**
     * Stays at the bottom of the list while loading and is removed once followers arrive.
     */
    private View loadingFooter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Followers");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_users);

        setupToolbar();

        listView = (ListView) findViewById(R.id.list_users_listview);
        emptyText = (TextView) findViewById(R.id.list_users_alt_txt);
        users = new ArrayList<HashMap<String, String>>();

        loadingFooter = LayoutInflater.from(this).inflate(R.layout.item_loading_bacwhite, null);
        if (loadingFooter != null) {
            // Added before setAdapter, which is the order older ListView versions require for
            // footers.
            listView.addFooterView(loadingFooter);
        }

        adapter = new FollowersAdapter(this, users);
        listView.setAdapter(adapter);


        if (NetworkUtils.isNetworkAvailable(OrganizerFollowers.this)) {
            // An empty String array becomes the varargs array itself, so its runtime type is
            // String[] and the cast in doInBackground succeeds.
            new FollowersLoadTask(getIntent().getStringExtra("organizer_id")).execute(new String[0]);
        } else {
            Toast.makeText(OrganizerFollowers.this, "No network connection.", Toast.LENGTH_SHORT).show();
            // With no network the screen closes without loading anything.
            finish();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent studentIncomingIntent = new Intent(getApplicationContext(), ProfileActivityNew.class);
                    // position indexes users directly; a click on the loading footer gives a
                    // position past the end, and the exception is caught below and only printed.
                    studentIncomingIntent.putExtra("user_id", users.get(position).get("user_id"));
                    studentIncomingIntent.putExtra("user_name", users.get(position).get("name"));
                    studentIncomingIntent.putExtra("user_thumb", users.get(position).get("avatar"));

                    // The row's thumbnail is the shared element, paired with the transition name
                    // from resources.
                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(OrganizerFollowers.this, view.findViewById(R.id.lio_iv_thumb), getString(R.string.transition_attendees_to_user));
                    // The options bundle is passed only on Lollipop and later; older versions
                    // start the activity plainly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(studentIncomingIntent, transitionActivityOptions.toBundle());
                    } else {
                        startActivity(studentIncomingIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private String getAuthToken() {
        LoginSession loginSession = LoginSession.getInstance(this);
        // Returns whatever token the session holds; fetchFollowers checks it for null.
        return loginSession.getToken();
    }


    /**
     * A raw AsyncTask, so parameters and results are Objects; doInBackground and onPostExecute
     * cast them.
     */
    private class FollowersLoadTask extends AsyncTask {
        private final String organizerId;

        private FollowersLoadTask(String organizerId) {
            this.organizerId = organizerId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the background thread through doInBackground and never returns null. On an error
         * it returns whatever was parsed so far, which may be empty or partial.
         */
        protected ArrayList<HashMap<String, String>> fetchFollowers(String... args) {
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("organizer_id", organizerId);
                // The token is sent only when the session has one.
                if (getAuthToken() != null)
                    jsonData.put("ae_token", getAuthToken());
            } catch (JSONException e) {
                // If a put fails, the request is still sent with whatever fields were set.
                e.printStackTrace();
            }

            BuggyFile bg = new BuggyFile();
            // The endpoint URL comes from composeString(56).
            String fetchUrl = bg.composeString(56);
            try {
                // If postJson returns null, the getString call below throws NullPointerException,
                // which the outer catch turns into an empty result.
                JSONObject jsonFromNet = ApiClient.postJson(fetchUrl, jsonData);

                // Only an "error" value of "0" reads the data. Any other value yields an empty
                // list, which shows the empty-state text.
                if (jsonFromNet.getString("error").equals("0")) {
                    JSONArray jsonArray = jsonFromNet.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each entry has its own try. One missing name, avatar or user_id is
                        // skipped while the rest are kept: with three entries where the second
                        // lacks "avatar", two rows appear.
                        try {
                            JSONObject json_obj = jsonArray.getJSONObject(i);
                            HashMap<String, String> tmp = new HashMap<String, String>();
                            tmp.put("name", json_obj.getString("name"));
                            tmp.put("avatar", json_obj.getString("avatar"));
                            tmp.put("user_id", json_obj.getString("user_id"));
                            // optString gives an empty string when location is absent, so this key
                            // is always present and non-null.
                            tmp.put("location", json_obj.optString("location"));
                            data.add(tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchFollowers((String[]) params);
        }

        /**
         * Runs on the UI thread. Non-empty results are appended and the footer removed. An empty
         * result hides the list and shows the text instead, leaving the footer in the hidden list.
         */
        protected void showFollowers(ArrayList<HashMap<String, String>> arArrayList) {
            if (arArrayList.size() > 0) {
                users.addAll(arArrayList);
                adapter.notifyDataSetChanged();
                // Guards removeFooterView so it runs only while the footer is still attached.
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(loadingFooter);
            } else {
                emptyText.setText("No followers found.");
                setVisible(listView, false);
                setVisible(emptyText, true);

            }
            super.onPostExecute(arArrayList);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFollowers((ArrayList<HashMap<String, String>>) o);
        }
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is.
     */
    private void setVisible(View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }

    }

    /**
     * Caches a row's four subviews and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        public TextView title;
        public ImageView thumb;
        public TextView followButton;
        public TextView about;

        public ViewHolder(View rowView) {
            title = (TextView) rowView.findViewById(R.id.lio_txt_title);
            thumb = (ImageView) rowView.findViewById(R.id.lio_iv_thumb);
            followButton = (TextView) rowView.findViewById(R.id.lio_iv_follow);
            about = (TextView) rowView.findViewById(R.id.lio_txt_about);
        }
    }

    /**
     * Reads the same list instance as users; each item's id is its position.
     */
    private class FollowersAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<HashMap<String, String>> items;
        private final LayoutInflater inflater;


        public FollowersAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            HashMap<String, String> item_data;
            ViewHolder holder;

            // no row can be shown when the item or its layout is unavailable
            try {
                item_data = items.get(position);

                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.list_item_organizer, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                // Tests convertView rather than rowView: a freshly inflated row gets a new holder
                // and tag, while a recycled row reuses its tag.
                if (convertView == null) {
                    holder = new ViewHolder(rowView);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) rowView.getTag();
                }

                try {

                    holder.title.setText(item_data.get("name"));

                    // A non-empty avatar URL is loaded by Picasso with a placeholder. An empty URL
                    // or a null avatar shows only the placeholder.
                    if (item_data.get("avatar") != null) {
                        if (!item_data.get("avatar").isEmpty()) {
                            Picasso.with(context).load(item_data.get("avatar")).placeholder(R.drawable.placeholder_gray).fit().centerCrop().into(holder.thumb);
                        } else {
                            // Cancels any pending load on this recycled ImageView, so an earlier
                            // row's image cannot land after the placeholder is set.
                            Picasso.with(context).cancelRequest(holder.thumb);
                            holder.thumb.setImageResource(R.drawable.placeholder_gray);
                        }
                    } else {
                        holder.thumb.setImageResource(R.drawable.placeholder_gray);
                    }

                    // The follow control is never shown in this list.
                    holder.followButton.setVisibility(View.GONE);

                    if (item_data.containsKey("location")) {
                        // Entries from the task always carry a string location, so even an empty
                        // one leaves the about view visible but blank.
                        if (item_data.get("location") != null) {
                            holder.about.setText(item_data.get("location"));
                            holder.about.setVisibility(View.VISIBLE);
                        } else {
                            holder.about.setVisibility(View.GONE);
                        }
                    } else {
                        holder.about.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The row is returned even if filling it failed part way, so it may show partial or
            // stale content.
            return rowView;
        }

    }
}
