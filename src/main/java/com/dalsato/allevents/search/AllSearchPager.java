/*
 * Drives the search screen. It first shows a category grid and the trending tags and nearby cities
 * fetched from the server, with the tab strip hidden. From the first search on, it adds a
 * three-tab pager of event, user and organizer fragments. Text reaches performSearch through the
 * keyboard's search action or a one-second debounce timer, and performSearch builds the fragments
 * on first use and sends the query to the fragment for the current tab. Tag, city and category
 * taps open EventListNew with extras built from the stored city and query.
 */
package com.dalsato.allevents.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.activities.EventListNew;
import com.dalsato.allevents.adapter.CategoryAdapter;
import com.dalsato.allevents.adapter.CityAdapter;
import com.dalsato.allevents.adapter.TagAdapter;
import com.dalsato.allevents.helper.Analytics;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.GridSpacingItemDecoration;
import com.dalsato.allevents.model.Category;
import com.dalsato.allevents.model.City;
import com.dalsato.allevents.model.Tag;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.RequestManager;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllSearchPager extends AppCompatActivity implements CategoryAdapter.CategoryClickListener {
    /**
     * Holds the search fragments in tab order (events, users, organizers) once setupFragments
     * runs. The same list object is handed to TabsAdapter, which overwrites entries with the
     * instances actually attached, and performSearch casts entries 0, 1 and 2 by index.
     */
    private List<Fragment> fragments;

    @BindView(R.id.general_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.pager_search_box)
    EditText searchBox;
    @BindView(R.id.pager_search_clear)
    ImageView searchClear;
    @BindView(R.id.tabs)
    TabLayout tabLayout;

    @BindView(R.id.linear_static_searchview)
    LinearLayout linear_static_view;
    @BindView(R.id.grid_search_nearby_cities)
    GridView mNearbyCitiesGrid;
    @BindView(R.id.grid_search_trending)
    GridView mTrendingTagsGrid;
    @BindView(R.id.relative_trnding_tags_view)
    RelativeLayout rel_tags_show_view;
    @BindView(R.id.relative_nearby_citis_view)
    RelativeLayout rel_trending_city_s_view;
    @BindView(R.id.txt_search_city_trending_header)
    TextView tv_header_trending_city;

    private CityAdapter cityAdapter;
    private ArrayList<City> cities;
    private TagAdapter tagAdapter;
    private ArrayList<Tag> tags;
    /**
     * Maps a tag slug to its query string, filled from the stored explore tags. openCategorySearch
     * looks lowercased names up here to choose between a category search and a plain keyword
     * search.
     */
    private HashMap<String, String> categoryKeywords;

    private Spring scaleSpring;
    /**
     * Low friction against this tension lets the clear button's scale bounce before it settles,
     * which gives the pop in showClearButton.
     */
    public final SpringConfig springConfig = SpringConfig.fromOrigamiTensionAndFriction(50, 6);
    /**
     * Index of the visible pager page, updated on page change and saved across recreation;
     * performSearch uses it to pick the fragment.
     */
    public int currentTab = 0;
    private String logTag = AppLog.tagFor(AllSearchPager.class);
    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule again. onDestroy
     * cancels the current one so that no pending search runs after the activity is gone.
     */
    private Timer searchTimer = new Timer();
    /**
     * True until the first performSearch builds the tab fragments, and true again after recreation
     * because the fragments list starts empty.
     */
    private boolean firstLoad = true;
    /**
     * Parallel to categoryIcons: entry i of each array forms one tile, so both arrays must keep
     * the same order, and the icons must be at least as many as the names.
     */
    private final String[] categoryNames = new String[] {
            "Business", "Concerts", "Exhibitions", "Food & Drinks", "Meetups",
            "Parties", "Sports", "Health & Wellness"
    };
    private Integer[] categoryIcons = new Integer[]{
            R.drawable.search_buisiness, R.drawable.search_concerts, R.drawable.search_exhibitions,
            R.drawable.search_food_and_drinks, R.drawable.search_meetups, R.drawable.search_parties,
            R.drawable.search_sports, R.drawable.search_health
    };

    /**
     * city is the display name; cityQuery goes to the server and into the query extra. Both
     * default to New York and are replaced by the saved location when LocationPrefs has one.
     */
    private String city = "New York";
    private String cityQuery = "New York";
    private String tagsMessage = "";
    private String citiesMessage = "";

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
        searchTimer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        ButterKnife.bind(AllSearchPager.this);
        setupToolbar();
        fragments = new ArrayList<>();

        cities = new ArrayList<>();
        tags = new ArrayList<>();
        categoryKeywords = new HashMap<>();
        ArrayList<Category> items = new ArrayList<>();

        if (new LocationPrefs(AllSearchPager.this).getCity() != null) {
            city = new LocationPrefs(AllSearchPager.this).getCity();
        }
        if (new LocationPrefs(AllSearchPager.this).getCity() != null) {
            cityQuery = new LocationPrefs(AllSearchPager.this).getCity();
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewGridSearch);
        ImageView pager_back_logo = (ImageView) findViewById(R.id.pager_back_logo);

        // Each adapter wraps the same list that the load callbacks append to, so
        // notifyDataSetChanged alone refreshes the grid.
        cityAdapter = new CityAdapter(this, cities);
        mNearbyCitiesGrid.setAdapter(cityAdapter);

        tagAdapter = new TagAdapter(this, tags);
        mTrendingTagsGrid.setAdapter(tagAdapter);

        // With nested scrolling off, the category grid scrolls with its parent instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);

        for (int i = 0; i < categoryNames.length; i++) {
            items.add(new Category(categoryNames[i], 0, categoryIcons[i]));
        }

        recyclerView.setAdapter(new CategoryAdapter(this, items, AllSearchPager.this));
        // The span count of 2 matches the two columns of the GridLayoutManager set next.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 25, false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        SpringSystem springSystem = SpringSystem.create();
        scaleSpring = springSystem.createSpring();
        scaleSpring.setSpringConfig(springConfig);
        // The listener maps spring value v to a scale of 1 - v on the clear button, so the resting
        // value 0 means full size.
        scaleSpring.addListener(new ScaleSpringListener());

        tv_header_trending_city.setText("Trending in " + city);

        searchBox.setHintTextColor(Color.WHITE);
        searchBox.setTextColor(Color.WHITE);
        searchBox.requestFocus();

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event){
                try {
                    // Only the keyboard's search key triggers an immediate search. The length
                    // check uses the untrimmed text, so a box of spaces passes and performSearch
                    // gets an empty string, which clears the current tab.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if(searchBox.getText().toString().length() !=0) {
                            performSearch(searchBox.getText().toString().trim());
                            hideKeyboard();
                            return false;
                        }
                    }
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Debounced search: runs once typing has paused for DELAY ms
        searchBox.addTextChangedListener(new TextWatcher() {
            private final long DELAY = 1000;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged on each edit and only toggles the clear button;
                // setClearButtonVisible ignores repeated true calls while the button is already
                // showing.
                if (s.length()==0) {
                    setClearButtonVisible(false);
                }else {
                    setClearButtonVisible(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The trimmed text is captured here, so the delayed task searches the value as it
                // stood at this keystroke.
                final String text = s.toString().trim();
                // Cancelling drops the previous keystroke's pending task, so only the last edit in
                // a one-second window survives. Example: typing j, a, z quickly schedules three
                // tasks, but only the one for jaz runs, 1000 ms after the z.
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the search is posted to the
                        // UI thread, since it touches views and fragments.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Text shorter than three characters is skipped, including empty
                                // text, so deleting everything does not clear results here; the
                                // keyboard action or a tab change does that.
                                if (text.length() >= 3) {
                                    performSearch(text);
                                }
                            }
                        });
                    }
                }, DELAY);
            }
        });

        // Starts hidden; the text watcher shows it once the box has content.
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button again.
                searchBox.setText("");
                searchBox.requestFocus();
                showKeyboard();
            }
        });


        // With three pages, a limit of 2 keeps every tab's fragment alive from any position, so
        // switching tabs does not destroy a fragment that performSearch may cast and call.
        mViewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(mViewPager);
        // A tab tap moves the pager; the page listener added in setupFragments then records the
        // tab and reruns the search.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                hideKeyboard();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        pager_back_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTrendingTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes tags directly, because the adapter was built over this
                    // same list.
                    String tag = tags.get(position).getName();
                    openCategorySearch(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        mNearbyCitiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A nearby city opens the event list with that city's own name and query
                    // rather than the saved location.
                    Intent intent = new Intent(AllSearchPager.this, EventListNew.class);
                    intent.putExtra("city", cities.get(position).getName());
                    intent.putExtra("query", cities.get(position).getQuery());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try{
            // Explore tags are read first so that categoryKeywords is filled before any tap;
            // loadTrendingTags then chains the nearby-cities request.
            loadExploreTags();
            loadTrendingTags();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a searched analytics event. Its type is the caller's keyword and its keywords value is
     * the trimmed box text; failures are printed, not thrown.
     */
    public void trackSearch(String keyword){
        try
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", keyword);
            params.put("keywords", searchBox.getText().toString().trim());
            Analytics.getInstance(getApplicationContext())
                    .track("searched", params);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Requests trending tags for cityQuery, which goes both in the JSON body and as a header. Both
     * the success and the error callback start loadNearbyCities, so the two requests run one after
     * the other.
     */
    private void loadTrendingTags(){
        JSONObject requestBuilder = new JSONObject();
        HashMap<String,String> headerBuilder = new HashMap<>();
        try {
            requestBuilder.put("city_query",cityQuery);
            headerBuilder.put("city_query",cityQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(AllSearchPager.this, new ApiRequest.ListWithMessageCallback() {
            @Override
            public void onSuccess(int responseCode, JSONArray response,String message) {
                try {
                    // A null response leaves the tag section's visibility untouched, but the
                    // cities are still loaded.
                    tagsMessage = message;
                    if (response != null) {
                        ArrayList<Tag> tagList = parseTags(response);
                        if (tagList.size() > 0) {
                            // Results are appended, not replaced; this runs once per onCreate,
                            // where the list is created empty.
                            tags.addAll(tagList);
                            tagAdapter.notifyDataSetChanged();
                            rel_tags_show_view.setVisibility(View.VISIBLE);
                        }else {
                            rel_tags_show_view.setVisibility(View.GONE);
                        }
                    }
                    loadNearbyCities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int responseCode,String errorMessage,String message) {
                try{
                    // On failure the server message is stored on the request session and the tag
                    // section is hidden; nearby cities load anyway.
                    RequestManager.getInstance(AllSearchPager.this).getRequestQueue().getSession().setError(message);
                    rel_tags_show_view.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                loadNearbyCities();
            }
        }).request(requestBuilder,headerBuilder,new BuggyFile().composeString(119));
    }


    /**
     * Keeps at most the first 8 entries and skips any that fail to parse without filling the gap.
     * Example: 10 entries with a bad one at index 2 give 7 tags.
     */
    private ArrayList<Tag> parseTags(JSONArray response) {
        ArrayList<Tag> tagList = new ArrayList<>();
        try {
            int limit = Math.min(8, response.length());
            for (int i = 0; i < limit; i++) {
                try {
                    tagList.add(new Tag(response.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tagList;
    }

    /**
     * Same request shape as loadTrendingTags, but keyed city instead of city_query, and it ends
     * the chain: neither of its callbacks starts another load.
     */
    private void loadNearbyCities() {
        JSONObject requestBuilder = new JSONObject();
        HashMap<String,String> headerBuilder = new HashMap<>();
        try {
            requestBuilder.put("city",cityQuery);
            headerBuilder.put("city",cityQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(AllSearchPager.this, new ApiRequest.ListWithMessageCallback() {
            @Override
            public void onSuccess(int responseCode, JSONArray response,String message) {
                try {
                    citiesMessage = message;
                    if (response != null) {
                        ArrayList<City> cityList = parseCities(response);
                        if (cityList.size() > 0) {
                            cities.addAll(cityList);
                            cityAdapter.notifyDataSetChanged();
                            rel_trending_city_s_view.setVisibility(View.VISIBLE);
                        }else {
                            rel_trending_city_s_view.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int responseCode,String errorMessage,String message) {
                try{
                    RequestManager.getInstance(AllSearchPager.this).getRequestQueue().getSession().setError(message);
                    rel_trending_city_s_view.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).request(requestBuilder,headerBuilder,new BuggyFile().composeString(118));
    }

    /**
     * Reads up to the first 6 entries, each parsed on its own; a malformed entry is dropped, so
     * fewer than 6 cities can come back even from a long array.
     */
    private ArrayList<City> parseCities(JSONArray response) {
        ArrayList<City> cityList = new ArrayList<>();
        try{
            int limit = Math.min(6, response.length());
            for (int i = 0; i < limit; i++) {
                try {
                    cityList.add(new City(response.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return cityList;
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The tab strip stays hidden until setupFragments runs on the first search.
        tabLayout.setVisibility(View.GONE);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstLoad", firstLoad);
        outState.putInt("currentVisibleTabIndex", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("isFirstLoad")) {
            // onCreate has already rebuilt fragments as an empty list, so after recreation this is
            // true and the next search builds the tabs again.
            firstLoad = savedInstanceState.getBoolean("isFirstLoad") || fragments.isEmpty();
        }
        if (savedInstanceState.containsKey("currentVisibleTabIndex")) {
            currentTab = savedInstanceState.getInt("currentVisibleTabIndex");
        }
    }


    /**
     * Creates the three search fragments in tab order, attaches them through TabsAdapter and shows
     * the tabs. performSearch calls it while firstLoad is true, and each call appends three more
     * fragments to the list.
     */
    public void setupFragments() {
        firstLoad = false;
        tabLayout.setVisibility(View.VISIBLE);
        try {
            fragments.add(Fragment.instantiate(AllSearchPager.this, SearchEventsFragment.class.getName()));
            fragments.add(Fragment.instantiate(AllSearchPager.this, SearchUsersFragment.class.getName()));
            fragments.add(Fragment.instantiate(AllSearchPager.this, SearchOrganizersFragment.class.getName()));
            TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager(), fragments);
            mViewPager.setAdapter(tabsAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Moving to another tab reruns the box's current text there, so a query typed
                    // on EVENTS is also run on USERS; an empty box clears that tab.
                    currentTab = position;
                    performSearch(searchBox.getText().toString().trim());
                    hideKeyboard();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Builds the tabs on the first call, then passes query to the fragment for currentTab. A
     * non-empty query runs only if it differs, ignoring case, from that fragment's current query;
     * an empty query clears the fragment. Example: searching Jazz right after jazz on the events
     * tab does nothing.
     */
    public void performSearch(String query) {
        try {
            if (firstLoad) {
                AppLog.d(logTag, "was first load , initializing fragments");
                setupFragments();
            }
            showKeyboard();
            switch (currentTab) {
                case 0:
                    // The cast by index depends on the order set in setupFragments; TabsAdapter
                    // keeps each slot pointing at the attached instance.
                    SearchEventsFragment searchEventsFragment = (SearchEventsFragment) fragments.get(0);
                    if (!query.equals("")) {
                        if (!searchEventsFragment.currentQuery.equalsIgnoreCase(query)) {
                            searchEventsFragment.performSearch(query);
                        }
                    } else {
                        searchEventsFragment.clearSearch();
                    }
                    break;
                case 1:
                    SearchUsersFragment searchUsersFragment = (SearchUsersFragment) fragments.get(1);
                    if (!query.equals("")) {
                        if (!searchUsersFragment.query.equalsIgnoreCase(query)) {
                            searchUsersFragment.search(query);
                        }
                    } else {
                        searchUsersFragment.reset();
                    }
                    break;
                case 2:
                    SearchOrganizersFragment searchOrganizersFragment = (SearchOrganizersFragment)fragments.get(2);
                    if (!query.equals("")) {
                        if (!searchOrganizersFragment.currentQuery.equalsIgnoreCase(query)) {
                            searchOrganizersFragment.performSearch(query);
                        }
                    } else {
                        searchOrganizersFragment.clearSearch();
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(AllSearchPager.this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Showing animates only when the button is GONE, so further typing does not replay the pop;
     * hiding always runs.
     */
    public void setClearButtonVisible(boolean visible) {
        if (visible) {
            if (searchClear.getVisibility() == View.GONE) {
                showClearButton();
            }
        } else {
            hideClearButton();
        }
    }

    /**
     * Driving the spring to 1 starts shrinking the button, and 30 ms later the end value goes back
     * to 0 so that it springs back to full size.
     */
    public void showClearButton() {
        linear_static_view.setVisibility(View.GONE);
        searchClear.setVisibility(View.VISIBLE);
        scaleSpring.setEndValue(1d);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleSpring.setEndValue(0d);
            }
        }, 30);
    }

    /**
     * Shrinks toward half size, then after 100 ms hides the button only if the box is still empty;
     * if text came back in the meantime, it pops the button in again instead.
     */
    public void hideClearButton() {
        scaleSpring.setEndValue(0.5d);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchBox.getText().length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    showClearButton();
                }
            }
        }, 100);
    }

    @Override
    public void onCategoryClick(Category category) {
        openCategorySearch(category.getName());
    }

    /**
     * Opens EventListNew for the saved city. If the lowercase name is a key in categoryKeywords,
     * it sends that name and its query; otherwise it sends the raw name as search_keyword.
     * Example: Concerts is looked up as concerts.
     */
    private void openCategorySearch(String name) {
        try{
            Intent intent = new Intent(this,EventListNew.class);
            intent.putExtra("city",city);
            intent.putExtra("query",cityQuery);
            if(categoryKeywords.containsKey(name.toLowerCase())){
                intent.putExtra("categoryName",name.toLowerCase(Locale.getDefault()));
                intent.putExtra("categoryKeywords",categoryKeywords.get(name.toLowerCase(Locale.getDefault())));
                startActivity(intent);
            }else{
                intent.putExtra("search_keyword",name);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public class ScaleSpringListener implements SpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            float value = (float) spring.getCurrentValue();
            // Inverts the spring value, so value 0 gives scale 1 and value 1 gives scale 0.
            value = 1f - value;
            searchClear.setScaleX(value);
            searchClear.setScaleY(value);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
        }

        @Override
        public void onSpringActivate(Spring spring) {
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {
        }
    }

    /**
     * Serves pages straight from the shared fragments list, with fixed titles for three tabs.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;
        private CharSequence[] tabTitles = {"EVENTS", "USERS", "ORGANIZERS"};

        public TabsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may return an existing instance rather than the one in the
            // list, so the slot is overwritten; this keeps the activity's casts on the attached
            // fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for positions 0 to 2, matching the three fragments that setupFragments
            // adds.
            return tabTitles[position];
        }

    }



    /**
     * Parses the JSON saved under explore_tags and maps each item's tag_slug to its tag_query. The
     * map is replaced only when at least one entry was read. A missing or malformed stored value,
     * or any entry lacking either key, throws; the exception is caught and categoryKeywords stays
     * as it was.
     */
    private  void loadExploreTags(){
        try{
            String explore_tags = PrefsHelper.getString(AllSearchPager.this, "explore_tags", null);
            JSONObject object = new JSONObject(explore_tags);
            HashMap<String,String> tagsMap = new HashMap<>();
            JSONArray exploreTags =object.getJSONArray("item");
            JSONObject tag;
            for(int i=0;i<exploreTags.length();i++){
                tag =exploreTags.getJSONObject(i);
                tag =exploreTags.getJSONObject(i);
                tagsMap.put(tag.getString("tag_slug"),tag.getString("tag_query"));
            }
            if(tagsMap.size()>0){
                categoryKeywords.clear();
                categoryKeywords.putAll(tagsMap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
