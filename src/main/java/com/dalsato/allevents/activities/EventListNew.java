/*
 * Shows a scrolling list of events for one city and lets the user narrow it by category and by
 * date range, all held in one EventSearchObject. onCreate builds that object from intent extras,
 * fetches the category choices, loads the first page and registers the screen with Firebase App
 * Indexing. Each filter change goes through reloadEvents, which resets the paging state and
 * fetches page 0 again. An EndlessScrollListener requests further pages and also slides the search
 * header in and out of view, while parseEvents marks where each labelled section starts. After
 * every first-page load, maybeSubscribe either posts a city newsletter subscription for a
 * logged-in user or shows a follow banner whose tap runs SubscribeTask.
 */
package com.dalsato.allevents.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.callbacks.ResponseCallback;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.Analytics;
import com.dalsato.allevents.helper.CityInfoRequest;
import com.dalsato.allevents.helper.FilterSelectListener;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.list.CalenderDialogActivity;
import com.dalsato.allevents.model.Category2;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.model.EventSearchObject;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AnalyticsEvent;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.nineoldandroids.view.ViewHelper;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.appindexing.Indexable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class EventListNew extends android.support.v7.app.AppCompatActivity {

    /**
     * ButterKnife fills both bound views in onCreate; they stay null until ButterKnife.bind runs
     * after setContentView.
     */
    @BindView(R.id.event_list)
    ListView mEventList;
    @BindView(R.id.tv_no_events_found)
    TextView tv_no_events_found;

    // variables
    private EventSearchObject eventSearchObject;
    /**
     * Backing list shared with eventListAdapter; it is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<com.dalsato.allevents.model.Event> mEvents;
    /**
     * Category choices for the genre popup; index 0 is the "All Events" entry that loadExploreTags
     * adds before its request, which indexOfCategory uses as its fallback.
     */
    private ArrayList<Category2> EXPLORE_GRID_CATS;
    /**
     * Loading row added as a list footer while a request runs and removed when the request
     * finishes.
     */
    private View footerView;
    private CardView root_lay_header_search;
    /**
     * Newsletter banner inside the second list header; maybeSubscribe shows it when no email is
     * known, and a tap or the close button collapses it.
     */
    private RelativeLayout follow_lay;
    /**
     * Page number sent to the server; reloadEvents resets it to 0 and the scroll listener
     * increments it before each next-page request.
     */
    private int page = 0;
    private TextView tv_explore_date_filter, tv_explore_genre_filter;
    /**
     * loading is true while a list request is in flight and blocks reloads, extra page requests
     * and item clicks. subscribingCity is used by parseEvents to remember that the first featured
     * event has already been marked, and only reloadEvents resets it.
     */
    private boolean loading = false, subscribingCity = false;
    /**
     * Set after any non-null reply to the method 0 subscribe call; from then on maybeSubscribe
     * sends nothing more for this screen.
     */
    private boolean subscribeCallSucceed = false;
    private NetworkChecker net;
    /**
     * Number of rows reached (first visible plus visible count) at the last paging check;
     * reloadEvents resets it.
     */
    private int lastVisibleIndex;
    /**
     * Label of the previously parsed event, carried across pages so a section heading is not
     * repeated at a page boundary; the text "null" means nothing has been parsed yet.
     */
    private String lastRegion = "null";
    private String cacheKey = "";
    /**
     * True when the intent carried isFromNotification; it decides what onDestroy clears and which
     * preference an item click writes.
     */
    private boolean FromNotificaionActivity = false;

    // offset and scroll stuff
    private int lastHeaderMarginTop = 0;
    /**
     * Upper bound of the header translation: at 0 the search header is fully shown.
     */
    private final int minScrollPosition = 0;
    /**
     * Lower bound of the header translation, negative: minus the search header height plus the nav
     * bar height, so at CUT_OFF the header is moved fully out of view.
     */
    private int CUT_OFF;
    private EventListAdapter eventListAdapter;
    /**
     * Height of each list row keyed by adapter position, recorded whenever that row is the first
     * visible child; computeScrollOffset sums these to estimate how far the list has scrolled.
     */
    private final Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
    /**
     * Scroll offset from the previous scroll callback, compared with the current one to get how
     * far the header should move.
     */
    private int previousScrollPosition = 0;
    /**
     * Set when a next-page request fails; it stops the scroll listener from asking for more pages
     * until reloadEvents clears it.
     */
    private boolean endofList = false;

    //analytics stuff
    private String prevUrl = "android-app://com.example.citylistings/http/citylistings.example/new%20york";
    /**
     * prevUrl and prevCategory describe the app-index view action currently started, so onStop or
     * the next reload can end exactly that action.
     */
    private String prevCategory = "all";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tracks the category view again each time the user comes back to this screen after it was
        // stopped.
        TrackCategoryView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_list_new);
        ButterKnife.bind(this);

        net = new NetworkChecker(this);
        // Must run before readIntentExtras, which sets the action bar title through
        // getSupportActionBar.
        setupToolbar();
        // With, say, a 56 px header and a 48 px nav bar, CUT_OFF is -104, the farthest the header
        // may be translated upward.
        CUT_OFF = -(getResources().getDimensionPixelSize(R.dimen.list_search_header_height) + getResources().getDimensionPixelSize(R.dimen.nav_bar_height));

        // Explore Adapter
        mEvents = new ArrayList<Event>();
        EXPLORE_GRID_CATS = new ArrayList<Category2>();
        eventListAdapter = new EventListAdapter(this, mEvents);
        // Inflated once and reused; loadEvents and loadMoreEvents add it only when the list has no
        // footer, so it never appears twice.
        footerView = View.inflate(this, R.layout.item_loading, null);
        // Inflated with the list as parent but not attached, so it gets list layout params; it is
        // added as a header below.
        View subscribeHeaderView = getLayoutInflater().inflate(R.layout.item_follow_city_newsletter, mEventList, false);
        follow_lay = (RelativeLayout) subscribeHeaderView.findViewById(R.id.item_follow_lay);
        Button close = (Button) subscribeHeaderView.findViewById(R.id.item_follow_x_img);
        root_lay_header_search = (CardView) findViewById(R.id.root_lay_header_search);
        tv_explore_date_filter = (TextView) findViewById(R.id.tv_date_popup);
        tv_explore_genre_filter = (TextView) findViewById(R.id.tv_category_popup);
        RelativeLayout linear_explore_filter_category = (RelativeLayout) findViewById(R.id.linear_explore_filter_category);
        RelativeLayout linear_explore_filter_date = (RelativeLayout) findViewById(R.id.linear_explore_filter_date);

        // Must run after the two filter text views are found, since it writes the chosen category
        // and date into them, and before any listener or load reads eventSearchObject.
        readIntentExtras();
        View placeholderHeader = getLayoutInflater().inflate(R.layout.view_search_header_placeholder, mEventList, false);
        mEventList.addHeaderView(placeholderHeader); // header pushes list down
        // Both headers are added before setAdapter, as ListView requires on older platform
        // versions; the two headers are why EventClickListener subtracts 2 from the clicked
        // position.
        mEventList.addHeaderView(subscribeHeaderView);
        mEventList.setAdapter(eventListAdapter);
        mEventList.setOnItemClickListener(new EventClickListener());

        mEventList.setDrawingCacheEnabled(false);


        linear_explore_filter_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 tells showFilterPopup to build the menu from the EXPLORE_GRID_CATS names
                // instead of inflating a menu resource.
                showFilterPopup(view, -1, new FilterSelectListener() {
                    @Override
                    public void onFilterSelected(String filter) {
                        tv_explore_genre_filter.setText(filter);
                        // An unmatched title gives index 0, the "All Events" entry, so the lookup
                        // below never sees -1.
                        int pos = indexOfCategory(EXPLORE_GRID_CATS, filter);
                        eventSearchObject.setKeywords(EXPLORE_GRID_CATS.get(pos).getKeywords());
                        eventSearchObject.setCategoryName(EXPLORE_GRID_CATS.get(pos).getName());
                        // Choosing "All Events" clears the tag so the request omits the category
                        // key; other choices set the tag only when the category has one, otherwise
                        // the previous tag is kept.
                        if (eventSearchObject.getCategoryName().toLowerCase().equals("all events")) {
                            eventSearchObject.setCategoryTag("");
                        } else {
                            if (EXPLORE_GRID_CATS.get(pos).getTag() != null) {
                                eventSearchObject.setCategoryTag(EXPLORE_GRID_CATS.get(pos).getTag());
                            }
                        }
                        // The reload uses the updated search object, and tracking afterwards
                        // records the newly chosen category.
                        reloadEvents();
                        TrackCategoryView();
                    }
                });
            }
        });
        linear_explore_filter_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup(view, R.menu.menu_explore_filter_date, new FilterSelectListener() {
                    @Override
                    public void onFilterSelected(String filter) {
                        // A title containing "Custom" opens the calendar picker, whose result
                        // arrives in onActivityResult; any other title is shown at once and passed
                        // lower-cased to applyDateFilter, which ignores titles it does not know.
                        if (!filter.contains("Custom")) {
                            tv_explore_date_filter.setText(filter);
                            applyDateFilter(filter.toLowerCase());
                        } else {
                            openCalendarDialog();
                        }
                    }
                });
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the banner from 48 dp to zero over 200 ms, after which animateHeight
                // hides it.
                animateHeight(follow_lay, false, (int) NetworkUtils.dpToPx(48.0F, getApplicationContext()), 200L);
            }
        });

        follow_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(follow_lay, false, (int) NetworkUtils.dpToPx(48.0F, getApplicationContext()), 200L);
                // The subscribe request starts 300 ms later, after the 200 ms collapse has
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // CityInfoRequest supplies the method, URL and body for the city;
                        // SubscribeTask then runs only when the device is online, and the method
                        // value decides whether a progress dialog appears.
                        new CityInfoRequest(EventListNew.this, eventSearchObject.getCity(), new ResponseCallback() {
                            @Override
                            public void onRequestReady(int method, String url, JSONObject dataObj) {
                                if (net.isConnected())
                                    new SubscribeTask(EventListNew.this, method, url, dataObj).execute();
                            }
                        });
                    }
                }, 300);

            }
        });

        // execute search
        try {
            // Category fetch, first page load and app indexing run in this order; an exception
            // here is swallowed so the screen still opens.
            loadExploreTags();
            loadEvents();
            updateAppIndex(false);
        } catch (Exception e) {

        }
    }

    // add code to app index
    public void updateAppIndex(boolean isReload) {

        try {


            // On a reload the view action started with the old category and URL is ended first,
            // before prevCategory and prevUrl are overwritten below.
            if (isReload) {
                com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(buildIndexAction(prevCategory, prevUrl));
            }

            String CatName = eventSearchObject.getCategoryName().toLowerCase().trim();
            // Spaces in the city query become %20, so "new york" turns into "new%20york" inside
            // the URL.
            String tempCityQuery = eventSearchObject.getCityQuery().toLowerCase().replace(" ", "%20");
            String FixedCatName = CatName;
            // Builds the URL slug: a name containing "&" turns each "&" into "-" and then drops
            // every space, so "Food & Drink" becomes "food-drink"; otherwise spaces become
            // hyphens, so "Live Music" becomes "live-music".
            if (CatName.contains("&")) {
                FixedCatName = FixedCatName.replace("&", "-").replace(" ", "");
            } else {
                FixedCatName = FixedCatName.replace(" ", "-");
            }

            String Title = "";
            // "All Events" has become "all-events" by this point; it maps to the slug "all" and a
            // title that names only the city.
            if (FixedCatName.equals("all-events")) {
                // if category name is all events
                FixedCatName = "all";
                Title = "Events in " + eventSearchObject.getCityQuery();
            } else {
                // if category name is not all events
                Title = eventSearchObject.getCategoryName().toLowerCase() + " events in " + eventSearchObject.getCityQuery();
            }

            // The final URL is the fixed prefix, the encoded city query and the slug, for example
            // ".../new%20york/live-music".
            String NewAppUrl = "android-app://com.example.citylistings/http/citylistings.example/" + tempCityQuery + "/" + FixedCatName;

            // These become the values ended by the next reload or by onStop.
            prevCategory = eventSearchObject.getCategoryName();
            prevUrl = NewAppUrl;
            Indexable indexable = new Indexable.Builder().setName(Title).setUrl(NewAppUrl).setDescription("Find information and tickets of upcoming events in " + eventSearchObject.getCityQuery() + "like parties, concerts, meets,shows, sports, club, reunion, Performance | " + Title).build();

            // The outcome of the index update is not acted on; both listeners below are empty.
            com.google.android.gms.tasks.Task<Void> appIndex = com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(indexable);
            appIndex.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
            appIndex.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });

            // Starts a view action for the new page; it is paired with the end call in the reload
            // branch above and the one in onStop.
            com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(buildIndexAction(prevCategory, prevUrl));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start and end calls both go through here, so they build matching actions from the same
     * category and URL.
     */
    private com.google.firebase.appindexing.Action buildIndexAction(String category, String nowUrl) {
        return com.google.firebase.appindexing.builders.Actions.newView(category, nowUrl);
    }

    private void TrackCategoryView() {
        try {
            // Both sides of the OR make the same test, so tracking happens only when the category
            // is not "all events" in any letter case.
            if (!eventSearchObject.getCategoryName().toLowerCase().equals("all events") || !eventSearchObject.getCategoryName().toLowerCase().equals("all events")) {
                // Upper-cases the first letter for the "category name" property; an empty name
                // throws here and the catch skips tracking.
                String categoryName = eventSearchObject.getCategoryName().substring(0, 1).toUpperCase() + eventSearchObject.getCategoryName().substring(1);
                Map<String, String> params = new HashMap<>();
                params.put("category name", categoryName);
                params.put("category tag", eventSearchObject.getCategoryName().toLowerCase());
                params.put("city", eventSearchObject.getCity());
                params.put("city_query", eventSearchObject.getCityQuery());
                Analytics.getInstance(getApplicationContext())
                        .track("category viewed", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        try {

            // Remembered for onDestroy and for the item click handler.
            FromNotificaionActivity = getIntent().getBooleanExtra("isFromNotification", false);
            // A parcelled search object is used as it is; otherwise one is built field by field
            // from separate extras.
            if (getIntent().getParcelableExtra("event_search_obj") != null) {
                // we have a pre-built event search object
                eventSearchObject = (EventSearchObject) getIntent().getParcelableExtra("event_search_obj");
                getSupportActionBar().setTitle("Events in " + eventSearchObject.getCity());
                tv_explore_genre_filter.setText(eventSearchObject.getCategoryName());
                tv_explore_date_filter.setText(eventSearchObject.getDateFilterName());

            } else {
                // construct a search object based upon the intent params
                eventSearchObject = new EventSearchObject();
                // A search keyword sets both the keywords and the category name; a categoryName
                // extra further down overrides the name.
                if (getIntent().getStringExtra("search_keyword") != null) {
                    eventSearchObject.setKeywords(getIntent().getStringExtra("search_keyword"));
                    eventSearchObject.setCategoryName(getIntent().getStringExtra("search_keyword"));
                    // An empty keyword makes substring throw, and the outer catch then skips every
                    // remaining extra and the tracking call.
                    tv_explore_genre_filter.setText(eventSearchObject.getCategoryName().substring(0, 1).toUpperCase() + eventSearchObject.getCategoryName().substring(1));
                }
                // The city falls back from the intent to the saved location and then to "New
                // York"; the city query below follows the same order on its own, so the two can
                // come from different sources.
                if (getIntent().getSerializableExtra("city") != null) {
                    eventSearchObject.setCity(getIntent().getSerializableExtra("city").toString());
                } else {
                    if (new LocationPrefs(this).getCity() != null) {
                        eventSearchObject.setCity(new LocationPrefs(this).getCity());
                    } else {
                        eventSearchObject.setCity("New York");
                    }
                }
                getSupportActionBar().setTitle("Events in " + eventSearchObject.getCity());
                if (getIntent().getSerializableExtra("query") != null) {
                    eventSearchObject.setCityQuery(getIntent().getSerializableExtra("query").toString());
                } else {
                    if (new LocationPrefs(this).getCityQuery() != null) {
                        eventSearchObject.setCityQuery(new LocationPrefs(this).getCityQuery());
                    } else {
                        eventSearchObject.setCityQuery("New York");
                    }
                }
                // categoryName fills both the name and the tag, so loadEvents sends it as the
                // category filter.
                if (getIntent().getStringExtra("categoryName") != null) {
                    eventSearchObject.setCategoryName(getIntent().getStringExtra("categoryName"));
                    eventSearchObject.setCategoryTag(getIntent().getStringExtra("categoryName"));
                    tv_explore_genre_filter.setText(eventSearchObject.getCategoryName().substring(0, 1).toUpperCase() + eventSearchObject.getCategoryName().substring(1));
                }
                if (getIntent().getStringExtra("categoryKeywords") != null) {
                    eventSearchObject.setKeywords(getIntent().getStringExtra("categoryKeywords"));
                }
                // date_of_query serves both as the shown filter name and as the start date; no end
                // date is set here.
                if (getIntent().getStringExtra("date_of_query") != null) {
                    eventSearchObject.setDateFilterName(getIntent().getStringExtra("date_of_query"));
                    eventSearchObject.setStartDate(getIntent().getStringExtra("date_of_query"));
                    tv_explore_date_filter.setText(eventSearchObject.getDateFilterName());
                }

            }

            // Runs once per opening; onRestart and category changes track again later.
            TrackCategoryView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the current page (0 after reloadEvents) and replaces the whole list with it. The
     * same fields go into a JSON body and a parameter map handed to ApiRequest, and both callbacks
     * clear loading and end in maybeSubscribe, so the subscribe check follows every first-page
     * attempt, success or error.
     */
    private void loadEvents() {

        // Set before the request so the scroll listener, reloadEvents and item clicks wait until a
        // callback clears it.
        loading = true;

        if (mEventList.getFooterViewsCount() == 0) {
            mEventList.addFooterView(footerView);
        }

        setViewVisible(tv_no_events_found, false);
        setViewVisible(mEventList, true);
        JSONObject jsonBody = new JSONObject();
        Map<String, String> params = new HashMap<>();
        try {
            jsonBody.put("city", eventSearchObject.getCityQuery());
            params.put("city", eventSearchObject.getCityQuery());
            // ids is always "0" and type "json".
            jsonBody.put("ids", "0");
            params.put("ids", "0");
            jsonBody.put("venue", eventSearchObject.getVenue());
            params.put("venue", eventSearchObject.getVenue());
            jsonBody.put("keywords", eventSearchObject.getKeywords());
            params.put("keywords", eventSearchObject.getKeywords());
            jsonBody.put("sdate", eventSearchObject.getStartDate());
            params.put("sdate", eventSearchObject.getStartYear());
            jsonBody.put("edate", eventSearchObject.getEndDate());
            params.put("edate", eventSearchObject.getEndDate());
            jsonBody.put("page", "" + page);
            params.put("page", "" + page);
            jsonBody.put("type", "json");
            params.put("type", "json");
            // Each page asks for 20 events.
            jsonBody.put("rows", "20");
            params.put("rows", "20");
            // The category key is sent only when a tag is set, so "All Events", which clears the
            // tag, sends no category filter.
            if (!eventSearchObject.getCategoryTag().isEmpty()) {
                jsonBody.put("category", eventSearchObject.getCategoryTag());
                params.put("category", eventSearchObject.getCategoryTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(EventListNew.this, new ApiRequest.EventSearchCallback() {
            @Override
            public void onSuccess(int status, JSONObject response, String cacheKey_) {

                try {
                    cacheKey = cacheKey_;
                    ArrayList<Event> events = parseEvents(response);
                    if (events.size() > 0) {
                        // list is being displayed via a search query with results
                        mEvents.clear();
                        mEvents.addAll(events);
                        eventListAdapter.notifyDataSetChanged();
                        setViewVisible(tv_no_events_found, false);
                        setViewVisible(mEventList, true);
                        // A fresh listener replaces the old one so its lastRequestedPosition
                        // starts at 0 for the new result set.
                        mEventList.setOnScrollListener(null);
                        // set listener if so...
                        mEventList.setOnScrollListener(new EndlessScrollListener());
                    } else {
                        // no events at this location
                        tv_no_events_found.setText(getString(R.string.no_events_found));
                        // An empty first page hides the list and shows the no-events message.
                        setViewVisible(tv_no_events_found, true);
                        setViewVisible(mEventList, false);
                        mEvents.clear();
                        eventListAdapter.notifyDataSetChanged();
                    }

                    // The footer is removed in both branches; invalidate and requestLayout redraw
                    // the list without it.
                    if (mEventList.getFooterViewsCount() > 0) {
                        mEventList.removeFooterView(footerView);
                        mEventList.invalidate();
                        mEventList.requestLayout();
                    }
                    maybeSubscribe();
                } catch (Exception e) {
                    // A parse or view error shows a generic message and an empty list instead of
                    // partial results.
                    e.printStackTrace();
                    tv_no_events_found.setText("Aw, Snap! Something went wrong!");
                    setViewVisible(tv_no_events_found, true);
                    mEvents.clear();
                    eventListAdapter.notifyDataSetChanged();
                    setViewVisible(tv_no_events_found, true);
                    setViewVisible(mEventList, false);
                }
                // Cleared only after the whole update so no other request starts while the list is
                // changing.
                loading = false;
            }

            @Override
            public void onError(int status, String errorMesg, String cacheKey_) {
                loading = false;
                try {
                    // Removes the response cached under this key from the request queue's cache so
                    // the same query goes to the network next time.
                    RequestManager.getInstance(EventListNew.this).getRequestQueue().getCache().remove(cacheKey_);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The error text from ApiRequest is shown in place of the list.
                tv_no_events_found.setText(errorMesg);
                setViewVisible(tv_no_events_found, true);
                mEvents.clear();
                eventListAdapter.notifyDataSetChanged();
                setViewVisible(tv_no_events_found, true);
                setViewVisible(mEventList, false);

                if (mEventList.getFooterViewsCount() > 0) {
                    mEventList.removeFooterView(footerView);
                    mEventList.invalidate();
                    mEventList.requestLayout();
                }
                maybeSubscribe();
            }
        }).execute(jsonBody, params);
    }

    /**
     * Runs after each first-page load until a subscribe call has had a reply. With a logged-in
     * email it posts a City subscription in the background; without one it shows the banner so the
     * user can subscribe by tapping it.
     */
    private void maybeSubscribe() {
        try {
            if (!subscribeCallSucceed) {

                if (getEmail() != null) {

                    try {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("type", "City");
                        dataObj.put("value", eventSearchObject.getCity());
                        dataObj.put("email", getEmail());
                        // The URL comes from BuggyFile.composeString(53); method 0 means no
                        // progress dialog, and the reply decides whether follow_lay stays visible.
                        new SubscribeTask(EventListNew.this, 0, new BuggyFile().composeString(53), dataObj).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    setViewVisible(follow_lay, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    //method used to setup the toolbar
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            // This title is overwritten by readIntentExtras with the chosen city; nothing here
            // runs when the layout has no toolbar.
            toolbar.setTitle("Events in Ahmedabad");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
    }

    /**
     * With menuRes -1 the items are the EXPLORE_GRID_CATS names in list order; any other value
     * inflates that menu resource. The chosen item's title is what the listener receives, so
     * callers match on title text.
     */
    private void showFilterPopup(View v, int menuRes, final FilterSelectListener fl) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            if (menuRes != -1) {
                popup.getMenuInflater().inflate(menuRes, popup.getMenu());
            } else {
                for (int i = 0; i < EXPLORE_GRID_CATS.size(); i++) {
                    popup.getMenu().add(EXPLORE_GRID_CATS.get(i).getName());
                }
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (fl != null)
                        fl.onFilterSelected(item.getTitle().toString());
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    menu.dismiss();
                }
            });
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Ends the view action started by updateAppIndex, using the current prevCategory and
        // prevUrl, before the activity stops.
        com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(buildIndexAction(prevCategory, prevUrl));
        super.onStop();
    }


    // begin features for events


    public void openCalendarDialog() {
        try {
            Intent intent = new Intent(this, CalenderDialogActivity.class);
            // Request code 1256 is the one onActivityResult matches.
            startActivityForResult(intent, 1256);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // See which child activity is calling us back.
        switch (requestCode) {
            case 1256:
                // Only an OK result is applied; a cancelled picker leaves the current date filter
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Get date filter data
                        int sday = data.getIntExtra("sDay", 0);
                        // Missing extras read as 0. The label changes only when start day, month
                        // and year are all non-zero, but the dates below are stored either way.
                        int smonth = data.getIntExtra("sMonth", 0);
                        int syear = data.getIntExtra("sYear", 0);
                        int eday = data.getIntExtra("eDay", 0);
                        int emonth = data.getIntExtra("eMonth", 0);
                        int eyear = data.getIntExtra("eYear", 0);
                        if (sday != 0 && smonth != 0 && syear != 0) {
                            tv_explore_date_filter.setText(data.getStringExtra("filter_date"));// set filter text
                        }
                        eventSearchObject.setStartDay(String.valueOf(sday));
                        eventSearchObject.setStartMonth(String.valueOf(smonth));
                        eventSearchObject.setStartYear(String.valueOf(syear));
                        eventSearchObject.setEndDay(String.valueOf(eday));
                        eventSearchObject.setEndMonth(String.valueOf(emonth));
                        eventSearchObject.setEndYear(String.valueOf(eyear));
                        // Dates are joined as year-month-day without zero padding, so month 3 and
                        // day 7 give "-3-7" after the year.
                        eventSearchObject.setStartDate(syear + "-" + smonth + "-" + sday);
                        eventSearchObject.setEndDate(eyear + "-" + emonth + "-" + eday);
                        // Reloads with the new range; reloadEvents does nothing if a request is
                        // still running.
                        reloadEvents();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    /**
     * Converts the "data" array into Event objects and marks which ones start a visible section by
     * setting featured to "true" or "false". A record whose Event constructor or "label" lookup
     * throws is skipped, and a missing "data" array yields an empty list. The section state lives
     * in subscribingCity and lastRegion, which persist across pages until reloadEvents resets
     * them.
     */
    public ArrayList<Event> parseEvents(JSONObject response) {

        ArrayList<Event> eventList = new ArrayList<>();
        try {

            JSONArray records = response.getJSONArray("data");
            int region;
            for (int i = 0; i < records.length(); i++) {
                try {
                    // add event to the list
                    Event event = new Event(records.getJSONObject(i));
                    String RegionCode = records.getJSONObject(i).getString("label");
                    // Records with a null or absent "featured" value get no flag at all and do not
                    // change lastRegion.
                    if (!records.getJSONObject(i).isNull("featured")) {

                        region = records.getJSONObject(i).optInt("featured");
                        // Among featured records only the first in the whole result set is marked,
                        // and lastRegion becomes "featured" so the next ordinary record starts a
                        // new section.
                        if (region >= 1) {
                            // only the first featured event starts a section
                            if (!subscribingCity) {
                                event.setFeatured("true");
                                subscribingCity = true;
                                lastRegion = "featured";
                            }
                        } else {
                            // An ordinary record starts a section when its label differs from the
                            // previous one: labels A, A, B give "true", "false", "true".
                            if (lastRegion.equals(RegionCode)) {
                                event.setFeatured("false");
                            } else {
                                event.setFeatured("true");
                                lastRegion = RegionCode;
                            }
                        }

                    }
                    eventList.add(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventList;
    }


    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is in either
     * direction.
     */
    private void setViewVisible(View v, boolean isVisible) {
        if (isVisible) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Posts dataObj as JSON to urlString off the main thread, then reacts on the main thread by
     * METHOD. Any non-zero method shows a progress dialog first; methods 1 and 3 turn it into a
     * "Subscribed!" message, while method 0 silently updates subscribeCallSucceed and follow_lay
     * of the enclosing activity.
     */
    private class SubscribeTask extends AsyncTask<String, Integer, String> {


        private Context context;
        private cn.pedant.SweetAlert.SweetAlertDialog pDialog;
        private String urlString;
        private JSONObject dataObj;
        private int METHOD;

        SubscribeTask(Context c, int method, String url, JSONObject data) {
            context = c;
            METHOD = method;
            urlString = url;
            dataObj = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

                // method 0 runs without a loading dialog
                if (METHOD != 0) {
                    // The dialog cannot be cancelled, so it stays until onPostExecute closes it.
                    pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, 5).setTitleText("Loading");
                    pDialog.getProgressHelper().setBarColor(android.support.v4.content.ContextCompat.getColor(context, R.color.success_stroke_color));
                    pDialog.show();
                    pDialog.setCancelable(false);
                }

        }

        /**
         * The arguments are not read; URL and body come from the constructor. Uses a 15 s connect
         * and 10 s read timeout and returns the body with each line followed by the platform line
         * separator, or null after any exception; the connection and reader are closed in finally.
         */
        protected String post(String... args) {
            String response = null;
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type",
                        "application/json");
                urlConnection.setRequestProperty("Accept",
                        "application/json");
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the JSON text of dataObj encoded as UTF-8.
                writer.write(dataObj.toString());
                writer.flush();
                writer.close();
                os.close();
                // getOutputStream has already opened the connection, and HttpURLConnection ignores
                // connect on an open connection.
                urlConnection.connect();

                reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(NL);
                }
                reader.close();
                response = sb.toString();

            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return response;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected String doInBackground(String... args) {

            // make Call to the url
            return post(args);
        }


        /**
         * The reply is trimmed first, so "true" followed by the appended line separator still
         * matches "true".
         */
        protected void onPostExecute(String result) {


            if (result != null) {
                try {
                    String source = result.trim();
                    switch (METHOD) {
                        case 0:
                            // Any non-null reply counts as done and stops later maybeSubscribe
                            // calls, even when the reply is not "true".
                            subscribeCallSucceed = true;
                            // A "true" reply hides the banner; anything else keeps it visible.
                            if (source.equals("true")) {
                                setViewVisible(follow_lay, false);
                            } else {
                                setViewVisible(follow_lay, true);
                            }
                            break;
                        case 1:
                            if (pDialog != null) {
                                // After 300 ms the dialog becomes the "Subscribed!" message with
                                // its confirm button hidden, and it is dismissed 1.5 s after that.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.setTitleText("Subscribed!").setConfirmText("OK").changeAlertType(2);
                                        (pDialog.findViewById(R.id.confirm_button)).setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pDialog != null)
                                                    pDialog.dismiss();
                                            }
                                        }, 1500);
                                    }
                                }, 300);
                            }
                            break;
                        case 3:

                            if (pDialog != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.setTitleText("Subscribed!").setConfirmText("OK").changeAlertType(2);
                                        (pDialog.findViewById(R.id.confirm_button)).setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pDialog != null)
                                                    pDialog.dismiss();
                                            }
                                        }, 1500);
                                    }
                                }, 300);
                            }
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pDialog != null) {
                // A null result means the request failed, so the dialog is simply closed.
                pDialog.dismiss();
            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Up finishes the screen and returns true; any other item goes to the superclass.
            switch (item.getItemId()) {

                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    finish();
                    break;

                default:
                    // If we got here, the user's action was not recognized.
                    // Invoke the superclass to handle it.
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Takes a lower-cased popup title, writes the start and end fields plus year-month-day strings
     * into eventSearchObject, stores a capitalised filter name and reloads. "all" and "all dates"
     * set every field to "0". An unknown title changes nothing and does not reload.
     */
    public void applyDateFilter(String filter) {

        Calendar c;

        switch (filter) {
            case "all":
                eventSearchObject.setStartDay("0");
                eventSearchObject.setStartMonth("0");
                eventSearchObject.setStartYear("0");
                eventSearchObject.setEndDay("0");
                eventSearchObject.setEndMonth("0");
                eventSearchObject.setEndYear("0");
                eventSearchObject.setStartDate("0");
                eventSearchObject.setEndDate("0");
                // Capitalises only the first letter, so "this weekend" is stored as "This
                // weekend".
                eventSearchObject.setDateFilterName(filter.substring(0, 1).toUpperCase() + filter.substring(1));// preferred format
                reloadEvents();
                break;
            case "all dates":
                eventSearchObject.setStartDay("0");
                eventSearchObject.setStartMonth("0");
                eventSearchObject.setStartYear("0");
                eventSearchObject.setEndDay("0");
                eventSearchObject.setEndMonth("0");
                eventSearchObject.setEndYear("0");
                eventSearchObject.setStartDate("0");
                eventSearchObject.setEndDate("0");
                eventSearchObject.setDateFilterName(filter.substring(0, 1).toUpperCase() + filter.substring(1));// preferred format
                reloadEvents();
                break;
            case "today":
                // Start and end are both today; Calendar months count from 0, hence the +1.
                c = Calendar.getInstance();
                //startDate
                eventSearchObject.setStartYear(String.valueOf(c.get(Calendar.YEAR)));// set eventSearchObject start year
                eventSearchObject.setStartMonth(String.valueOf(c.get(Calendar.MONTH) + 1));// set eventSearchObject start month
                eventSearchObject.setStartDay(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));// set eventSearchObject start day

                //end date
                eventSearchObject.setEndYear(String.valueOf(c.get(Calendar.YEAR)));//set eventSearchObject end year
                eventSearchObject.setEndMonth(String.valueOf(c.get(Calendar.MONTH) + 1));//set eventSearchObject end month
                eventSearchObject.setEndDay(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));// set eventSearchObject end day

                eventSearchObject.setStartDate(eventSearchObject.getStartYear() + "-" + eventSearchObject.getStartMonth() + "-" + eventSearchObject.getStartDay());
                eventSearchObject.setEndDate(eventSearchObject.getEndYear() + "-" + eventSearchObject.getEndMonth() + "-" + eventSearchObject.getEndDay());
                eventSearchObject.setDateFilterName(filter.substring(0, 1).toUpperCase() + filter.substring(1));// preferred format
                reloadEvents();
                break;

            case "tomorrow":
                c = Calendar.getInstance();
                // Adding a day rolls over month and year, so the last day of a month becomes the
                // first of the next.
                c.add(Calendar.DATE, 1); // set day of month to next day
                //startDate
                eventSearchObject.setStartYear(String.valueOf(c.get(Calendar.YEAR)));// set eventSearchObject start year
                eventSearchObject.setStartMonth(String.valueOf(c.get(Calendar.MONTH) + 1));// set eventSearchObject start month
                eventSearchObject.setStartDay(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));// set eventSearchObject start day

                //end date
                eventSearchObject.setEndYear(String.valueOf(c.get(Calendar.YEAR)));//set eventSearchObject end year
                eventSearchObject.setEndMonth(String.valueOf(c.get(Calendar.MONTH) + 1));//set eventSearchObject end month
                eventSearchObject.setEndDay(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));// set eventSearchObject end day

                eventSearchObject.setStartDate(eventSearchObject.getStartYear() + "-" + eventSearchObject.getStartMonth() + "-" + eventSearchObject.getStartDay());
                eventSearchObject.setEndDate(eventSearchObject.getEndYear() + "-" + eventSearchObject.getEndMonth() + "-" + eventSearchObject.getEndDay());
                eventSearchObject.setDateFilterName(filter.substring(0, 1).toUpperCase() + filter.substring(1));// preferred format
                reloadEvents();
                break;
            case "this weekend":
                // start on Saturday of the current week
                c = Calendar.getInstance();
                // 7 is Calendar.SATURDAY; setting DAY_OF_WEEK picks the Saturday within the
                // current week as the default locale's first day of week defines it.
                c.set(Calendar.DAY_OF_WEEK, 7);

                eventSearchObject.setStartYear(String.valueOf(c.get(Calendar.YEAR)));// set eventSearchObject start year
                eventSearchObject.setStartMonth(String.valueOf(c.get(Calendar.MONTH) + 1));// set eventSearchObject start month
                eventSearchObject.setStartDay(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));// set eventSearchObject start day

                //end date: the following day

                c.add(Calendar.DATE, 1);
                // The end is the day after that Saturday.
                eventSearchObject.setEndYear(String.valueOf(c.get(Calendar.YEAR)));//set eventSearchObject end year
                eventSearchObject.setEndMonth(String.valueOf(c.get(Calendar.MONTH) + 1));//set eventSearchObject end month
                eventSearchObject.setEndDay(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));// set eventSearchObject end day

                eventSearchObject.setStartDate(eventSearchObject.getStartYear() + "-" + eventSearchObject.getStartMonth() + "-" + eventSearchObject.getStartDay());
                eventSearchObject.setEndDate(eventSearchObject.getEndYear() + "-" + eventSearchObject.getEndMonth() + "-" + eventSearchObject.getEndDay());
                eventSearchObject.setDateFilterName(filter.substring(0, 1).toUpperCase() + filter.substring(1));// preferred format
                reloadEvents();
                break;
            default:
                break;
        }

    }

    /**
     * Ignored while a load is running; when offline it shows a toast and keeps the current list.
     * Otherwise it clears the list and resets the page, scroll index, end flag and section state,
     * so parseEvents starts sections afresh, then loads page 0 and replaces the app-index action.
     */
    private void reloadEvents() {
        if (!loading) {
            if (net.isConnected()) {
                if (mEvents.size() > 0) {
                    mEvents.clear();
                    eventListAdapter.notifyDataSetChanged();
                }
                setViewVisible(tv_no_events_found, false);
                setViewVisible(mEventList, true);
                page = 0;
                lastVisibleIndex = 0;
                endofList = false;
                subscribingCity = false;
                lastRegion = "null";
                loadEvents();
                // true so the view action of the previous filter is ended before the new one
                // starts.
                updateAppIndex(true);

            } else {
                // inform user to connect to the internet
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }


    // Explore Filter functionality
    public void loadExploreTags() {

        JSONObject postParams = new JSONObject();
        // "All Events" with keywords "0" is added before the request, so the popup always has at
        // least this entry and indexOfCategory has its index 0 fallback.
        Category2 newCat1 = new Category2();
        newCat1.setName("All Events");
        newCat1.setKeywords("0");
        EXPLORE_GRID_CATS.add(newCat1);

        try {

            // Each saved location field is sent only when a value is stored.
            if (PrefsHelper.getString(EventListNew.this, "local_region_code", null) != null)
                postParams.put("region_code", PrefsHelper.getString(this, "local_region_code", null));

            if (PrefsHelper.getString(EventListNew.this, "local_country", null) != null)
                postParams.put("country", PrefsHelper.getString(EventListNew.this, "local_country", null));

            if (PrefsHelper.getString(EventListNew.this, "local_city", null) != null)
                postParams.put("city", PrefsHelper.getString(EventListNew.this, "local_city", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL comes from BuggyFile.composeString(128).
        String url = new BuggyFile().composeString(128);
        // method 1 is POST
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject speakersResponse) {
                try {
                    // The raw response is saved under "explore_tags" before it is parsed.
                    PrefsHelper.putString(EventListNew.this, "explore_tags", speakersResponse.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Each element of "item" becomes a Category2 appended after "All Events"; this
                    // arrives asynchronously, so a popup opened earlier shows only "All Events".
                    JSONArray records = speakersResponse.getJSONArray("item");
                    for (int index = 0; index < records.length(); index++) {
                        Category2 category = new Category2(records.getJSONObject(index));
                        EXPLORE_GRID_CATS.add(category);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves only the "All Events" entry.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // 50 s timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the same
        // timeout.
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        RequestManager.getInstance(EventListNew.this).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Linear search by exact, case-sensitive name, returning 0 when nothing matches or the list is
     * empty. With names [All Events, Music], "Music" gives 1 and "music" gives 0.
     */
    public int indexOfCategory(List<Category2> list, String value) {
        int position = -1;
        for (Category2 category2 : list) {
            position++;
            if (category2.getName().equals(value)) {
                return position;
            }
        }
        return 0;
    }

    /**
     * Runs on every item click before the detail screen opens.
     */
    private void addToCalendar(Event events) {

        CalendarHelper calendarHelper = new CalendarHelper(EventListNew.this);
        String endTime = String.valueOf(events.getEndTime());
        String startTime = String.valueOf(events.getStartTime());
        if (startTime != null)
            try {
                // without an end time the event lasts one day
                if (endTime == null || "".equals(endTime) || " ".equals(endTime)) {
                    // A blank end time becomes the start time plus 86400, so a start of "1000"
                    // gives "87400"; a non-numeric start here throws and the event is not added.
                    endTime = (Long.parseLong(startTime) + 86400) + "";
                }
                calendarHelper.addEvent(events.getEventId(), events.getEventName(), events.getShareUrl(), events.getLocation(), events.getBannerUrl(), events.getThumbUrl(), events.getThumbUrlLarge(), events.getStartTimeDisplay(), endTime);

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a screen opened from a notification clears the shared city path.
        if (FromNotificaionActivity) {
            clearCityState();
        }

    }

    private void clearCityState() {
        try {
            // Resets the static AnalyticsEvent.cityPath to an empty string when it holds a value.
            if (!TextUtils.isEmpty(AnalyticsEvent.cityPath)) {
                AnalyticsEvent.cityPath = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // list scrolling functionality
    public int computeScrollOffset(ListView listView) {
        // Estimates the scroll distance as the hidden part of the first visible row plus the
        // recorded heights of all rows above it. With rows of 100 px, first visible position 3 and
        // its top at -40, the result is 40 + 300 = 340.
        int top;
        final View child = listView.getChildAt(0);
        if (child == null) {
            return 0;
        }
        top = -child.getTop();
        // Records the current first visible row's height on every call.
        listViewItemHeights.put(listView.getFirstVisiblePosition(), child.getHeight());
        // Rows that were never the first visible child have no entry and add nothing, so the
        // estimate runs low until they have been seen.
        for (int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                top += listViewItemHeights.get(i); // add all heights of the views that are gone
        }
        return top;
    }

    // this has state
    private class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Row count at which the last page was requested, so repeated callbacks at the same bottom
         * position send only one request.
         */
        private int lastRequestedPosition = 0;


        EndlessScrollListener() {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Paging runs only while no page has failed and the adapter holds more than 20 rows;
            // the count includes both headers and any footer, so a full first page of 20 events
            // gives 22.
            if (!endofList && totalItemCount > 20) {
                if (!loading) {

                    lastVisibleIndex = firstVisibleItem + visibleItemCount;
                    // The bottom is reached when first visible plus visible count equals the
                    // total, for example 18 + 4 = 22.
                    if (lastVisibleIndex == totalItemCount) {
                        if (lastRequestedPosition != lastVisibleIndex) {
                            if (net.isConnected()) {
                                lastRequestedPosition = lastVisibleIndex;
                                // page advances before the request; a failed request sets
                                // endofList, so that page is not asked for again.
                                page++;
                                loadMoreEvents();
                            }
                        }
                    }
                }

            }

            try {
                // The header moves only when the list is more than two rows longer than the screen
                // and holds over five events.
                if (totalItemCount > visibleItemCount + 2 && mEvents.size() > 5) {

                    int currentScrollPosition = computeScrollOffset(mEventList);

                    // Moves the header by the scroll change while it stays within CUT_OFF and 0.
                    // With CUT_OFF -200, header at -50 and scroll from 300 to 360, it goes to
                    // -110; scrolling to 500 would give -250, so the last branch pins it at
                    // CUT_OFF.
                    if (lastHeaderMarginTop + (previousScrollPosition - currentScrollPosition) <= minScrollPosition && lastHeaderMarginTop + (previousScrollPosition - currentScrollPosition) >= CUT_OFF) {
                        // should handle scrolling naturally
                        lastHeaderMarginTop = lastHeaderMarginTop + (previousScrollPosition - currentScrollPosition);
                        previousScrollPosition = currentScrollPosition;
                    } else if (previousScrollPosition > currentScrollPosition) {
                        //client scrolled up quickly to the top of the view
                        lastHeaderMarginTop = minScrollPosition;
                        previousScrollPosition = currentScrollPosition;
                    } else {
                        // user scrolled down quickly beyond the range
                        lastHeaderMarginTop = CUT_OFF;
                        previousScrollPosition = currentScrollPosition;
                    }

                    // nineoldandroids ViewHelper applies the translation to the search card.
                    ViewHelper.setTranslationY(root_lay_header_search, lastHeaderMarginTop);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    private class EventClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Clicks are ignored while a request is in flight. Clicked position 2 maps to
                // mEvents index 0; a header click gives a negative index, which throws and is
                // swallowed by the catch.
                if (!loading) {
                    // the list has two header views
                    com.dalsato.allevents.model.Event event = mEvents.get(position - 2);
                    // The event is added to the calendar on every click, before the detail screen
                    // opens.
                    addToCalendar(event);
                    ArrayList<Event> events = new ArrayList<Event>();
                    events.add(event);
                    if (FromNotificaionActivity) {
                        PrefsHelper.putBoolean(EventListNew.this, "shouldEventListXDestroy", false);
                    }
                    Intent i = new Intent(EventListNew.this, EventDetailSinglePage.class);
                    // The position extra is the index in mEvents, while the list sent holds only
                    // the clicked event.
                    i.putExtra("position", position - 2);
                    i.putParcelableArrayListExtra("eventListData", events);
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the current page and appends it to the list. It sends the same fields as loadEvents
     * and does not call maybeSubscribe. An empty page appends nothing and leaves endofList false;
     * only an error stops further paging.
     */
    private void loadMoreEvents() {
        try {
            loading = true;


            if (mEventList.getFooterViewsCount() == 0) {
                mEventList.addFooterView(footerView);
            }

            setViewVisible(tv_no_events_found, false);
            setViewVisible(mEventList, true);

            JSONObject jsonBody = new JSONObject();
            Map<String, String> params = new HashMap<>();
            try {
                jsonBody.put("city", eventSearchObject.getCityQuery());
                params.put("city", eventSearchObject.getCityQuery());
                jsonBody.put("ids", "0");
                params.put("ids", "0");
                jsonBody.put("venue", eventSearchObject.getVenue());
                params.put("venue", eventSearchObject.getVenue());
                jsonBody.put("keywords", eventSearchObject.getKeywords());
                params.put("keywords", eventSearchObject.getKeywords());
                jsonBody.put("sdate", eventSearchObject.getStartDate());
                params.put("sdate", eventSearchObject.getStartYear());
                jsonBody.put("edate", eventSearchObject.getEndDate());
                params.put("edate", eventSearchObject.getEndDate());
                jsonBody.put("page", "" + page);
                params.put("page", "" + page);
                jsonBody.put("type", "json");
                params.put("type", "json");
                jsonBody.put("rows", "20");
                params.put("rows", "20");
                if (!eventSearchObject.getCategoryTag().isEmpty()) {
                    jsonBody.put("category", eventSearchObject.getCategoryTag());
                    params.put("category", eventSearchObject.getCategoryTag());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ApiRequest(EventListNew.this, new ApiRequest.EventSearchCallback() {

                @Override
                public void onSuccess(int status, JSONObject response, String cacheKey_) {
                    try {
                        cacheKey = cacheKey_;
                        ArrayList<Event> events = parseEvents(response);
                        if (events.size() > 0) {
                            // Appended, not replaced, so earlier pages stay in the list.
                            mEvents.addAll(events);
                            eventListAdapter.notifyDataSetChanged();
                            setViewVisible(tv_no_events_found, false);
                            setViewVisible(mEventList, true);
                        }
                        if (mEventList.getFooterViewsCount() > 0) {
                            mEventList.removeFooterView(footerView);
                            mEventList.invalidate();
                            mEventList.requestLayout();
                        }


                    } catch (Exception e) {
                        // The footer is also removed when parsing fails, so the loading row does
                        // not stay behind.
                        if (mEventList.getFooterViewsCount() > 0) {
                            mEventList.removeFooterView(footerView);
                            mEventList.invalidate();
                            mEventList.requestLayout();
                        }
                    }
                    loading = false;
                }

                @Override
                public void onError(int status, String errorMesg, String cacheKey_) {
                    // no more events to load
                    loading = false;
                    // The cached entry for the failed key is dropped below, as in loadEvents.
                    endofList = true;
                    try {
                        RequestManager.getInstance(EventListNew.this).getRequestQueue().getCache().remove(cacheKey_);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mEventList.getFooterViewsCount() > 0) {
                        mEventList.removeFooterView(footerView);
                        mEventList.invalidate();
                        mEventList.requestLayout();
                    }
                }
            }).execute(jsonBody, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the view's height from 0 up to targetHeight, or from targetHeight down to 0, over
     * duration ms. A reflective onMeasure call measures the view first, and a failure there is
     * only logged. A collapse of 96 px is at 72 px when a quarter of the way through and ends with
     * the view GONE.
     */
    private static Animation animateHeight(final View view, final boolean isVisible,
                                           final int targetHeight, long duration) {

        try {
            // getDeclaredMethod looks only at the view's own class, so a class that inherits
            // onMeasure throws here and the error is logged.
            Method m = view.getClass().getDeclaredMethod("onMeasure", int.class,
                    int.class);
            m.setAccessible(true);
            m.invoke(
                    view,
                    View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                            ((View) view.getParent()).getMeasuredHeight(),
                            View.MeasureSpec.AT_MOST));
        } catch (Exception e) {
            Log.e("test", "", e);
        }
        // The height is zeroed and the view made visible before the animation, whose first frame
        // then sets the starting height.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                final int newHeight = isVisible ? (int) (targetHeight * interpolatedTime)
                        : (int) (targetHeight * (1 - interpolatedTime));
                if (isVisible) {
                    view.setVisibility(View.VISIBLE);
                }
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
                // Hiding happens only on the final frame of a collapse, after the height has
                // reached 0.
                if (interpolatedTime == 1 && !isVisible)
                    view.setVisibility(View.GONE);
            }

            @Override
            public boolean willChangeBounds() {
                // Reports that the view's bounds change during the animation, since it changes the
                // layout height every frame.
                return true;
            }

        };
        a.setDuration(duration);
        view.startAnimation(a);
        return a;
    }

}
