/*
 * Shows a personalized event feed in a sticky-header list. The feed comes from saved instance
 * state, from feed JSON cached in preferences and parsed on a background task, or from a POST to
 * the feed service. loadFeed builds the request body from stored follows, interests, city and
 * login email. Its response is saved to preferences, turned into FeedGroup objects by parseFeed
 * and handed to a new PersonalizeAdapter; when a user is logged in, a first load without the email
 * is followed by one with it. The list top is shared by two detached header views: an update
 * prompt, added when checkAppVersion finds a newer version, and a call-to-action header chosen by
 * updateHeaderState. Requests are tagged with the fragment so onDestroy can cancel them, and
 * onStop drops the delayed header callback.
 */
package com.dalsato.allevents.personalized;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.UserIntrest;
import com.dalsato.allevents.adapter.PersonalizeAdapter;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.NetworkingSliderActivity;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fields here are shared by the lifecycle callbacks, the Volley listeners, the delayed header
 * Runnable and PersonalizedFeedTask.onPostExecute, so a change to one flag affects all of those
 * paths.
 */
public class PersonalizedFragment extends Fragment {

    /**
     * List the adapter is built on. It is null until one of the load paths in onActivityCreated
     * sets it. The network response clears and refills whatever list object is current and makes a
     * new adapter; PersonalizedFeedTask and restored state replace the reference outright.
     */
    private ArrayList<FeedGroup> feedItems;

    /**
     * Bound by ButterKnife in onCreateView; the null checks on it elsewhere cover calls made after
     * onDestroyView unbinds.
     */
    @BindView(R.id.personalize_lv)
    StickyListHeadersListView mEventslist;

    @BindView(R.id.noeventtext)
    TextView noeventtext;

    /**
     * Set true once onActivityCreated has started a network load, or fallen back to one after bad
     * stored JSON. Nothing in this class sets it back to false, so once true the hourly refresh
     * branch only updates its timestamp and starts no second load.
     */
    private boolean feedRequested = false;

    /**
     * feedIdle goes false when loadFeed starts and true when either listener finishes. refreshing
     * guards refreshFeed so one user-triggered refresh is in flight at a time; both listeners
     * clear it, as does the NullPointerException path in refreshFeed.
     */
    private boolean feedIdle = true;
    private boolean refreshing = false;

    private PersonalizeAdapter adapter;

    /**
     * Header label whose text doubles as the action key in the header click listener;
     * updateHeaderState writes it.
     */
    public TextView changeCityText;

    private RelativeLayout updateAppButton;
    private View headerView;
    private View updateAppView;
    private ImageView cityIcon;
    /**
     * updateAvailable is set by the version check and decides, after each feed response and on
     * view re-creation, whether the update prompt replaces the call-to-action header. initialized
     * lives on the fragment instance and survives view destruction, so the version request runs
     * once per instance.
     */
    private boolean updateAvailable = false;
    private boolean initialized = false;
    /**
     * In-memory copy of the haveClickedNetworking preference, read at view creation and set
     * together with it on tap, so updateHeaderState can skip the networking prompt without another
     * preference read.
     */
    private boolean networkingClicked;
    /**
     * Captured in onAttach and passed to loadFeed, PrefsHelper and the adapters. Unlike
     * getActivity(), nothing here clears it after detach.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personalized, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Jumps the list to its first row. The null check lets this be called before binding or after
     * onDestroyView has unbound the views.
     */
    public void scrollToTop() {
        if (mEventslist != null) {
            mEventslist.setSelection(0);
        }
    }

    /**
     * Spinner bound with the other views; each use checks for null so it can be touched after
     * unbinding.
     */
    @BindView(R.id.progress_personalized)
    AEProgressbar progress;

    Unbinder unbinder;

