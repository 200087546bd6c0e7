/*
 * Shows a list of events in a fragment, with a right-hand drawer of tags that narrow the search.
 * onCreate reads the intent extras into the filter fields and builds EventListFragment from them.
 * It commits that fragment at once and then calls loadTags, whose Volley response fills the drawer
 * and starts the first load: by category, by search keyword, or with the default tag query. Drawer
 * taps, the search button and the keyboard search action each reset paging, clear the fragment's
 * list and reload with a new tagQuery. A connectivity receiver, registered in onResume and removed
 * in onPause, reloads once when the network returns after a disconnect, and Firebase App Indexing
 * view actions are started in onStart and ended in onStop.
 */
package com.dalsato.allevents.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.R;
import com.dalsato.allevents.callbacks.ResponseCallback;
import com.dalsato.allevents.helper.CityInfoRequest;
import com.dalsato.allevents.model.EventSearchObject;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter values are kept as strings where "0" stands for the unfiltered case; they are handed to
 * the fragment's constructor and passed again on each loadEvents call.
 */
public class EventListX extends AppCompatActivity {
    /**
     * Comes from the "query" extra, or from the search object's city, and is trimmed; besides
     * filtering, it is the last path segment of the indexing URLs.
     */
    protected String searchQuery;
    protected String city;
    /**
     * This class only sets it here, so every load from this class sends "0".
     */
    protected String categoryFilter = "0";
    /**
     * "0" is the query of the "All" tag that loadTags puts at index 0; the drawer, the search
     * paths and applyCategoryFilter replace it, and comparing it with "0" picks the empty-list
     * message.
     */
    protected String tagQuery = "0";
    protected String dateFilter = "0";
    protected String priceFilter = "0";
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * Stays as this label when the search object's range is "all dates", compared
     * case-insensitively.
     */
    protected String dateRange = "DATE";
    /**
     * Only pageOffset has an explicit initializer, but int fields start at 0 anyway; every new
     * search sets pageOffset back to 0 so the fragment starts from the first page.
     */
    protected int priceFilterMin, priceFilterMax, ageFilterMin, ageFilterMax, distanceFilter, timeFilter, pageOffset = 0;
    protected String categoryName = "CATEGORIES";
    @BindView(R.id.Elm_et_search)
    EditText mEtSearch;

