/*
 * Lists the curated event lists of the user whose id arrives in the "with_user_id" extra. onCreate
 * wires the list view, loading footer and adapter, then calls loadCuratedLists. That request posts
 * the user id, the logged-in email and, when present, the auth token. parseLists turns the
 * response's "data" array into string maps, which fill the lists field the adapter also reads.
 * Tapping a list opens NewEventList with that list's id, title, follow state and a share sentence.
 * Without a network the activity shows a toast and finishes, and onDestroy cancels requests tagged
 * with the activity.
 */
package com.dalsato.allevents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCurated extends android.support.v7.app.AppCompatActivity {

    /**
     * The tag string passed here differs from the class name, so log lines appear under that tag.
     */
    private final String TAG = AppLog.tagFor("CuratedListForEvents");

    /**
     * One map per curated list, keyed by the JSON field names copied in parseLists. The adapter
     * holds this same list object, so clearing and refilling it here updates the view after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> lists;
    private ListView listView;
    private View loadingFooter;
    private CuratedListAdapter adapter;
    private TextView emptyText;
    private String userId;
    private String curatorName;
    /**
     * Rebuilt on each tap from the tapped list's title, curator name and url, then sent as the
     * "share_list" extra.
     */
    private String shareText;

    /**
     * Caches a row's title and arrow views so recycled rows skip findViewById. Only titleView is
     * filled in by the adapter.
     */
    public class ViewHolder {
        public TextView titleView;
        public ImageView arrowView;

        public ViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.curated_list);
            arrowView = (ImageView) v.findViewById(R.id.arrow_go);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getApplicationContext() != null) {
            // Cancels pending requests that loadCuratedLists tagged with this activity, so
            // response handlers do not touch views after destruction.
            RequestManager.getInstance(this.getApplicationContext()).getRequestQueue().cancelAll(this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    private void setupToolbar()
    {

        Toolbar actionbarToolbar = ((Toolbar) findViewById(R.id.toolbar));

        if ( actionbarToolbar != null )
        {
            actionbarToolbar.setTitle( "Curated Lists" );

            actionbarToolbar.setNavigationIcon( R.drawable.logo_back );

            setSupportActionBar( actionbarToolbar );

            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setElevation( 0.0F );

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curated_list);

        setupToolbar();

        userId = getIntent().getStringExtra("with_user_id");
        AppLog.d(TAG, "User Id : " + userId);
        listView = (ListView) findViewById(R.id.list_curated_listview);
        emptyText = (TextView) findViewById(R.id.list_alt_txt);
        lists = new ArrayList<HashMap<String, String>>();
        adapter = new CuratedListAdapter(UserCurated.this, lists);
        // Inflating with the list as parent but without attaching it keeps the footer's layout
        // params. The footer is added before setAdapter.
        loadingFooter = this.getLayoutInflater().inflate(R.layout.item_loading, listView, false);
        listView.addFooterView(loadingFooter);
        listView.setAdapter(adapter);

        // The request starts only when a network is reported. Otherwise the user sees a toast and
        // the activity closes.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadCuratedLists();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
            this.finish();
        }

        // Handle item selection to list detail.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent listEventIntent = new Intent(getApplicationContext(), NewEventList.class);
                    // The email comes fresh from LoginSession at tap time, not from the value sent
                    // with the request.
                    listEventIntent.putExtra("email", getEmail());
                    listEventIntent.putExtra("list_id", lists.get(position).get("id"));
                    listEventIntent.putExtra("list_title", lists.get(position).get("title"));
                    listEventIntent.putExtra("is_following", lists.get(position).get("is_following"));
                    // A name part missing from the map is left out.
                    String firstName = lists.get(position).get("first_name");
                    String lastName = lists.get(position).get("last_name");
                    String listUrl = lists.get(position).get("url");
                    // For example, first "Ana" and last missing gives "Ana " trimmed to "Ana", and
                    // both missing gives an empty name.
                    curatorName = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
                    // Produces: Check out this list '<title>' curated by <first> <last> - <url>.
                    // The " - <url>" part is left out when the url is missing.
                    shareText = ("Check out this list '" + lists.get(position).get("title") + "' curated by " + curatorName + (listUrl != null ? " - " + listUrl : "")).toString();
                    listEventIntent.putExtra("share_list", shareText);
                    startActivity(listEventIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case android.R.id.home :
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadCuratedLists()
    {
        BuggyFile tempFile= new BuggyFile();
        // The string built by BuggyFile is used as the POST URL.
        String addurl = tempFile.composeString(48);

        HashMap<String, String> data = new HashMap<String, String>();

        data.put("user_id", userId);
        data.put("email", getEmail());
        // The token key is sent only when LoginSession has a token. The email is always put, even
        // if null.
        if( getAuthToken() != null)
            data.put("ae_token", getAuthToken());

        // The map is turned into the JSON request body, with one string field per entry.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, addurl, new JSONObject(data),
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        ArrayList<HashMap<String, String>> curatedLists = null;
                        try {
                            // A response without a "data" array throws here, so curatedLists stays
                            // null and the null branch below shows the empty message.
                            curatedLists = parseLists(response.getJSONArray("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (curatedLists != null)
                        {
                            // On success the current contents are replaced, the empty text is
                            // hidden and the spinner footer is removed.
                            if (curatedLists.size() > 0)
                            {
                                lists.clear();
                                lists.addAll(curatedLists);
                                adapter.notifyDataSetChanged();
                                emptyText.setVisibility(View.GONE);
                                if (listView.getFooterViewsCount() > 0)
                                    listView.removeFooterView(loadingFooter);

                            }
                            else if(curatedLists.size()==0) {

                                // An empty array hides the whole list, footer included, and shows
                                // the "No lists curated." text.
                                emptyText.setText("No lists curated.");
                                emptyText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);

                            } else if (listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(loadingFooter);
                        }
                        else
                            {
                            emptyText.setText("No lists curated.");
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the list is hidden. The empty text keeps
                // whatever state it had.
                listView.setVisibility(View.GONE);
            }
        });

        // Add the request to the RequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                3, 1.0F));
        // The retry policy gives a 50000 ms timeout and up to 3 retries at the same timeout. The
        // tag lets onDestroy cancel this request.
        request.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Copies up to six known fields from each array element into a string map. isNull is true for
     * both missing keys and JSON null, so those keys are left out. For example,
     * {"id":5,"title":"Jazz","url":null} becomes {id="5", title="Jazz"}. An element that is not an
     * object is skipped, and the rest are still parsed.
     */
    private ArrayList<HashMap<String, String>> parseLists(JSONArray objects) {
        ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < objects.length(); ++i) {
            HashMap<String, String> data = new HashMap<String, String>();
            try {
                JSONObject object = objects.getJSONObject(i);
                if (!object.isNull("id")) {
                    data.put("id", object.getString("id"));
                }
                if (!object.isNull("title")) {
                    data.put("title", object.getString("title"));
                }
                if (!object.isNull("url")) {
                    data.put("url", object.getString("url"));
                }
                if (!object.isNull("first_name")) {
                    data.put("first_name", object.getString("first_name"));
                }
                if (!object.isNull("last_name")) {
                    data.put("last_name", object.getString("last_name"));
                }
                if (!object.isNull("is_following")) {
                    data.put("is_following", object.getString("is_following"));
                }
                maps.add(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return maps;
    }

    /**
     * Reads the email from the shared LoginSession on every call, so the value reflects the
     * current login.
     */
    private String getEmail() {
        LoginSession session = LoginSession.getInstance(this);
        return session.getEmail();
    }

    private String getAuthToken() {
        LoginSession session = LoginSession.getInstance(this);
        return session.getAuthToken();
    }


    /**
     * Adapter over the activity's list of maps. It shows only each map's "title" in a row layout.
     */
    class CuratedListAdapter extends BaseAdapter {

        private final ArrayList<HashMap<String, String>> lists;
        private LayoutInflater inflater = null;

        public CuratedListAdapter(Context context, ArrayList<HashMap<String, String>> maps) {
            super();
            this.lists = maps;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, because the maps carry no numeric id the
            // adapter uses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            HashMap<String, String> data = lists.get(position);
            // A new row is inflated and gets a ViewHolder only when there is no recycled view.
            // Recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_activity_curated_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.titleView.setText(data.get("title"));
            return view;
        }
    }

}