    /**
     * Saves the current list under "data" so onActivityCreated can restore it without a network
     * call. The list's elements must be serializable too for the Bundle to be written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", feedItems);
    }

    /**
     * Cancels every queued or running Volley request tagged with this fragment, which covers the
     * version check and all feed requests. Cancelled requests do not deliver to their listeners,
     * so nothing touches the fragment after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
    }

    /**
     * Keeps the host Activity when the context is one; otherwise activity keeps its previous
     * value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

    }

    /**
     * Releases the ButterKnife bindings; bound view fields such as mEventslist and progress are
     * null after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * Drops the pending header Runnable so it does not touch the list after the fragment stops.
     * Without a prior updateHeaderState call the handler is still null.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Builds the header views, picks where the feed comes from, wires the header click handlers
     * and attaches the adapter. The version check and the hourly refresh are decided here too, so
     * this method sets the starting state for everything else.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.d("personalized feed", "feed called");
        super.onActivityCreated(savedInstanceState);
        // Both header views are inflated with no parent and are not yet in the list. Each is a
        // single View instance that is added and removed as a header many times later.
        updateAppView = View.inflate(getActivity(), R.layout.update_app, null);
        headerView = View.inflate(getActivity(), R.layout.header_personalized_feed, null);
        updateAppButton = (RelativeLayout) updateAppView.findViewById(R.id.update_app_button);
        RelativeLayout cityLay = (RelativeLayout) headerView.findViewById(R.id.feed_change_city_lay);
        changeCityText = (TextView) headerView.findViewById(R.id.feed_tv_change_city);
        cityIcon = (ImageView) headerView.findViewById(R.id.feed_change_city_icon);
        cityIcon.setVisibility(View.GONE);
        // isStoredFeedValid defaults to true. When something stores false, both the saved-state
        // and stored-JSON paths are skipped, and the stored JSON is cleared before a fresh network
        // load.
        boolean isStoredFeedValid = PrefsHelper.getBoolean(getActivity(), "isStoredFeedValid", true);
        networkingClicked = PrefsHelper.getBoolean(getActivity(), "haveClickedNetworking", false);

        noeventtext.setText("No Events found. \nChange your city from Explore tab.");
        // Raw feed response saved by the last successful loadFeed. It is null when nothing was
        // saved yet or refreshFeed cleared it.
        String storedFeedJson = PrefsHelper.getString(getActivity(), "personalize_data_feed", null);

        // On the first view of this instance the version check runs, and the headers are placed
        // when it answers. On a later view (the instance kept while its view was rebuilt) the
        // earlier result is reused: if an update was found, the prompt is re-added in place of the
        // call-to-action header.
        if (!initialized) {
            initialized = true;
            checkAppVersion();
        } else {
            try {
                if (updateAvailable) {
                    addHeaderView(updateAppView);
                    removeHeaderView(headerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tapping the header runs the action named by its current text, then removes the header.
        // It stays out of the list until updateHeaderState or a feed response adds it back. The
        // casts assume the host Activity is an EventsCitypage.
        cityLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String buttonText = changeCityText.getText().toString();

                // The header text doubles as the action key. Each branch matches the first word of
                // a string set in updateHeaderState ("Log", "Connect", "Choose"). If those strings
                // are reworded without keeping their first word, a tap only passes headerView to
                // removeHeaderView(...).
                if (buttonText.startsWith("Tap")) {
                    ((EventsCitypage) getActivity()).showCitySelector();
                } else if (buttonText.startsWith("Connect")) {
                    // Both the preference and the field are set, so the networking prompt is not
                    // chosen again now or after the view is rebuilt.
                    PrefsHelper.putBoolean(getActivity(), "haveClickedNetworking", true);
                    networkingClicked = true;
                    Intent intent = new Intent(getActivity(), NetworkingSliderActivity.class);
                    startActivity(intent);
                } else if (buttonText.startsWith("Log")) {
                    // Only opens the login options when no user is logged in; either way the
                    // header is removed below.
                    if (!((EventsCitypage) getActivity()).isUserLoggedIn()) {
                        ((EventsCitypage) getActivity()).showLoginOptions();
                    }
                } else if (buttonText.startsWith("Choose")) {
                    Intent intent = new Intent(getActivity(), UserIntrest.class);
                    startActivity(intent);
                }
                // Same detach, remove and reattach sequence as removeHeaderView(...), written out
                // inline.
                try {
                    if (Build.VERSION.SDK_INT < 19) {
                        mEventslist.setAdapter(null);
                    }
                    mEventslist.removeHeaderView(headerView);
                    if (Build.VERSION.SDK_INT < 19) {
                        mEventslist.setAdapter(adapter);
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (Build.VERSION.SDK_INT < 19) {
                        mEventslist.setAdapter(adapter);
                    }
                }


            }
        });
        // Opens the store page for the app. The flags start it in a new task, clear activities
        // above it and skip the transition animation.
        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // startActivity throws when nothing can handle the market URI. Because removeHeaderView(...)
                    // follows it, a failure leaves the prompt in place.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.example.citylistings"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mEventslist.removeHeaderView(updateAppView);
                } catch (Exception e) {

                    e.getLocalizedMessage();
                }
            }

        });

        // Feed sources in priority order: the list in saved state, then the stored JSON parsed on
        // a background thread, then the network. The first two are used only while
        // isStoredFeedValid is true.
        if (savedInstanceState != null && isStoredFeedValid) {
            // Unchecked cast of whatever onSaveInstanceState wrote under "data". If feedItems was
            // null at save time, it is null here too, and the adapter below is not set.
            feedItems = (ArrayList<FeedGroup>) savedInstanceState.getSerializable("data");
        } else if (storedFeedJson != null && isStoredFeedValid) {
            try {
                // Parsing runs on the shared thread pool rather than the serial AsyncTask
                // executor. feedItems keeps its current value until onPostExecute assigns the
                // parsed list, so on a first view the adapter below is not set here and the task
                // sets it.
                PersonalizedFeedTask feedTask = new PersonalizedFeedTask(new JSONObject(storedFeedJson));
                feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                feedItems = new ArrayList<>();
                loadFeed(activity, false);
                feedRequested = true;
            }
        } else {
            // Clears the stored feed and sets the flag back to true. The invalid state is consumed
            // once, and a later view may use a newly stored feed.
            if (!isStoredFeedValid) {
                PrefsHelper.putString(getActivity(), "personalize_data_feed", null);
                PrefsHelper.putBoolean(getActivity(), "isStoredFeedValid", true);
            }
            feedItems = new ArrayList<>();
            // The spinner is shown only on this network path; the response, the error listener and
            // the header Runnable hide it.
            if (progress != null && progress.getVisibility() == View.GONE) {
                progress.setVisibility(View.VISIBLE);
            }
            loadFeed(activity, false);
            feedRequested = true;
        }

        // Hourly check: 3600000 ms is 60 × 60 × 1000, one hour. With no stored time the default 0
        // makes the difference the whole current epoch time, so the first run always passes. Once
        // it passes, the timestamp is written whether or not a load starts.
        long lastUpdate = PrefsHelper.getLong(activity, "personalize_feed_last_update", 0L);

        /** Refresh user feed on background after a certain interval */
        if (System.currentTimeMillis() - lastUpdate > 3600000L) {
            PrefsHelper.putLong(activity, "personalize_feed_last_update", System.currentTimeMillis());
            // When feedRequested is still false, meaning the feed came from saved state or stored
            // JSON, the list is replaced with an empty one. Unless no city is chosen, it is then
            // reloaded with logged = true, so the email goes in the body.
            if (!feedRequested) {
                feedItems = new ArrayList<>();
                if (!EventsCitypage.cityUnset) {
                    loadFeed(activity, true);
                }
            }
        }