    private EventListFragment eventsFragment;
    private SimpleAdapter tagAdapter;
    private ArrayList<HashMap<String, String>> tags;
    private String pageTitle;
    private Uri pageUri;
    /**
     * Set from the "isFromNotification" extra; it makes onResume store a preference flag and makes
     * back open EventsCitypage before finishing.
     */
    private boolean fromNotification = false;
    private final String logTag = AppLog.tagFor(EventListX.class);
    /**
     * Set to true when a DISCONNECTED broadcast arrives; the next broadcast that finds the network
     * available performs one reload and clears it. onResume clears it on each resume.
     */
    private boolean networkRetryPending = false;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // CHECK FOR INTERNET
            if (NetworkUtils.isNetworkAvailable(context) && networkRetryPending) {
                AppLog.d(logTag, "onreceive request");
                // Reloads with the current filters and pageOffset. The flag is cleared only after
                // loadEvents returns, so if the reload throws, the flag stays set and the next
                // broadcast tries again.
                try {
                    eventsFragment.loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, pageOffset);
                    networkRetryPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when the network is down, or when it is up with no retry pending; only
                // an explicit DISCONNECTED state in the broadcast's network-info extra arms the
                // retry.
                if (((NetworkInfo) intent.getParcelableExtra(
                        ConnectivityManager.EXTRA_NETWORK_INFO)).getState()
                        .equals(NetworkInfo.State.DISCONNECTED)) {
                    AppLog.d(logTag, "isDisconnected");
                    networkRetryPending = true;
                }
            }
        }

    };
    /**
     * Uses the window token of the currently focused view. When nothing has focus, getCurrentFocus
     * returns null and the resulting NullPointerException is caught, so the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException nullPointer) {
            nullPointer.printStackTrace();
        }
    }
    /**
     * Hides the keyboard when the search field loses focus, using the field's own window token, so
     * this works even if no other view takes focus.
     */
    private class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.Elm_et_search) {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Moves the main content sideways in step with the right drawer as it slides.
     */
    public class DrawerSlideListener implements DrawerLayout.DrawerListener {

        private int contentId;
        private View contentView;

        public DrawerSlideListener(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // The content view is found once, through the drawer's parent layout, on the first
            // slide event, and is cached for the rest of the slide events.
            if (contentView == null) {
                contentView = (View) drawerView.getParent();
                contentView = contentView.findViewById(contentId);
            }

            // Slide the content to the left along with the right drawer
            float moveFactor = -1 * slideOffset;
            // slideOffset runs from 0 to 1. A drawer 300 px wide at offset 0.5 gives translationX
            // -150, so the content moves left by exactly the part of the drawer now showing; a
            // duration of 0 applies it on the same frame.
            float width = moveFactor * drawerView.getWidth();
            ObjectAnimator.ofFloat(contentView, "translationX", width).setDuration(0L).start();
        }
    }

    /**
     * Fills city, searchQuery and the filters from the intent; an "event_search_obj" extra
     * overrides the city and searchQuery read before it.
     */
    private void readIntentExtras() {
        if (getIntent().getSerializableExtra("city") != null) {
            city = getIntent().getSerializableExtra("city").toString();
        } else
            city = "";
        if (getIntent().getSerializableExtra("query") != null) {
            searchQuery = getIntent().getSerializableExtra("query").toString();
            AppLog.d("EventListX", "intent query " + searchQuery);
        } else {
            searchQuery = "New York";
        }
        // When the "query" extra is missing, a fixed default city name is used before trimming.
        searchQuery = searchQuery.trim();

        try {
            // Logs every extra with its type; a null extra value makes toString throw, and the
            // catch ends the logging loop without affecting the fields.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.d(logTag, "===========" + String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent().getParcelableExtra("event_search_obj") != null) {
            EventSearchObject eventSearchobj = getIntent().getParcelableExtra("event_search_obj");
            dateFilter = eventSearchobj.getDateFilter();
            priceFilter = eventSearchobj.getPriceFilter();
            city = eventSearchobj.getCity();
            if (!eventSearchobj.getCategoryName().toLowerCase().equals("all events"))
                categoryName = eventSearchobj.getCategoryName();
            // The numeric filters are parsed with Integer.parseInt, so a null or non-numeric value
            // here throws NumberFormatException out of readIntentExtras and onCreate.
            ageFilterMin = Integer.parseInt(eventSearchobj.getAgeFilterMin());
            priceFilterMax = Integer.parseInt(eventSearchobj.getPriceFilterMax());
            priceFilterMin = Integer.parseInt(eventSearchobj.getPriceFilterMin());
            timeFilter = Integer.parseInt(eventSearchobj.getTimeFilter());
            distanceFilter = Integer.parseInt(eventSearchobj.getDistanceFilter());
            ageFilterMax = Integer.parseInt(eventSearchobj.getAgeFilterMax());
            // Both searchQuery and city take the search object's city, so a "query" extra is
            // overridden when this object is present.
            searchQuery = eventSearchobj.getCity();
            if (!eventSearchobj.getDateRange().toLowerCase().equals("all dates"))
                dateRange = eventSearchobj.getDateRange();
        }
        // The title is built from the trimmed city, so " Paris " yields "Events in Paris"; onStart
        // relies on this title being non-empty.
        city = city.trim();
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        pageTitle = "Events in " + city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventlistx);
        ButterKnife.bind(this);
        readIntentExtras();
        pageUri = Uri.parse("http://www//listings.example/" + searchQuery);

        mDrawerLayout.setDrawerListener(new DrawerSlideListener(R.id.content_frame));

        // Any change in the tag list's scroll state hides the keyboard, so the keyboard does not
        // cover the drawer while the user browses tags.
        ListView rightDrawerList = (ListView) findViewById(R.id.right_drawer_list);
        rightDrawerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideKeyboard(EventListX.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Positions index the tags list directly because the adapter is backed by that same list;
        // position 0 is the "All" entry with query "0". This path passes null date and price
        // filters to loadEvents, unlike the other load paths.
        rightDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String tempCategoryName = tags.get(position).get("tag_text");
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    tagQuery = tags.get(position).get("tag_query");
                    eventsFragment.categoryLabel.setText(tags.get(position).get("tag_text"));
                    eventsFragment.tagState = "noTag2";
                    eventsFragment.eventList.clear();
                    eventsFragment.eventAdapter.notifyDataSetChanged();
                    // A query of "0" means no tag is applied, so the empty-list message suggests
                    // changing the city instead of naming a tag.
                    if (tagQuery.equals("0")) {
                        eventsFragment.emptyText.setText("We couldn't find any events! Please try changing the city");
                    } else {
                        eventsFragment.emptyText.setText("No Events For Search Result \"" + tempCategoryName + " \"");
                    }
                    eventsFragment.updateTagQuery(tagQuery);
                    eventsFragment.loadEvents(searchQuery, categoryFilter, tagQuery, null, null, pageOffset);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        });

        // The adapter is bound to the tags list itself, so entries added later in loadTags show
        // only after notifyDataSetChanged.
        pageOffset = 0;
        tags = new ArrayList<>();
        tagAdapter = new SimpleAdapter(getApplicationContext(), tags, R.layout.tag_list_item,
                new String[]{"tag_text"}, new int[]{R.id.Tag_text});
        rightDrawerList.setAdapter(tagAdapter);
        // The fragment gets a snapshot of the current filter values; later changes reach it
        // through updateTagQuery, loadEvents arguments or direct field writes.
        eventsFragment = new EventListFragment(EventListX.this, city, categoryFilter, tagQuery,
                dateFilter, priceFilter, pageOffset, categoryName, ageFilterMin,
                priceFilterMax, priceFilterMin, timeFilter, distanceFilter, ageFilterMax, dateRange, fromNotification);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, eventsFragment);
        transaction.commit();
        AppLog.d(logTag, "commited fragment transaction ");
        // Runs the replace at once, so the fragment is attached before loadTags sends the request
        // whose callbacks reach into it.
        getSupportFragmentManager().executePendingTransactions();
        loadTags();
        mEtSearch.setOnFocusChangeListener(new SearchFocusListener());
        // Only the keyboard's search action with non-empty text runs the search; for anything else
        // it returns false, so the editor's default handling still runs.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                try {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (mEtSearch.getText().toString().length()!=0) {
                            searchFromInput();
                            handled = true;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return handled;
            }

        });
        Button btnSearch = (Button) findViewById(R.id.Elm_bt_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This button requires more than two characters, while the keyboard search
                    // accepts any non-empty text: "ab" searches from the keyboard but does nothing
                    // here. The body repeats searchFromInput.
                    if (mEtSearch != null && mEtSearch.getText().length() > 2) {
                        setDrawerOpen(false);
                        hideKeyboard(EventListX.this);
                        String tagKeyword = mEtSearch.getText().toString().trim();
                        // The trimmed keyword is wrapped in double quotes, so "jazz " is sent as
                        // "\"jazz\"".
                        tagQuery = "\"" + tagKeyword + "\"";
                        eventsFragment.tagState = "null";
                        pageOffset = 0;
                        eventsFragment.eventList.clear();
                        eventsFragment.eventAdapter.notifyDataSetChanged();
                        if (eventsFragment.eventListView.getFooterViewsCount() == 0)
                            eventsFragment.eventListView.addFooterView(eventsFragment.footerView);
                        eventsFragment.updateTagQuery(tagQuery);
                        eventsFragment.loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, pageOffset);
                        eventsFragment.emptyText.setText("No Events For Search Result \"" + tagKeyword + " \"");
                        mEtSearch.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the drawer, hides the keyboard, starts a quoted keyword search from page 0 on an
     * emptied list, then clears the field. The keyword is read before the field is cleared, so the
     * empty-list message still names it.
     */
    private void searchFromInput() {
        try {
            setDrawerOpen(false);
            hideKeyboard(EventListX.this);
            String tagKeyword = mEtSearch.getText().toString().trim();
            tagQuery = "\"" + tagKeyword + "\"";
            eventsFragment.tagState = "null";
            pageOffset = 0;
            eventsFragment.eventList.clear();
            eventsFragment.eventAdapter.notifyDataSetChanged();
            // The loading footer is added only when the list has none, so repeated searches do not
            // stack several footers.
            if (eventsFragment.eventListView.getFooterViewsCount() == 0)
                eventsFragment.eventListView.addFooterView(eventsFragment.footerView);
            eventsFragment.updateTagQuery(tagQuery);
            eventsFragment.loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, pageOffset);
            eventsFragment.emptyText.setText("No Events For Search Result \"" + tagKeyword + " \"");
            mEtSearch.setText("");
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fromNotification)
            PrefsHelper.putBoolean(EventListX.this, "shouldEventListXDestroy", true);
        AppLog.d(logTag, "add networkListener");
        networkRetryPending = false;
        // The retry flag was just cleared, so a broadcast that arrives while online does nothing;
        // only a later disconnect arms a reload.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Posts the JSON body in requestMap to url off the main thread, then updates a progress dialog
     * from the result on the main thread. A requestType of 0 runs without any dialog.
     */
    private class SubscribeTask extends AsyncTask {

        private final String url;
        private final JSONObject requestMap;
        private final int requestType;
        private Context context;
        private SweetAlertDialog progressDialog;

        SubscribeTask(Context mContext, final int requestType, String url, JSONObject message) {
            super();
            this.context = mContext;
            this.requestType = requestType;
            this.url = url;
            this.requestMap = message;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Any non-zero request type shows a loading dialog that the user cannot cancel;
            // showResult later changes or dismisses it.
            if (requestType != 0) {
                progressDialog = new SweetAlertDialog(context, 5).setTitleText("Loading");
                progressDialog.getProgressHelper().setBarColor(ContextCompat.getColor(context, R.color.success_stroke_color));
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // execute is given a String[], so the varargs array is that String[] and the cast
            // holds; its contents are not used, because the URL and body come from the
            // constructor.
            return postRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            showResult((String) object);
        }

        /**
         * Uses a 15 s connect timeout and a 10 s read timeout, and writes the body as UTF-8. Any
         * exception leaves the result null; that includes an HTTP error status, where
         * getInputStream throws. A null result makes showResult only dismiss the dialog.
         */
        protected String postRequest(String[] params) {

            URL url = null;
            String result = null;
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection
                        .setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(requestMap.toString());

                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    // Each line gets the platform line separator, so a body of {"ok":1} comes back
                    // as {"ok":1} followed by one separator.
                    sb.append(line).append(NL);
                }
                reader.close();
                result = sb.toString();

            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        protected void showResult(String result) {
            // A null result, from any failure in postRequest, only dismisses the loading dialog.
            if (result == null && progressDialog != null)
                progressDialog.dismiss();
            // Types 1 and 3 act the same way. After 300 ms the dialog shows a success state with
            // the confirm button hidden, and after another 1500 ms it is dismissed, about 1.8 s
            // after the result arrives.
            if (result != null) {
                try {
                    switch (requestType) {
                        case 1:
                            try {
                                if (progressDialog != null) {
                                    // The Handler is created in onPostExecute on the main thread,
                                    // so both runnables can touch the dialog safely.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setTitleText("Subscribed!").changeAlertType(2);
                                            progressDialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressDialog != null)
                                                        progressDialog.dismiss();
                                                }
                                            }, 1500);

                                        }
                                    }, 300);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                if (progressDialog != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setTitleText("Subscribed!").changeAlertType(2);
                                            progressDialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressDialog != null)
                                                        progressDialog.dismiss();
                                                }
                                            }, 1500);
                                        }
                                    }, 300);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * After 200 ms, asks CityInfoRequest about the current city; its callback supplies the request
     * type, URL and body, and a SubscribeTask starts only if the network is available at that
     * moment.
     */
    public void loadEvents() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CityInfoRequest(EventListX.this, city, new ResponseCallback() {

                        @Override
                        public void onRequestReady(int t, String url, JSONObject message) {
                            if (NetworkUtils.isNetworkAvailable(EventListX.this)) {
                                new SubscribeTask(EventListX.this, t, url, message).execute(new String[0]);
                            }
                        }
                    });
                }
            }, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Indexing runs only when pageUri is set and the title is non-empty, which holds after
        // onCreate; the success and failure listeners are empty, and any other exception is only
        // logged.
        super.onStart();
        try {
            if (pageUri != null && !pageTitle.equals("")) {
                Indexable appIndexAction = Indexables.digitalDocumentBuilder().setName(pageTitle).setUrl("https://listings.example/" + searchQuery).build();
                final Task<Void> appIndexingTask = FirebaseAppIndex.getInstance().update(appIndexAction);
                appIndexingTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });
                appIndexingTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {

                    }
                });
                FirebaseUserActions.getInstance().start(buildIndexable());
            }
        } catch (Exception err) {
            AppLog.d(logTag, "something went wrong while starting App indexing");
            err.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // buildIndexable builds a fresh Action from the same pageTitle and searchQuery each time,
        // so this end call describes the same view as the start call in onStart.
        FirebaseUserActions.getInstance().end(buildIndexable());
    }

    private Action buildIndexable() {
        return com.google.firebase.appindexing.builders.Actions.newView(pageTitle, "https://www//listings.example/" + searchQuery);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1256 matches the request code used in openCalendar.
        if (requestCode == 1256) {
            try {
                if (resultCode == RESULT_OK) {
                    int sDay = data.getIntExtra("sDay", 0);
                    int sMonth = data.getIntExtra("sMonth", 0);
                    int sYear = data.getIntExtra("sYear", 0);
                    int eDay = data.getIntExtra("eDay", 0);
                    int eMonth = data.getIntExtra("eMonth", 0);
                    int eYear = data.getIntExtra("eYear", 0);
                    // Missing extras read as 0, so the range is applied only when the start day,
                    // month and year are all present; the end parts are passed on even when they
                    // are 0.
                    if (sDay != 0 && sMonth != 0 && sYear != 0) {
                        if (eventsFragment != null)
                            eventsFragment.applyDateRange(sDay, sMonth, sYear, eDay, eMonth, eYear, data.getStringExtra("filter_date"));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel, the fragment is told after 550 ms; the null check covers the
                    // fragment not existing at that point.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (eventsFragment != null)
                                eventsFragment.onCalendarCancelled();
                        }
                    }, 550);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registration in onResume; unregistering a receiver that is not registered
        // throws, and the catch absorbs it.
        try {
            AppLog.d(logTag, "remove networkListener");
            unregisterReceiver(networkReceiver);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued Volley request tagged with this activity, including the tag request
        // from loadTags, so its callbacks do not run against a destroyed activity.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    public void openCalendar() {
        try {
            // The result comes back to onActivityResult under request code 1256.
            Intent i = new Intent(EventListX.this, CalenderDialogActivity.class);
            startActivityForResult(i, 1256);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Puts the "All" entry with query "0" at index 0 before the request, so drawer position 0 maps
     * to "All". The response is cached under "explore_tags", and each fetched item is appended
     * after it. The first event load starts from this callback, not from onCreate.
     */
    public void loadTags() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tag_text", "All");
        map.put("tag_query", "0");
        tags.add(map);

        BuggyFile bFile = new BuggyFile();
        String url = bFile.composeString(51);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PrefsHelper.putString(EventListX.this, "explore_tags", response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // A response without an "item" array throws JSONException, which is
                            // caught, so neither the tag list nor the first event load is updated.
                            JSONArray jArr = response.getJSONArray("item");
                            for (int i = 0; i < jArr.length(); i++) {
                                HashMap<String, String> tagMap = new HashMap<>();
                                jArr.getJSONObject(i);
                                JSONObject jObject = jArr.getJSONObject(i);
                                tagMap.put("tag_text", jObject.getString("tag_text"));
                                tagMap.put("tag_slug", jObject.getString("tag_slug"));
                                tagMap.put("tag_query", jObject.getString("tag_query"));
                                tags.add(tagMap);
                            }
                            tagAdapter.notifyDataSetChanged();
                            //check for categoryCase
                            if (getIntent().hasExtra("categoryCase"))
                                applyCategoryFilter();
                            else  if (getIntent().hasExtra("search_keyword")) {
                                applySearchKey(getIntent().getStringExtra("search_keyword"));
                            } else {
                                eventsFragment.updateTagQuery(tagQuery);
                                eventsFragment.loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, pageOffset);
                                eventsFragment.categoryLabel.setText("CATEGORIES");
                            }
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.d(logTag, "getTags volley error");
                // On error the list is hidden and Volley's error message is shown, replaced by a
                // fixed connection message when the device is offline.
                eventsFragment.eventListView.setVisibility(View.GONE);
                eventsFragment.emptyText.setText(NetworkUtils.getErrorMessage(error));
                if (!NetworkUtils.isNetworkAvailable(EventListX.this)) {
                    eventsFragment.emptyText.setText("Couldn't Connect to the network.");
                }
                eventsFragment.emptyText.setVisibility(View.VISIBLE);
            }
        });
        // Volley's DefaultRetryPolicy with a 100 s timeout, one retry and a backoff multiplier of
        // 1 grows the timeout by 100% per retry, so the single retry waits up to 200 s. The
        // request is tagged with this activity so onDestroy can cancel it.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
        // Add the request to the RequestQueue.
        jsObjRequest.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue(jsObjRequest);

    }

    /**
     * Every open and close goes to the right-hand drawer, the only one this listener setup
     * handles.
     */
    public void setDrawerOpen(boolean open) {
        if (open) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, when the activity was opened from a
        // notification, it starts EventsCitypage before finishing.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (fromNotification) {
            Intent mainPage = new Intent(getApplicationContext(), EventsCitypage.class);
            startActivity(mainPage);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Picks the tag index from the "categoryName" extra, lowercased. If that extra is missing,
     * getStringExtra returns null, toLowerCase throws, and the index is read from "arg2" instead.
     * A name with no matching tag falls back to index 1, the first fetched tag. The chosen tag's
     * query then drives a reload from page 0.
     */
    private void applyCategoryFilter() {
        int catId = 0;
        String tempName = null;
        try {
            tempName = getIntent().getStringExtra("categoryName").toLowerCase();
        } catch (Exception e) {
            catId = getIntent().getIntExtra("arg2", 0);
        }
        String text = "";
        try
        {
            int size = tags.size();
            if (tempName != null) {
                // The lookup matches any value in a tag map (text, slug or query) exactly and
                // case-sensitively, so the lowercased name matches only values stored in
                // lowercase.
                int k = indexOfTag(tempName, tags);
                if (k != -1) {
                    catId = k;
                } else {
                    catId = 1;
                }
                AppLog.d(logTag, "category tag " + catId + " n" + k);
            }
            AppLog.d(logTag, "category tag bahar  " + catId);
            String tempCategoryName = tags.get(catId).get("tag_text");
            if (catId < size) {

                if (catId != 0) {
                    text = tags.get(catId).get("tag_query");
                    eventsFragment.categoryLabel.setText(tags.get(catId).get("tag_text"));
                }
            } else {
                text = "0";
            }
            tagQuery = text.trim();
            pageOffset = 0;
            // Writes the fragment's tagQuery and city fields directly instead of calling
            // updateTagQuery as the other search paths do.
            eventsFragment.tagQuery = tagQuery;
            eventsFragment.city = city;
            eventsFragment.eventList.clear();
            eventsFragment.eventAdapter.notifyDataSetChanged();

            if (tagQuery.equals("0")) {
                eventsFragment.emptyText.setText("We couldn't find any events! Please try changing the city");
            } else {
                eventsFragment.emptyText.setText("No Events For Search Result \"" + tempCategoryName + " \"");
            }
            eventsFragment.loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, pageOffset);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first tag map holding category among its values, or -1 if none
     * does.
     */
    private int indexOfTag(String category, ArrayList<HashMap<String, String>> tags) {
        try {
            for (int i = 0; i < tags.size(); i++) {
                HashMap<String, String> temp = tags.get(i);
                if (temp.containsValue(category)) {
                    return i;
                }
            }
        } catch (Exception e) {
            AppLog.d(logTag, "category tag e" + e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * A key such as "dddd-dd-dd" made of digits, optionally followed by "#", sets both the
     * fragment's start and end date to the key, "#" included, and leaves tagQuery as it was. Any
     * other key becomes tagQuery as is, without the quotes that typed searches add.
     */
    public void applySearchKey(String key) {
        key=key.trim();
        AppLog.d(logTag, "key = " + key);
        String pattern = "^(\\d){4}-(\\d){2}-(\\d){2}(#)?$";                                              //check for date pattern
        if (key.matches(pattern)) {
            AppLog.d(logTag, "matches date pattern");
            eventsFragment.startDate = key;
            eventsFragment.endDate = key;
        } else {
            tagQuery = key;
        }
        eventsFragment.tagState = "null";
        pageOffset = 0;
        eventsFragment.eventList.clear();
        eventsFragment.eventAdapter.notifyDataSetChanged();
        // Ensures exactly one loading footer is present before the new load, the same way
        // searchFromInput does.
        if (eventsFragment.eventListView.getFooterViewsCount() == 0)
            eventsFragment.eventListView.addFooterView(eventsFragment.footerView);
        eventsFragment.updateTagQuery(tagQuery);
        eventsFragment.loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, pageOffset);
        eventsFragment.emptyText.setText("No Events For Search Result \"" + key + " \"");
    }
}