        // A list from saved state or from the branches above gets an adapter now. On the
        // stored-JSON path without a refresh, feedItems is left as it was and PersonalizedFeedTask
        // sets the adapter.
        if (feedItems != null) {
            adapter = new PersonalizeAdapter(activity, feedItems);
            mEventslist.setAdapter(adapter);
        }
    }

    /**
     * Handles adding headers without backward compatibility issue arising from Stickylistheadeslistview.
     **/
    private void addHeaderView(View headerView) {
        // Below API 19 the adapter is detached first and reattached after the header change, and
        // again if the list throws IllegalStateException, so an exception does not leave the list
        // without its adapter. On API 19 and up the adapter stays attached.
        try {
            if (Build.VERSION.SDK_INT < 19) {
                mEventslist.setAdapter(null);
            }
            mEventslist.addHeaderView(headerView);
            if (Build.VERSION.SDK_INT < 19) {
                mEventslist.setAdapter(adapter);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19) {
                mEventslist.setAdapter(adapter);
            }
        }
    }

    /**
     * Handles removing headers without backward compatibility issue arising from Stickylistheadeslistview.
     **/
    private void removeHeaderView(View headerView) {
        // Mirror of addHeaderView for removal, with the same adapter handling below API 19.
        try {
            if (Build.VERSION.SDK_INT < 19) {
                mEventslist.setAdapter(null);
            }
            mEventslist.removeHeaderView(headerView);
            if (Build.VERSION.SDK_INT < 19) {
                mEventslist.setAdapter(adapter);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19) {
                mEventslist.setAdapter(adapter);
            }
        }
    }


    /**
     * Asks the server for the latest version and compares it with the installed versionName, both
     * parsed as doubles. Example: installed "2.4" and latest "2.5" give 2.4 < 2.5, so the update
     * prompt is shown. A version string that is not a plain decimal throws NumberFormatException,
     * which is caught, and the headers are left as they are.
     */
    private void checkAppVersion() {
        AppLog.d("perso", "feed called version");
        BuggyFile buggyFile = new BuggyFile();
        String URL = buggyFile.composeString(82);
        // A null body makes Volley send this JsonObjectRequest as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response can arrive after an unknown delay; when the fragment is
                    // detached by then, it is dropped.
                    if (getActivity() != null) {
                        // A missing "data" field throws JSONException, which the outer catch logs.
                        String latestAppVerison = response.get("data").toString();
                        final Double latestAppVerisonDouble;
                        final Double installedAppVerisonDouble;
                        try {
                            installedAppVerisonDouble = Double.parseDouble(getActivity().getPackageManager()
                                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
                            latestAppVerisonDouble = Double.parseDouble(latestAppVerison);
                            // With a newer server version, the prompt goes in and the
                            // call-to-action header comes out. Otherwise the prompt is removed,
                            // and updateHeaderState picks a header after its delay.
                            if (installedAppVerisonDouble < latestAppVerisonDouble) {
                                updateAvailable = true;
                                addHeaderView(updateAppView);
                                removeHeaderView(headerView);
                            } else {
                                updateAvailable = false;
                                removeHeaderView(updateAppView);
                                updateHeaderState();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored. updateAvailable keeps its value (false on a new instance), and
            // the feed response still calls updateHeaderState in that case.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }

        );
        // Initial timeout 50000 ms and up to 3 retries. With a backoff multiplier of 1,
        // DefaultRetryPolicy adds the current timeout to itself on each retry: 50 s, 100 s, 200 s,
        // 400 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1f));
        // Lets Volley answer from its cache for the same cache key instead of the network.
        jsonObjectRequest.setShouldCache(true);
        // The tag lets onDestroy cancel this request with cancelAll(this).
        jsonObjectRequest.setTag(this);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * logged decides whether the login email goes into the body. The first load of a view passes
     * false, and the response listener starts a second load with true when a user is logged in;
     * refreshFeed and the hourly refresh pass true directly.
     */
    public void loadFeed(final Activity activity, final boolean logged) {
        // Marks a load in progress; both listeners set it back to true.
        feedIdle = false;

        final HashMap<String, Object> mPost = new HashMap<>();

        // With exactly one header, headerView is passed to removeHeaderView(...) before loading.
        if (mEventslist.getHeaderViewsCount() == 1) {
            try {
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(null);
                }
                mEventslist.removeHeaderView(headerView);
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(adapter);
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(adapter);
                }
            }
        } else if (mEventslist.getHeaderViewsCount() == 0) {
            try {
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(null);
                }
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(adapter);
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(adapter);
                }
            }
        }
        // Hides a previous "no events" or error message while the new request is pending.
        if (noeventtext.getVisibility() == View.VISIBLE) {
            noeventtext.setVisibility(View.GONE);
        }
        JSONObject postData = new JSONObject();

        //Following
        String storedFollowedList = PrefsHelper.getString(activity, "user_following", null);
        // Ids of followed organizers, taken from "organizer_id" of each stored object. Each
        // element is turned back into text and re-parsed, so an element that is not an object
        // throws and ends the loop; ids already put stay in the array.
        JSONArray followed = new JSONArray();

        if (storedFollowedList != null) {
            try {
                JSONArray json_array = new JSONArray(storedFollowedList);
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject tmp = new JSONObject(json_array.get(i).toString());
                    followed.put(tmp.get("organizer_id"));
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        //interests
        String interests = PrefsHelper.getString(activity, "user_interests", null);
        // Tag texts of the stored interests, built the same way. The "categories" field below is
        // sent whenever the stored string exists, so a stored empty array still sends an empty
        // "categories" array.
        JSONArray interested = new JSONArray();

        if (interests != null) {
            try {
                JSONArray json_array = new JSONArray(interests);
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject tmp = new JSONObject(json_array.get(i).toString());
                    interested.put(tmp.get("tag_text"));
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        //email
        String logged_in = getLoggedInEmail();
        try {
            JSONArray cities = new JSONArray();
            LocationPrefs locationPrefs = new LocationPrefs(getActivity());
            // The stored city is used as is when it is set or when a user is logged in. With
            // neither, a fixed default city is sent.
            if (locationPrefs.getCity() != null || getLoggedInEmail() != null) {
                cities.put(locationPrefs.getCity());
            } else {
                cities.put("New York");
            }
            postData.put("cities", cities);
            // The email is sent only for a logged load with a session email; an unlogged first
            // load sends no email even for a logged-in user.
            if (logged_in != null && logged) {
                postData.put("email", logged_in);
                mPost.put("email", logged_in);
            }

            if (interests != null) {
                postData.put("categories", interested);
                // mPost keeps the same values as strings for the getCacheKey() override below.
                mPost.put("categories", "" + interested);
            }
            if (storedFollowedList != null) {
                postData.put("organizers", followed);
                mPost.put("organizers", "" + followed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST with the JSON body. The anonymous subclass overrides getCacheKey so the body's
        // email, categories and organizers become part of the cache key.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://citylistings.example/api/personalized.php", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared first so refreshFeed can run again even if a later step in this listener
                // fails.
                refreshing = false;
                try {
                    // The raw response is stored so the next view can show it through
                    // PersonalizedFeedTask before the network answers. It is stored even when
                    // parseFeed finds no groups.
                    PrefsHelper.putString(getActivity(), "personalize_data_feed", response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // parseFeed returns a list in every case; an error response or bad JSON gives an
                // empty or partial one.
                ArrayList<FeedGroup> feed = parseFeed(response);

                try {
                    // A non-empty result replaces what is shown: the current list object is
                    // cleared and refilled and a new adapter is set. An empty result keeps the old
                    // groups on screen and also shows the "no events" text.
                    if (feed.size() > 0) {
                        if (getActivity() != null) {

                            feedItems.clear();
                            feedItems.addAll(feed);
                            adapter = new PersonalizeAdapter(getActivity(), feedItems);

                            mEventslist.setAdapter(adapter);
                        }
                    } else {
                        if (noeventtext.getVisibility() == View.GONE) {
                            noeventtext.setVisibility(View.VISIBLE);
                        }
                        // The header is removed and the spinner hidden only when nothing is on
                        // screen.
                        if (feedItems.size() == 0) {
                            try {
                                if (Build.VERSION.SDK_INT < 19) {
                                    mEventslist.setAdapter(null);
                                }
                                removeHeaderIfPresent();
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                if (Build.VERSION.SDK_INT < 19) {
                                    mEventslist.setAdapter(adapter);
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                if (Build.VERSION.SDK_INT < 19) {
                                    mEventslist.setAdapter(adapter);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The slide-in runs only when a header is present. The list starts 45 dp lower,
                // converted to pixels, and moves into place over 500 ms; the listener's methods
                // are empty.
                if (mEventslist != null && mEventslist.getHeaderViewsCount() > 0) {
                    mEventslist.clearAnimation();
                    Animation animation = new TranslateAnimation(0, 0, NetworkUtils.dpToPx(45f, PersonalizedFragment.this.activity), 0);
                    animation.setDuration(500);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mEventslist.startAnimation(animation); //To animate feed when content is added or removed.
                }
                //Reload with the user's email once logged in, unless this load already used it.
                if (getActivity() != null && getLoggedInEmail() != null && !logged) {
                    // A fresh list is assigned before the second load; that load's response clears
                    // and refills this new list. Until then the adapter set above keeps showing
                    // the previous list.
                    feedItems = new ArrayList<>();
                    loadFeed(PersonalizedFragment.this.activity, true);
                }
                feedIdle = true;
                try {
                    if (progress != null && progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                    // The update prompt takes the place of the call-to-action header. Otherwise
                    // the prompt is passed to removeHeaderView(...), and updateHeaderState picks the header after
                    // its delay.
                    if (updateAvailable) {
                        // Both headers are removed first, so adding the prompt cannot leave it in
                        // the list twice or next to the call-to-action header.
                        if (mEventslist.getHeaderViewsCount() > 0) {
                            mEventslist.removeHeaderView(headerView);
                            mEventslist.removeHeaderView(updateAppView);
                        }
                        mEventslist.addHeaderView(updateAppView);
                    } else {
                        if (mEventslist.getHeaderViewsCount() > 0) {
                            mEventslist.removeHeaderView(updateAppView);
                        }
                        updateHeaderState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden and the message from NetworkUtils is shown in
                // the empty-state view. The list keeps what it showed before, and the headers are
                // not updated.
                try {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    refreshing = false;
                    noeventtext.setText(NetworkUtils.getErrorMessage(error));
                    noeventtext.setVisibility(View.VISIBLE);
                    feedIdle = true;

                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        }) {
            @Override
            public String getCacheKey() {

                // super.getCacheKey() is built from the request URL. Example: with email E and
                // categories ["music"], the key is that string followed by email=E and
                // categories=["music"]. The cast to String holds because every value put into
                // mPost is a String.
                String sendServerPOST = super.getCacheKey();
                // Each mPost entry is appended as key=value after the string from super.getCacheKey().
                // Entries come in HashMap order.
                for (Map.Entry<String, Object> elements : mPost.entrySet()) {
                    sendServerPOST += elements.getKey() + "=" + (String) elements.getValue();
                }
                return sendServerPOST;
            }
        };
        // Same timeout and retry policy as checkAppVersion. The tag ties this request to cancelAll
        // in onDestroy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1f));
        jsonObjectRequest.setTag(this);
        RequestManager.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Returns the session email. The rest of the class treats null as "no user logged in".
     */
    private String getLoggedInEmail() {
        LoginSession session = LoginSession.getInstance(getActivity());
        return session.getEmail();
    }

    /**
     * Turns a feed response into groups. Only an "error" equal to "0" is accepted; getString turns
     * a numeric 0 into "0", so both forms pass. Anything else, including a missing field, gives an
     * empty list. Each element of "data" becomes one FeedGroup with its sources and events.
     */
    private ArrayList<FeedGroup> parseFeed(JSONObject response) {
        ArrayList<FeedGroup> feed = new ArrayList<>();
        try {
            if (response.getString("error").equals("0")) {
                JSONArray data = response.getJSONArray("data");

                // Each block is re-parsed from its text, and its source keys are tried in a fixed
                // order: organizer, invites, featured_city_events, popular_city_events,
                // newsletter_events, friends, followers, categories. An absent key throws
                // JSONException, which skips only that source, so the sources list holds the
                // present ones in this order.
                for (int kk = 0; kk < data.length(); kk++) {
                    JSONObject block = new JSONObject(data.get(kk).toString());
                    ArrayList<FeedSource> sourceArrayList = new ArrayList<>();

                    //Organizer
                    try {
                        // Name, thumb, id and type come from the first element of the organizer's
                        // "data" array only. An empty array throws, and the organizer source is
                        // skipped for this block.
                        if (block.getJSONObject("source").getString("organizer") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("organizer");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("organizer")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("organizer")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("organizer summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("organizer")).getString("summary_html"));

                            JSONArray content = new JSONArray(new JSONObject(new JSONObject(block.getString("source")).getString("organizer")).getString("data"));
                            sourceObj.setName(new JSONObject(content.get(0).toString()).getString("name"));
                            sourceObj.setThumbUrl(new JSONObject(content.get(0).toString()).getString("thumb_url"));
                            sourceObj.setId(Long.parseLong(new JSONObject(content.get(0).toString()).getString("id")));
                            sourceObj.setType(new JSONObject(content.get(0).toString()).getString("type"));
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                        // Source not present in this block
                    }

                    //invites
                    try {
                        // Invites take thumb_url from the source object itself, not from the first
                        // data element, and set no name or id.
                        if (block.getJSONObject("source").getString("invites") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("invites");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("invites")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("invites")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("invites summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("invites")).getString("summary_html"));

                            JSONArray content = new JSONArray(new JSONObject(new JSONObject(block.getString("source")).getString("invites")).getString("data"));
                            sourceObj.setThumbUrl(new JSONObject(new JSONObject(block.getString("source")).getString("invites")).getString("thumb_url"));
                            sourceObj.setType(new JSONObject(content.get(0).toString()).getString("type"));
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                    }


                    //featured_city_events
                    try {
                        // featured_city_events and popular_city_events are read like invites:
                        // summaries and thumb from the source object, type from the first data
                        // element.
                        if (block.getJSONObject("source").getString("featured_city_events") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("featured_city_events");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("featured_city_events")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("featured_city_events")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("featured_city_events summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("featured_city_events")).getString("summary_html"));
                            sourceObj.setThumbUrl(new JSONObject(new JSONObject(block.getString("source")).getString("featured_city_events")).getString("thumb_url"));
                            JSONArray content = new JSONArray(new JSONObject(new JSONObject(block.getString("source")).getString("featured_city_events")).getString("data"));
                            sourceObj.setType(new JSONObject(content.get(0).toString()).getString("type"));
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                    }

                    //popular_city_events
                    try {
                        if (block.getJSONObject("source").getString("popular_city_events") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("popular_city_events");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("popular_city_events")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("popular_city_events")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("popular_city_events summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("popular_city_events")).getString("summary_html"));
                            JSONArray content = new JSONArray(new JSONObject(new JSONObject(block.getString("source")).getString("popular_city_events")).getString("data"));
                            sourceObj.setThumbUrl(new JSONObject(new JSONObject(block.getString("source")).getString("popular_city_events")).getString("thumb_url"));
                            sourceObj.setType(new JSONObject(content.get(0).toString()).getString("type"));
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                    }
                    //newsletter_events
                    try {
                        // newsletter_events, friends and followers describe a person. The name
                        // joins first_name and last_name with a space (first_name "A" and
                        // last_name "B" give "A B"), the thumb is the avatar and the id is
                        // user_id.
                        if (block.getJSONObject("source").getString("newsletter_events") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("newsletter_events");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("newsletter_events")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("newsletter_events")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("newsletter_events summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("newsletter_events")).getString("summary_html"));
                            JSONArray content = new JSONArray(new JSONObject(new JSONObject(block.getString("source")).getString("newsletter_events")).getString("data"));
                            sourceObj.setName(new JSONObject(content.get(0).toString()).getString("first_name") + " " + new JSONObject(content.get(0).toString()).getString("last_name"));
                            sourceObj.setThumbUrl(new JSONObject(content.get(0).toString()).getString("avatar"));
                            sourceObj.setId(Long.parseLong(new JSONObject(content.get(0).toString()).getString("user_id")));
                            sourceObj.setType(new JSONObject(content.get(0).toString()).getString("type"));
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                    }

                    //Friends
                    try {
                        if (block.getJSONObject("source").getString("friends") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("friends");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("friends")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("friends")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("friends summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("friends")).getString("summary_html"));
                            // Friends data is an object keyed by "0", not an array. Failures in
                            // this inner try are only logged, so the friends source is still added
                            // with the fields set before the failure.
                            try {
                                JSONObject friendsData = new JSONObject(new JSONObject(new JSONObject(block.getString("source")).getString("friends")).getString("data"));
                                sourceObj.setName(new JSONObject(friendsData.getString("0")).getString("first_name") + " " + new JSONObject(friendsData.getString("0")).getString("last_name"));
                                sourceObj.setThumbUrl(new JSONObject(friendsData.getString("0")).getString("avatar"));
                                sourceObj.setId(Long.parseLong(new JSONObject(friendsData.getString("0")).getString("user_id")));
                                sourceObj.setType(new JSONObject(friendsData.getString("0")).getString("type"));
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                    }

                    //followers
                    try {
                        if (block.getJSONObject("source").getString("followers") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("followers");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("followers")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("followers")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("followers summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("followers")).getString("summary_html"));
                            JSONArray content = new JSONArray(new JSONObject(new JSONObject(block.getString("source")).getString("followers")).getString("data"));
                            sourceObj.setName(new JSONObject(content.get(0).toString()).getString("first_name") + " " + new JSONObject(content.get(0).toString()).getString("last_name"));
                            sourceObj.setThumbUrl(new JSONObject(content.get(0).toString()).getString("avatar"));
                            sourceObj.setId(Long.parseLong(new JSONObject(content.get(0).toString()).getString("user_id")));
                            sourceObj.setType(new JSONObject(content.get(0).toString()).getString("type"));
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                    }
                    //Categories
                    try {
                        // Categories set no id or type; the name joins the first element's
                        // category and city with a space.
                        if (block.getJSONObject("source").getString("categories") != null) {
                            FeedSource sourceObj = new FeedSource();
                            sourceObj.setSourceType("categories");
                            if (new JSONObject(new JSONObject(block.getString("source")).getString("categories")).getString("summary_text") != null) {
                                sourceObj.setSummaryText(new JSONObject(new JSONObject(block.getString("source")).getString("categories")).getString("summary_text"));
                            } else
                                sourceObj.setSummaryText("categories summary_text");
                            sourceObj.setSummaryHtml(new JSONObject(new JSONObject(block.getString("source")).getString("categories")).getString("summary_html"));
                            JSONArray content = new JSONArray(new JSONObject(new JSONObject(block.getString("source")).getString("categories")).getString("data"));
                            sourceObj.setName(new JSONObject(content.get(0).toString()).getString("category") + " " + new JSONObject(content.get(0).toString()).getString("city"));
                            sourceObj.setThumbUrl(new JSONObject(new JSONObject(block.getString("source")).getString("categories")).getString("thumb_url"));
                            sourceArrayList.add(sourceObj);
                        }
                    } catch (JSONException e) {
                    }

                    // Events of the block. A missing event field throws JSONException, which only
                    // the outer catch handles. The current block and all later ones are then
                    // dropped, and the groups built before it are returned.
                    JSONArray dataArray = new JSONArray(block.getString("data"));
                    ArrayList<FeedEvent> eventList = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        FeedEvent eventObj = new FeedEvent();
                        JSONObject event = dataArray.getJSONObject(i);
                        eventObj.setEventId(event.getString("event_id"));
                        eventObj.setEventName(event.getString("eventname"));
                        eventObj.setThumbUrl(event.getString("thumb_url"));
                        eventObj.setThumbUrlLarge(event.getString("thumb_url_large"));
                        eventObj.setStartTime(event.getString("start_time"));
                        eventObj.setStartTimeDisplay(event.getString("start_time_display"));
                        eventObj.setEndTime(event.getString("end_time"));
                        eventObj.setEndTimeDisplay(event.getString("end_time_display"));
                        eventObj.setLocation(event.getString("location"));
                        eventObj.setStreet(new JSONObject(event.getString("venue")).getString("street"));
                        eventObj.setCity(new JSONObject(event.getString("venue")).getString("city"));
                        eventObj.setState(new JSONObject(event.getString("venue")).getString("state"));
                        eventObj.setCountry(new JSONObject(event.getString("venue")).getString("country"));
                        eventObj.setLatitude(new JSONObject(event.getString("venue")).getString("latitude"));
                        eventObj.setLongitude(new JSONObject(event.getString("venue")).getString("longitude"));
                        eventObj.setFullAddress(new JSONObject(event.getString("venue")).getString("full_address"));
                        eventObj.setLabel(event.getString("label"));
                        eventObj.setFeatured(event.getString("featured"));
                        eventObj.setEventUrl(event.getString("event_url"));
                        eventObj.setShareUrl(event.getString("share_url"));
                        eventObj.setScore(event.getString("score"));
                        eventObj.setTime(new JSONObject(event.getString("raw_data")).getString("time"));
                        eventObj.setDistance(new JSONObject(event.getString("raw_data")).getString("distance"));
                        // Sets score a second time, so the raw_data score replaces the one set
                        // from the top-level field.
                        eventObj.setScore(new JSONObject(event.getString("raw_data")).getString("score"));
                        eventObj.setRank(event.getString("rank"));
                        eventList.add(eventObj);
                    }
                    // Every group gets an empty title.
                    FeedGroup d = new FeedGroup();
                    d.setTitle("");
                    d.setSources(sourceArrayList);
                    d.setEvents(eventList);
                    feed.add(d);
                }
            }
        } catch (JSONException | NullPointerException e) {
            // Failures in the top-level fields land here too; the groups built so far are
            // returned.
            e.printStackTrace();
        }


        return feed;
    }

    /**
     * Created by updateHeaderState on each call; null until its first call, which the check in
     * onStop allows for.
     */
    private Handler handler;

    // Shows the matching call-to-action header after a short delay.
    public void updateHeaderState() {
        // Runs 3000 ms later on the calling thread's looper. Order of prompts: log in, then
        // networking, then interests. Once all three are done, headerView goes to removeHeaderView(...). Nothing
        // runs if the fragment is detached or the city is unset. The handler field keeps the
        // latest Handler so onStop can drop its callback.
        AppLog.d("personalized feed ", "feed called decideTextOntapChange");
        // A new Handler is made on every call, and an earlier Handler's pending Runnable is not
        // cancelled here, so two calls within the delay both run.
        handler = new Handler();
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null || EventsCitypage.cityUnset) {
                        return;
                    }

                    // The adapter is detached before the header work and reattached after it below
                    // API 19, the same pattern as addHeaderView.
                    if (Build.VERSION.SDK_INT < 19) {
                        mEventslist.setAdapter(null);
                    }
                    // The call-to-action header is taken out first, so the addHeaderView calls
                    // below do not add it a second time.
                    removeHeaderIfPresent();
                    // Each branch sets the label text the click listener matches on, plus the icon
                    // for that prompt; the interests prompt hides the icon.
                    if (getLoggedInEmail() == null) {
                        mEventslist.addHeaderView(headerView);
                        changeCityText.setText("Log in to discover events for you");
                        cityIcon.setVisibility(View.VISIBLE);
                        cityIcon.setImageResource(R.drawable.magic_icon);
                    } else if (!networkingClicked) {
                        mEventslist.addHeaderView(headerView);
                        changeCityText.setText("Connect. Chat. Make New Friends.");
                        cityIcon.setVisibility(View.VISIBLE);
                        cityIcon.setImageResource(R.drawable.ic_netowork_black_24);
                    } else if (!PrefsHelper.getBoolean(getActivity(), "isUserInterestSelected", false)) {
                        mEventslist.addHeaderView(headerView);
                        changeCityText.setText("Choose your interests");
                        cityIcon.setVisibility(View.GONE);
                    } else
                        mEventslist.removeHeaderView(headerView);
                    if (Build.VERSION.SDK_INT < 19) {
                        mEventslist.setAdapter(adapter);
                    }
                    if (progress != null && progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // A NullPointerException, such as from views gone after onDestroyView, is only
                    // logged. An IllegalStateException from the header change also reattaches the
                    // adapter below API 19.
                    if (Build.VERSION.SDK_INT < 19) {
                        mEventslist.setAdapter(adapter);
                    }
                }

            }
        };
        handler.postDelayed(updater, 3000);
    }

    /**
     * Removes headerView when the list has any header. Unlike removeHeaderView(...), it does not
     * detach the adapter below API 19 and reattaches it only after an IllegalStateException.
     */
    public void removeHeaderIfPresent() {
        try {
            if (mEventslist.getHeaderViewsCount() > 0) {
                mEventslist.removeHeaderView(headerView);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19) {
                mEventslist.setAdapter(adapter);
            }
        }
    }


    /**
     * User-triggered reload, ignored while a refresh is in flight. It removes the header, clears
     * the stored feed so a later view does not reuse the old JSON, and loads with the email
     * included.
     */
    public void refreshFeed() {

        if (!refreshing) {
            refreshing = true;
            try {
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(null);
                }
                mEventslist.removeHeaderView(headerView);
                if (Build.VERSION.SDK_INT < 19) {
                    mEventslist.setAdapter(adapter);
                }
                PrefsHelper.putString(getActivity(), "personalize_data_feed", null);
                // The validity flag is set back to true alongside, as onActivityCreated does when
                // it clears an invalid stored feed.
                PrefsHelper.putBoolean(getActivity(), "isStoredFeedValid", true);

                AppLog.d("personalized ", "feed called");
                loadFeed(getActivity(), true);
            } catch (NullPointerException n) {
                n.printStackTrace();
                // Without this reset, refreshing would stay true and block every later refresh.
                refreshing = false;
            }

        }

    }

    /**
     * Parses stored feed JSON off the main thread and shows it. The String parameters are passed
     * but not read; parsing uses the JSONObject given to the constructor.
     */
    public class PersonalizedFeedTask extends AsyncTask<String, String, ArrayList<FeedGroup>> {

        private JSONObject feedJson;

        public PersonalizedFeedTask(JSONObject json) {
            this.feedJson = json;
        }

        @Override
        protected ArrayList<FeedGroup> doInBackground(String... stringsToLog) {
            // Runs on a pool thread. parseFeed works only on its argument and new local objects,
            // so it reads no view or field of the fragment.
            return parseFeedJson(stringsToLog);
        }

        protected ArrayList<FeedGroup> parseFeedJson(String... stringsToLog) {
            return parseFeed(feedJson);
        }

        @Override
        protected void onPostExecute(ArrayList<FeedGroup> feed) {
            // Runs on the main thread after parsing. Nothing here cancels the task, so showFeed
            // can run after the view is gone; the resulting exception is caught there.
            showFeed(feed);
        }

        protected void showFeed(ArrayList<FeedGroup> feed) {
            // AsyncTask's own onPostExecute does nothing, so this call does not change the result.
            super.onPostExecute(feed);
            try {
                // The parsed list replaces feedItems and gets a new adapter. An empty result shows
                // an empty list without the "no events" text.
                feedItems = feed;
                adapter = null;
                adapter = new PersonalizeAdapter(activity, feedItems);
                mEventslist.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
