/*
 * Hosts the main city screen: a swipe pager of up to three feeds (personalized at index 0, explore
 * at 1, optional stories at 2), a toolbar, a floating button whose role depends on the page, and a
 * city search panel shown inside a contextual action mode. Device location comes from the fused
 * provider or from LocationHelper and goes into CityLookupTask. That task resolves a city on a
 * background thread and stores it through saveLocalCity and applyCitySession, which reload the
 * feed fragments. Typed city text drives tagged Volley requests whose results fill a suggestion
 * list, and picking a suggestion saves that city and reloads the same fragments. Login, calendar,
 * story location and location settings screens return through onActivityResult by request code,
 * while shared flags such as cityUnset, locationFetching, eventsLoading and currentPage tie these
 * paths together.
 */
package com.dalsato.allevents;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginReporter;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.activities.EventListNew;
import com.dalsato.allevents.activities.ProfileoptionsActivity;
import com.dalsato.allevents.adapter.CityPagerAdapter;
import com.dalsato.allevents.aestories.PublishStories;
import com.dalsato.allevents.aestories.SelectLocationActivity;
import com.dalsato.allevents.aestories.StoriesFragment;
import com.dalsato.allevents.callbacks.ActionListener;
import com.dalsato.allevents.callbacks.LocationCallback;
import com.dalsato.allevents.detailview.AvatarDialog;
import com.dalsato.allevents.detailview.AvatarDialogListener;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.dialogs.CitySelectorDialog;
import com.dalsato.allevents.dialogs.LoadingDialog;
import com.dalsato.allevents.dialogs.PermissionDialog;
import com.dalsato.allevents.helper.Analytics;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.CustomDateListener;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helpers.CustomTabFallback;
import com.dalsato.allevents.helpers.CustomTabsHelper;
import com.dalsato.allevents.list.CalenderDialogActivity;
import com.dalsato.allevents.model.SelectedLocation;
import com.dalsato.allevents.model.UserProfile2;
import com.dalsato.allevents.notification.CityNotificationTask;
import com.dalsato.allevents.notification.CustomActivity;
import com.dalsato.allevents.notification.LocationNotificationTask;
import com.dalsato.allevents.personalized.PersonalizedFragment;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.search.AllSearchPager;
import com.dalsato.allevents.utill.AnalyticsEvent;
import com.dalsato.allevents.utill.ApiClient;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.LocationHelper;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.PermissionChecker;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.RatingDialog;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own toolbar and floating button clicks in onClick. Pages are reached through the
 * fragments list by position, so every lookup such as fragments.get(2) depends on the order set in
 * setupPager.
 */
public class EventsCitypage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this page shares one value. It is true while LocationPrefs
     * holds no city; onResume re-applies the city while it is true, and onLoginCompleted uses it
     * to open city selection.
     */
    public static boolean cityUnset = false;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.fab_add_story)
    FloatingActionButton fab_add_story;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.img_change_email)
    ImageView img_change_email;
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null only while the city search action mode is showing. onDestroyActionMode sets it back
     * to null, and showCitySelector uses null to decide whether to start a new mode.
     */
    ActionMode actionMode;
    /**
     * Pages in pager order. The adapter is built over this same list, so appending to it and
     * notifying the adapter is how the stories page appears later.
     */
    private List<Fragment> fragments;
    private ImageView userAvatarView;
    private GoogleApiClient apiClient;
    private ImageView refreshButton;
    private ImageView selectCityButton;
    private CityPagerAdapter pagerAdapter;

    /**
     * Latest known coordinates as strings, defaulting to 0. They are seeded from preferences in
     * restoreLastLocation and overwritten by fetchLocation and by every CityLookupTask
     * constructor; saveLocalCity stores whatever they hold at that moment.
     */
    private String lastLatitude = "0", lastLongitude = "0";
    /**
     * Device UTC offset in the form +hh:mm, filled by computeTimezoneOffset on each resume and
     * handed to the notification tasks.
     */
    private String timezoneOffset;
    /**
     * Callback for a login started through startLogin. onLoginCompleted tells it true, and a
     * cancelled login result tells it false.
     */
    private LoginCallback loginCallback;
    /**
     * True when login starts from showLoginOptionsWithCallback, false when it starts from
     * showLoginOptions; when true, onLoginCompleted does not open the interest screen.
     */
    private boolean loginFromCityList;
    private boolean awaitingLogin;
    private LocationPrefs cityStore;
    /**
     * Receives the chosen date range when the calendar screen returns with request code 1256.
     */
    private CustomDateListener dateFilterListener;
    /**
     * True from the start of loadEventsNearby until a short result or the next
     * refreshFragmentsOnResume clears it. While it is true, refreshFragmentsOnResume skips
     * removing the stories page and the nearby-location callback skips a second load.
     */
    private boolean eventsLoading;
    /**
     * Set by the first back press on the explore page so that a later press finishes the activity.
     */
    private boolean backPressedOnce = false;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resetting the timestamp here starts the 5-second window in which startGpsListener
            // shows a loading dialog for a new fix.
            lastLocationTime = System.currentTimeMillis();
            computeTimezoneOffset();
            // Only while no city was known: applyCitySession reloads the explore and personalized
            // pages once LocationPrefs holds a city.
            if (cityUnset) {
                applyCitySession();
            }
            refreshAfterLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAfterLogin() {
        try {
            // The iseventlogin flag is consumed here. It is cleared before the refresh, so later
            // resumes do not refresh again until the flag is set to true once more.
            boolean isLoggedIn = PrefsHelper.getBoolean(getApplicationContext(), "iseventlogin", false);
            if (isLoggedIn) {
                PrefsHelper.putBoolean(getApplicationContext(), "iseventlogin", false);
                refreshPersonalizedFeed();
                loadUserAvatar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @BindView(R.id.Pb_autosearch)
    ProgressBar mPbAutosearch;
    @BindView(R.id.autosearch_lay)
    LinearLayout mAutosearchLay;
    @BindView(R.id.Done)
    ImageButton mDone;
    @BindView(R.id.et_autosearch)
    EditText mEtAutosearch;
    @BindView(R.id.list_city_suggestions)
    ListView mListCitySuggestions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_city_page);
        actionModeCallback = new ActionModeCallback();
        // Binding must come before hideKeyboardOnTouch, initToolbar, setupPager and
        // setupAutosearch, which all use bound views such as the pager, the floating button and
        // the search field.
        ButterKnife.bind(this);
        hideKeyboardOnTouch(findViewById(R.id.event_city_page_parent), this);
        initToolbar();

        cityStore = new LocationPrefs(EventsCitypage.this);
        // Records whether a city is already stored, before any location lookup started below can
        // store one.
        cityUnset = (cityStore.getCity() == null);

        handleImageIntent();
        // setupPager must run before restoreLastLocation, because a location result can start
        // CityLookupTask, whose result reaches applyCitySession and indexes the fragments list.
        setupPager();
        setupAutosearch();

        buildApiClient();

        // is_valid_email defaults to 1, so the change-email icon appears only after a profile
        // fetch or some other writer has stored 0.
        if (PrefsHelper.getString(this, "is_valid_email", "1").equals("0")) {
            setViewVisible(img_change_email, true);
        }


        restoreLastLocation();
        // The serial executor queues this task behind any other task on that executor, so its
        // background checks and 3-second waits run one task at a time.
        new StartupTask(getApplicationContext()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
    }

    private void restoreLastLocation() {
        // Coordinates default to 0 when never saved. The boolean passed on is whether location is
        // enabled; fetchLocation treats it as its initialLaunch flag.
        lastLatitude = PrefsHelper.getString(EventsCitypage.this, "last_lat", "0");
        lastLongitude = PrefsHelper.getString(EventsCitypage.this, "last_lon", "0");
        fetchLocation(NetworkUtils.isLocationEnabled(getApplicationContext()));
    }

    private void handleImageIntent() {
        try {
            String image_url = getIntent().getStringExtra("image_url");
            AppLog.d(logTag, "====== Image URL : " + image_url);
            // Only a launch carrying image_url is forwarded to CustomActivity, together with the
            // endpoint extra. This page still finishes its own setup afterwards.
            if (image_url != null) {
                Intent customIntent = new Intent(EventsCitypage.this, CustomActivity.class);
                customIntent.putExtra("image_url", image_url);
                customIntent.putExtra("endpoint", getIntent().getStringExtra("endpoint"));
                customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(customIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the last fused location once. When initialLaunch is true, a fix starts CityLookupTask
     * without a dialog; when it is false, the fix or the stored coordinates feed a notification
     * task chosen by login state. Each fix is also saved under last_lat and last_lon.
     */
    private void fetchLocation(final boolean initialLaunch) {
        try {
            if (isPlayServicesAvailable(this)) {
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
                // Without fine or coarse location permission the method returns quietly: no lookup
                // runs and no permission is requested from here.
                if (ActivityCompat.checkSelfPermission(EventsCitypage.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(EventsCitypage.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            PrefsHelper.putString(EventsCitypage.this, "last_lat", String.valueOf(location.getLatitude()));
                            PrefsHelper.putString(EventsCitypage.this, "last_lon", String.valueOf(location.getLongitude()));
                            lastLatitude = String.valueOf(location.getLatitude());
                            lastLongitude = String.valueOf(location.getLongitude());
                            if (initialLaunch) {
                                new CityLookupTask(location.getLatitude() + "", location.getLongitude() + "", null)
                                        .execute(new String[0]);
                            } else {
                                // Logged-out users get a location notification task built from the
                                // fix. Logged-in users get a city notification task that also
                                // carries their login id.
                                if (!isUserLoggedIn()) {
                                    new LocationNotificationTask(EventsCitypage.this, location.getLatitude() + "",
                                            location.getLongitude() + "", timezoneOffset).execute(new String[0]);
                                } else {
                                    new CityNotificationTask(EventsCitypage.this, getLoginId(), lastLatitude,
                                            lastLongitude, timezoneOffset).execute(new String[0]);
                                }
                            }
                            Analytics.getInstance(getApplicationContext()).setLocation(location);
                        } else {
                            // Without a fix, a logged-out user's task is sent 0,0 coordinates,
                            // while the logged-in branch reuses lastLatitude and lastLongitude
                            // from preferences.
                            if (!initialLaunch) {
                                if (!isUserLoggedIn()) {
                                    new LocationNotificationTask(EventsCitypage.this, "0", "0",
                                            timezoneOffset).execute(new String[0]);
                                } else {
                                    new CityNotificationTask(EventsCitypage.this, getLoginId(), lastLatitude,
                                            lastLongitude, timezoneOffset).execute(new String[0]);
                                }
                            } else {
                                // LOCATION_PROMPT_PENDING defaults to true and is set to false
                                // before the dialog is created. The dialog therefore appears at
                                // most once while that preference stays false.
                                boolean isFirstLaunch = PrefsHelper.getBoolean(EventsCitypage.this,
                                        AnalyticsEvent.LOCATION_PROMPT_PENDING, true);
                                if (isFirstLaunch) {
                                    PrefsHelper.putBoolean(EventsCitypage.this, AnalyticsEvent.LOCATION_PROMPT_PENDING, false);
                                    new PermissionDialog(EventsCitypage.this, new DialogResultListener() {
                                        @Override
                                        public void onResult(int actionType) {
                                            // Only result 1 acts: it opens the city selector so
                                            // the user can type a city instead.
                                            switch (actionType) {
                                                case 1:
                                                    try {
                                                        showCitySelector();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the last fused location to loccb, which may be null. When Play services is available
     * and nothing throws, the callback runs once, with the location or with null for missing
     * permission, no fix or a failed task. A fix is saved to preferences, but unlike fetchLocation
     * the lastLatitude and lastLongitude fields stay unchanged.
     */
    public void requestLocation(final LocationCallback loccb) {
        try {
            if (isPlayServicesAvailable(this)) {
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (loccb != null) {
                        loccb.onLocation(null);
                    }
                    return;
                }
                locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            PrefsHelper.putString(EventsCitypage.this, "last_lat", String.valueOf(location.getLatitude()));
                            PrefsHelper.putString(EventsCitypage.this, "last_lon", String.valueOf(location.getLongitude()));
                            if (loccb != null) {
                                loccb.onLocation(location);
                            }
                        } else {
                            if (loccb != null) {
                                loccb.onLocation(null);
                            }
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (loccb != null) {
                            loccb.onLocation(null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status, or an exception during the
     * check, yields false.
     */
    public boolean isPlayServicesAvailable(Context currentActivity) {
        boolean response = false;
        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);
            if (status == ConnectionResult.SUCCESS) {
                response = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Stores the listener before starting the calendar screen. onActivityResult with code 1256
     * calls it only when the start day, month and year are all nonzero.
     */
    public void openCalendarPicker(CustomDateListener dateFilterListener) {
        this.dateFilterListener = dateFilterListener;
        try {
            Intent calendarIntent = new Intent(this, CalenderDialogActivity.class);
            startActivityForResult(calendarIntent, 1256);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog naming the device maker and, on Okay, opens a maker-specific autostart
     * settings screen. The first setComponent call is the fallback target; a manufacturer string
     * equal to one of the three keys, ignoring case, replaces it. If the target activity cannot be
     * started, the exception is caught and Okay has no further effect.
     */
    private void showAutoStartDialog(final String manufacturer) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(EventsCitypage.this, R.style
                    .AppCompatAlertDialogStyleGray);
            builder.setTitle("Notification Settings");
            builder.setMessage(getResources().getString(R.string.notif_startup_message, manufacturer));
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.miui.securitycenter",
                                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.coloros.safecenter",
                                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The LocationRequest here is only used to build the settings check, with high accuracy, a 30
     * s interval and a 5 s fastest interval. The fixes themselves come from LocationHelper in
     * startGpsListener.
     */
    private void requestLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the device settings do not satisfy the
                    // request, which sends control to the catch below.
                    task.getResult(ApiException.class);
                    if (NetworkUtils.isNetworkAvailable(EventsCitypage.this)) {
                        // After 300 ms the GPS flow restarts: the latch and timestamp are reset,
                        // the pager moves to explore, and any running LocationHelper session is
                        // stopped before a new listener is started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing locationFetching lets the new listener accept its next
                                // fix, and the fresh timestamp puts that fix inside the 5-second
                                // loading-dialog window.
                                locationFetching = false;
                                lastLocationTime = System.currentTimeMillis();
                                if (currentPage != 1) {
                                    pager.setCurrentItem(1);
                                }
                                LocationHelper.getInstance(EventsCitypage.this).stop();
                                startGpsListener();
                            }
                        }, 300);
                    } else {
                        Toast.makeText(EventsCitypage.this, R.string.no_internet_message, Toast
                                .LENGTH_SHORT).show();
                    }
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Only RESOLUTION_REQUIRED is handled. The system dialog for changing
                        // location settings starts with request code 1, and an OK result there
                        // restarts the GPS listener in onActivityResult; other status codes are
                        // ignored.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException =
                                        (ResolvableApiException) exception;
                                resolvableApiException.startResolutionForResult(EventsCitypage.this, 1);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            }
        });

    }

    /**
     * Returns city and city_query from LocationPrefs, or a fixed default city for both keys when
     * none is stored. An exception yields an empty map, so callers always receive a non-null map.
     */
    public HashMap<String, Object> buildCityParams() {
        try {
            LocationPrefs store = new LocationPrefs(EventsCitypage.this);
            HashMap<String, Object> cityParams = new HashMap<>();
            if (store.getCity() == null) {
                cityParams.put("city", "New York");
                cityParams.put("city_query", "New York");
            } else {
                cityParams.put("city", store.getCity());
                cityParams.put("city_query", store.getCityQuery());
            }
            return cityParams;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public void trackCityHomeViewed() {
        try {
            // The event properties are the current city and query, or the default city when none
            // is stored.
            HashMap<String, Object> properties = buildCityParams();
            Analytics.getInstance(getApplicationContext()).track("cityhome viewed", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the toolbar icons by id inside the toolbar and clears the title so that only the
     * custom layout shows. The saved avatar is loaded at startup; a null or empty URL leaves the
     * layout's own image in place.
     */
    private void initToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            userAvatarView = (ImageView) toolbar.findViewById(R.id.img_explore_user);
            refreshButton = (ImageView) toolbar.findViewById(R.id.img_explore_refresh);
            selectCityButton = (ImageView) toolbar.findViewById(R.id.img_explore_select_city);
            ImageView iconHome = (ImageView) toolbar.findViewById(R.id.icon_eventcity_page_home);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0.0F);
            userAvatarView.setOnClickListener(this);
            iconHome.setOnClickListener(this);
            selectCityButton.setOnClickListener(this);

            fab_add_story.setOnClickListener(this);
            String userAvatarUrl = PrefsHelper.getString(this, PrefKeys.AVATAR_URL, null);
            if (userAvatarUrl != null) {
                if (!userAvatarUrl.isEmpty()) {
                    Picasso.with(this).load(userAvatarUrl).placeholder(R.drawable.imgmiss).into(userAvatarView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-in users with is_valid_email 1 open the profile options. Logged-in users with
            // any other value get the dialog from showCityPicker, which collects an email for
            // verification. Logged-out users get login options, or a toast when offline.
            case R.id.img_explore_user:
                if (getLoginId() != null) {
                    String is_valid_email = PrefsHelper.getString(this, "is_valid_email", "1");
                    if (is_valid_email.equals("1")) {
                        startActivity(new Intent(this, ProfileoptionsActivity.class));
                    } else {
                        showCityPicker();
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(EventsCitypage.this)) {
                        showLoginOptions();
                    } else {
                        Toast.makeText(EventsCitypage.this, R.string.no_internet_message, Toast
                                .LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_explore_refresh:
                if (currentPage == 0) {
                    try {
                        Fragment fragment1 = fragments.get(0);
                        if (fragment1 instanceof PersonalizedFragment) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.img_explore_select_city:
                // The location selector opens only on the stories page (index 2). The stories
                // fragment's current location is passed along as the selector's starting point,
                // and the result returns with code 1246.
                if (currentPage == 2) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        Intent intent = new Intent(this, SelectLocationActivity.class);
                        intent.putExtra("isLocationShow", true);
                        try {
                            Fragment fragment1 = fragments.get(2);
                            if (fragment1 instanceof StoriesFragment) {
                                SelectedLocation loc = ((StoriesFragment) fragment1).getSelectedLocation();
                                if (loc != null) {
                                    intent.putExtra("selected_loc_object", loc);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(intent, 1246);
                    } else {
                        Toast.makeText(EventsCitypage.this, R.string.no_internet_message, Toast
                                .LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.fab_add_story:
                // On the stories page the button publishes a story; a logged-out user logs in
                // first, and publishing continues only if login completes. On every other page the
                // button opens search, matching the icon set in onPageSelected.
                if (currentPage == 2) {
                    if (getLoginId() != null) {
                        Intent intent1 = new Intent(EventsCitypage.this, PublishStories.class);
                        startActivity(intent1);
                    } else {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            showLoginOptionsWithCallback(new LoginCallback() {
                                @Override
                                public void onLoginResult(boolean completed) {
                                    if (completed) {
                                        Intent intent1 = new Intent(EventsCitypage.this, PublishStories.class);
                                        startActivity(intent1);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(EventsCitypage.this, R.string.no_internet_message, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Intent searchIntent = new Intent(this, AllSearchPager.class);
                    startActivity(searchIntent);
                }
                break;

            case R.id.icon_eventcity_page_home:
                break;
        }
    }

    /**
     * Creates and connects a client for the location API. The location header click and the
     * permission result rebuild it when it is null, and onDestroy disconnects it and sets it back
     * to null.
     */
    private void buildApiClient() {
        // Used to build a GoogleApiClient
        try {
            apiClient = new GoogleApiClient.Builder(EventsCitypage.this).addApi(LocationServices.API).build();
            apiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // Cancels every pending suggestion request by its tag so that no response reaches
        // destroyed views. It also disconnects the API client and stops the shared LocationHelper,
        // whose callback refers to this activity.
        super.onDestroy();
        try {
            RequestManager.getInstance(EventsCitypage.this).getRequestQueue().cancelAll(requestTag);
            if (apiClient != null) {
                apiClient.disconnect();
                apiClient = null;
            }
            LocationHelper.getInstance(this).stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the pages in a fixed order: personalized at 0, explore at 1 and, if
     * aestories_profile_allowed or aestories_allowed is 1, stories at 2. Without stories,
     * aestoriesHidden is set so that refreshFragmentsOnResume can add the page later when enough
     * nearby events exist.
     */
    private void setupPager() {
        fragments = new ArrayList<Fragment>();
        Fragment fragment1 = Fragment.instantiate(this, PersonalizedFragment.class.getName());
        Fragment fragment2 = Fragment.instantiate(this, ExploreFragmentView.class.getName());

        fragments.add(fragment1);
        fragments.add(fragment2);

        if (PrefsHelper.getString(this, "aestories_profile_allowed", "0").equals("1")) {
            fragments.add(StoriesFragment.newInstance());
        } else if (PrefsHelper.getString(this, "aestories_allowed", "0").equals("1")) {
            fragments.add(StoriesFragment.newInstance());
        } else {
            aestoriesHidden = true;
        }
        pagerAdapter = new CityPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page in memory rather than
        // recreating it as the user swipes.
        pager.setOffscreenPageLimit(fragments.size());
        // Explore (index 1) is the start page, which matches the initial currentPage value of 1.
        pager.setCurrentItem(1);
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the personalized tab again while it is showing scrolls that feed back to
                // the top.
                if (tab.getPosition() == 0 && pager.getCurrentItem() == 0) {
                    try {
                        Fragment firstFrag = fragments.get(0);
                        if (firstFrag instanceof PersonalizedFragment) {
                            ((PersonalizedFragment) firstFrag).scrollToTop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent not to intercept touches, so horizontal swipes reach the pager.
                // Returning false still lets the pager handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage mirrors the pager and drives the floating button, the city button
                // and back-press handling.
                currentPage = position;
                // Page 0 hides the button and the city icon. Page 1 turns the button into a search
                // action, and page 2 turns it into a camera action and shows the location icon.
                if (position != 0) {
                    fab_add_story.setVisibility(View.VISIBLE);
                    if (position == 1) {
                        fab_add_story.setImageResource(R.drawable.ic_search_w_24);
                        selectCityButton.setVisibility(View.GONE);
                    } else {
                        fab_add_story.setImageResource(R.drawable.ic_camera_white_fab);
                        selectCityButton.setVisibility(View.VISIBLE);
                        selectCityButton.setImageResource(R.drawable.ic_location_searching_white_36);
                    }
                    refreshButton.setVisibility(View.GONE);
                } else {
                    fab_add_story.setVisibility(View.GONE);
                    selectCityButton.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Wires the city search panel. It sets up a list whose header row uses the current location, a
     * SimpleAdapter that maps city and detail from suggestionItems to two text views, and
     * listeners for typing, the search key, suggestion picks, Done and Enter.
     */
    private void setupAutosearch() {
        mEtAutosearch.setHint(R.string.searchcity);
        if (mPbAutosearch.getVisibility() == View.VISIBLE) {
            setViewVisible(mPbAutosearch, false);
        }
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.autosearch_currentlocation, mListCitySuggestions, false);
        suggestionItems = new ArrayList<>();
        // The header is added before setAdapter. It takes list position 0, which is why suggestion
        // clicks subtract one from the position.
        mListCitySuggestions.addHeaderView(view);
        suggestionAdapter = new SimpleAdapter(getApplicationContext(), suggestionItems,
                R.layout.autosearch_row,
                new String[]{"city", "detail"},
                new int[]{R.id.Auto_text, R.id.Auto_text_detail});

        mListCitySuggestions.setAdapter(suggestionAdapter);

        this.mEtAutosearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean response = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchCity = mEtAutosearch.getText().toString().trim();
                    // The search key follows the text watcher's rule: more than two trimmed
                    // characters start a new numbered request. The action is consumed either way.
                    if (searchCity.length() > 2) {
                        RequestManager.getInstance(EventsCitypage.this).getRequestQueue().cancelAll(requestTag);
                        searchCities(searchCity, searchRequestId);
                        searchRequestId = searchRequestId + 1;
                    }
                    response = true;
                }
                return response;
            }
        });


        this.mEtAutosearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchCity = s.toString().trim();
                // Searches start only at three or more trimmed characters. Each search cancels
                // pending tagged requests, uses the current searchRequestId and then increments
                // it. For example, typing a, then ab, then abc sends a request only for abc, with
                // id 0 if it is the first request.
                if (searchCity.length() > 2) {
                    RequestManager.getInstance(EventsCitypage.this).getRequestQueue().cancelAll(requestTag);
                    searchCities(searchCity, searchRequestId);
                    searchRequestId = searchRequestId + 1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Finishing the action mode closes the search panel before the location lookup
                    // starts. The new timestamp makes the coming fix show the loading dialog if it
                    // arrives within 5 seconds.
                    runOnUiThread(new ClearActionModeRunnable(EventsCitypage.this));
                    lastLocationTime = System.currentTimeMillis();
                    // From API 23 the location permission is checked first; older versions go
                    // straight to the settings check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = PermissionChecker.checkPermission(EventsCitypage.this, Manifest.permission.ACCESS_FINE_LOCATION);
                        switch (permission) {
                            // PermissionChecker codes 0, 1 and 3 all lead to the settings check,
                            // rebuilding the API client first if it was released.
                            case 0:
                            case 1:
                            case 3:
                                if (apiClient == null) {
                                    buildApiClient();
                                    requestLocationUpdates();
                                } else {
                                    requestLocationUpdates();
                                }
                                break;
                            // For code 2, the settings dialog appears after a 250 ms delay, and
                            // only when the system reports that no rationale should be shown.
                            // Otherwise nothing happens here.
                            case 2:
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(EventsCitypage.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLocationSettingsDialog();
                                        }
                                    }, 250);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        requestLocationUpdates();
                    }
                } catch (Exception e) {
                    AppLog.d(logTag, "gps callback error click " + e.getLocalizedMessage());
                }
            }
        });

        mListCitySuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // Header clicks go to the header's own listener, so a row click arrives here
                    // with position at least 1, and position - 1 indexes suggestionItems. For
                    // example, the first suggestion has list position 1 and item index 0.
                    if (position >= 0 && suggestionItems.size() > 0) {
                        runOnUiThread(new ClearActionModeRunnable(EventsCitypage.this));
                        // Tells addStoriesFragment to move an existing stories page to this city
                        // the next time it runs.
                        cityPicked = true;
                        HashMap<String, String> city = suggestionItems.get(position - 1);


                        String city_name = city.get("city");
                        String city_query = city.get("query");

                        // The city, query, coordinates, region code and country are stored before
                        // the pages reload, because buildCityParams and applyCitySession read the
                        // city from LocationPrefs.
                        LocationPrefs store = new LocationPrefs(EventsCitypage.this);
                        store.saveCity(city.get("city"), city.get("query"), city.get("latitude"), city.get
                                ("longitude"), city.get("region_code"), city.get("country"));

                        if (currentPage != 1) {
                            pager.setCurrentItem(1);
                        }
                        if (cityUnset) {
                            cityUnset = false;
                        }

                        // Explore receives the city name and query directly and then reloads; the
                        // personalized feed refreshes as well.
                        Fragment fragment2 = fragments.get(1);
                        if (fragment2 instanceof ExploreFragmentView) {
                            ((ExploreFragmentView) fragment2).setLocation(city_name, city_query);
                            ((ExploreFragmentView) fragment2).reloadData();
                        }

                        Fragment fragment1 = fragments.get(0);
                        if (fragment1 instanceof PersonalizedFragment) {
                            ((PersonalizedFragment) fragment1).refreshFeed();
                        }

                        try {
                            // The location report is skipped only on API level 13.
                            if (Build.VERSION.SDK_INT != 13) {
                                LoginReporter reporter = new LoginReporter(EventsCitypage.this);
                                reporter.reportLocation(getLoginId(),
                                        city.get("latitude"), city.get("longitude"),
                                        city.get("city"), city.get("region"), city.get("country_code"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    AppLog.d(logTag, "autosugg click pos error " + position + " e> " + e
                            .getLocalizedMessage());
                }
            }
        });

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done with empty text just closes the panel. Otherwise the raw text is used as
                // both city and query for the event list, and the field is cleared in both cases.
                String cityname = mEtAutosearch.getText().toString();
                if (cityname.equals("")) {
                    runOnUiThread(new ClearActionModeRunnable(EventsCitypage.this));
                } else {
                    Intent intent = new Intent(EventsCitypage.this, EventListNew.class);
                    intent.putExtra("city", cityname);
                    intent.putExtra("query", cityname);
                    startActivity(intent);
                    runOnUiThread(new ClearActionModeRunnable(EventsCitypage.this));
                }
                mEtAutosearch.setText("");
            }
        });

        mEtAutosearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down opens the event list with the raw text, closes the action mode
                // and clears the field. Returning true consumes the key, so the field receives no
                // newline.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Log.e("test", "--------- on enter");
                    String cityname = mEtAutosearch.getText().toString();
                    Intent intent = new Intent(EventsCitypage.this, EventListNew.class);
                    intent.putExtra("city", cityname);
                    intent.putExtra("query", cityname);
                    startActivity(intent);
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    mEtAutosearch.setText("");
                    return true;
                } else return false;
            }
        });
    }

    /**
     * Turn on opens this app's details page in system settings, where its permissions can be
     * changed. The new-task flag starts that page outside this activity's task.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EventsCitypage.this, R.style
                .AppCompatAlertDialogStyleGray);
        builder.setMessage(getResources().getString(R.string.str_location_turn_on));
        builder.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings
                            .ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Handles only request code 123. A grant moves to the explore page and runs the location
        // settings check when online; a denial or an empty result does nothing.
        if (requestCode == 123) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                lastLocationTime = System.currentTimeMillis();
                if (currentPage != 1) {
                    pager.setCurrentItem(1);
                }
                if (NetworkUtils.isNetworkAvailable(EventsCitypage.this)) {
                    if (apiClient == null) {
                        buildApiClient();
                        requestLocationUpdates();
                    } else {
                        requestLocationUpdates();
                    }
                } else {
                    Toast.makeText(EventsCitypage.this, R.string.no_internet_message, Toast
                            .LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Installs a callback on the shared LocationHelper and starts it. The first fix while
     * locationFetching is false sets the flag, runs CityLookupTask and a notification task when
     * online, and saves the coordinates. Later fixes are ignored until applyCityResult or a
     * restart clears the flag.
     */
    private void startGpsListener() {
        LocationHelper locationHelper = LocationHelper.getInstance(EventsCitypage.this);
        locationHelper.setCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                AppLog.d(logTag, "gps callback location zero " + location);
                if (!locationFetching) {
                    locationFetching = true;
                    if (location != null) {
                        if (NetworkUtils.isNetworkAvailable(EventsCitypage.this)) {
                            try {
                                long diff = System.currentTimeMillis() - lastLocationTime;
                                // A fix within 5000 ms of the user's request shows a loading
                                // dialog; a later fix looks up the city silently. For example, if
                                // lastLocationTime was set at t, a fix at t+3 s gives a diff of
                                // 3000 and shows the dialog, while a fix at t+8 s gives 8000 and
                                // shows none.
                                if (diff < 5000) {
                                    new CityLookupTask(location.getLatitude() + "", location.getLongitude() + "",
                                            new LoadingDialog(EventsCitypage.this, "Fetching city from your " +
                                                    "location...", true))
                                            .execute(new String[0]);
                                } else {
                                    new CityLookupTask(location.getLatitude() + "", location.getLongitude() + "",
                                            null).execute(new String[0]);
                                }
                                startCityNotification(location.getLatitude() + "", location.getLongitude() + "",
                                        timezoneOffset);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Coordinates are saved even when offline, so restoreLastLocation and
                        // requestLocation can reuse them later.
                        PrefsHelper.putString(EventsCitypage.this, "last_lat", String.valueOf(location.getLatitude()));
                        PrefsHelper.putString(EventsCitypage.this, "last_lon", String.valueOf(location.getLongitude()));
                    } else {
                        // A null fix also sets locationFetching, so this listener handles no later
                        // fix until the flag is cleared elsewhere.
                        Toast.makeText(EventsCitypage.this, "Searching for GPS...", Toast
                                .LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestStarted() {
                AppLog.d(logTag, "gps callback location req started");
            }

            @Override
            public void onStatus(int errorcode) {
                AppLog.d(logTag, "gps callback location error " + errorcode);
                // Status codes 1 and 2 produce toasts; every other code is only logged.
                if (errorcode == 1) {
                    Toast.makeText(EventsCitypage.this, "GPS is Disabled.", Toast.LENGTH_SHORT).show();
                } else if (errorcode == 2) {
                    Toast.makeText(EventsCitypage.this, "Searching for GPS...", Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
        locationHelper.start();
    }

    /**
     * Start of the window startGpsListener uses to decide whether a fix shows the loading dialog.
     * It is reset on resume, on header clicks, on permission grants and on settings results.
     */
    private long lastLocationTime;
    /**
     * Tag on every suggestion request, so cancelAll can drop outdated requests while typing and
     * again in onDestroy.
     */
    private final String requestTag = "citySuggestions";

    /**
     * Latch set by the first handled fix in startGpsListener and cleared by applyCityResult or
     * before the listener restarts, so that one lookup runs per listening session.
     */
    private boolean locationFetching;

    /**
     * Builds the request URL from a fixed base plus the URL-encoded term; if encoding fails, the
     * raw term is appended instead. The list becomes visible immediately, and the progress bar
     * stays on with Done hidden until a response is applied. Errors are only logged.
     */
    private void searchCities(String searchTerm, final int requestId) {
        try {
            searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = new BuggyFile().composeString(23) + searchTerm;
        setViewVisible(mPbAutosearch, true);
        setViewVisible(mDone, false);
        setSuggestionsVisible(true);
        JsonArrayRequest jsArrRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        final ArrayList<HashMap<String, String>> suggestions =
                                parseCitySuggestions(response);
                        // results of an older request never replace those of a newer one
                        if (lastAppliedRequestId <= requestId) {
                            suggestionItems.clear();
                            suggestionItems.addAll(suggestions);
                            suggestionAdapter.notifyDataSetChanged();
                            // Recording the applied id makes the check above reject any response
                            // with a lower id. For example, with ids 3 and 4 in flight, if 4
                            // answers first, lastAppliedRequestId becomes 4 and the late answer
                            // for 3 is dropped; a response with an equal id is still applied.
                            lastAppliedRequestId = requestId;
                            setViewVisible(mPbAutosearch, false);
                            setViewVisible(mDone, true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.d(logTag, "volley error while getting city suggestion list");
            }
        });
        // 50 s timeout, 3 retries and a backoff multiplier of 1.0, so every retry keeps the same
        // timeout.
        jsArrRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0F));
        jsArrRequest.setTag(requestTag);
        RequestManager.getInstance(EventsCitypage.this).addToRequestQueue(jsArrRequest);
    }

    /**
     * Turns each array element into a row map. An element missing any key read here throws
     * JSONException and is skipped, so the result can be shorter than the array. detail joins
     * region code and country with a comma for the second text line, and a null response gives an
     * empty list.
     */
    private ArrayList<HashMap<String, String>> parseCitySuggestions(JSONArray response) {
        ArrayList<HashMap<String, String>> suggestions = new ArrayList<>();
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                HashMap<String, String> city = new HashMap<>();
                try {
                    JSONObject object = response.getJSONObject(i);
                    city.put("city", object.getString("city"));
                    city.put("country", object.getString("country"));
                    city.put("country_code", object.getString("country_code"));
                    city.put("region", object.getString("region"));
                    city.put("region_code", object.getString("region_code"));
                    city.put("latitude", object.getString("latitude"));
                    city.put("longitude", object.getString("longitude"));
                    city.put("query", object.getString("query"));
                    city.put("detail", object.getString("region_code") + ", " + object.getString("country"));
                    suggestions.add(city);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return suggestions;
    }

    /**
     * Switches only between VISIBLE and GONE; a list that is INVISIBLE is left unchanged in both
     * directions.
     */
    private void setSuggestionsVisible(Boolean isVisible) {
        if (isVisible) {
            if (mListCitySuggestions.getVisibility() == View.GONE) {
                mListCitySuggestions.setVisibility(View.VISIBLE);
            }
        } else {
            if (mListCitySuggestions.getVisibility() == View.VISIBLE) {
                mListCitySuggestions.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Walks the view tree recursively, giving every view that is not an EditText a touch listener
     * that hides the keyboard. The listener returns false, so each touch still reaches the view's
     * normal handling.
     */
    public void hideKeyboardOnTouch(View view, final Activity activity) {
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView, activity);
            }
        }
    }

    /**
     * getCurrentFocus returns null when nothing has focus. The resulting NullPointerException is
     * swallowed, so the call then has no effect.
     */
    public void hideKeyboard(Activity activity) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), 0);
        }

        catch (NullPointerException e) {

        }
    }



    /**
     * Logged in means LoginSession holds a non-null login id; getLoginId reads the same value.
     */
    public boolean isUserLoggedIn() {
        LoginSession session = LoginSession.getInstance(this);
        String userId = session.getLoginId();
        return (null != userId);
    }

    /**
     * Stores the callback, then starts LoginActivity with request code 4688. onActivityResult
     * routes the result either to onLoginCompleted or to the callback with false.
     */
    public void startLogin(LoginCallback loginCallback, String loginType) {
        this.loginCallback = loginCallback;
        awaitingLogin = true;
        Intent loginIntent = new Intent(EventsCitypage.this, LoginActivity.class);
        loginIntent.putExtra("screen", "citypageFragment");
        loginIntent.putExtra("login_type", loginType);
        startActivityForResult(loginIntent, 4688);
    }


    /**
     * Runs after a successful login, but only when a network is connected; offline, nothing below
     * runs and the callback is never called. It refreshes the personalized feed and rebuilds the
     * options menu. For users who have not chosen interests, it opens city selection when no city
     * is set, or the interest screen unless login came through the callback path. The callback is
     * told true last.
     */
    private void onLoginCompleted() {
        AppLog.d(logTag, "AELOGIN remain task called ");
        if (isNetworkConnected()) {
            try {

                refreshPersonalizedFeed();

                ActivityCompat.invalidateOptionsMenu(EventsCitypage.this);

                boolean isSelected = PrefsHelper.getBoolean(this, "isUserInterestSelected", false);
                if (!isSelected) {
                    AppLog.d(logTag, "user has not selected interests before");
                    if (cityUnset) {
                        startActivity(new Intent(EventsCitypage.this, SelectCity.class));
                    } else {
                        if (!loginFromCityList) {
                            startActivity(new Intent(EventsCitypage.this, UserIntrest.class));
                        }
                    }
                } else {
                    AppLog.d(logTag, "user has already selected interests");
                }

                if (loginCallback != null) {
                    loginCallback.onLoginResult(true);
                }
            } catch (Exception e) {
                AppLog.d(logTag, "AELOGIN logintask error " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Acts only when page 0 is a PersonalizedFragment. The stored personalize_data_feed value is
     * cleared before the refresh, and an index error is caught and ignored.
     */
    public void refreshPersonalizedFeed() {
        try {
            Fragment fragment1 = fragments.get(0);
            if (fragment1 instanceof PersonalizedFragment) {
                PrefsHelper.putString(this, "personalize_data_feed", null);
                ((PersonalizedFragment) fragment1).refreshFeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a nearby-events load is running, or after one has just added the stories page, this
     * call only clears eventsLoading. Otherwise it removes the stories page for logged-out users
     * and for users whose aestories_profile_allowed equals 0. A hidden stories page triggers one
     * nearby-events check, since aestoriesHidden is cleared first.
     */
    public void refreshFragmentsOnResume() {
        if (eventsLoading) {
            eventsLoading = false;
        } else {
            if (getLoginId() != null) {
                String prefVal = PrefsHelper.getString(this, "aestories_profile_allowed", "0");
                if (prefVal.equals("0")) {
                    removeStoriesFragment();
                }
            } else {
                removeStoriesFragment();
            }
        }
        if (aestoriesHidden) {
            aestoriesHidden = false;
            if (fragments.size() < 3) {
                fetchLocationForEvents();
            }
        }
    }

    /**
     * Acts only when three pages exist: the fragment is removed through the fragment manager
     * first, and then the adapter drops page 2.
     */
    public void removeStoriesFragment() {
        try {
            if (fragments.size() > 2) {
                if (fragments.get(2) != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragments.get(2)).commit();

                }
                pagerAdapter.removePage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With fewer than three pages, stories is appended when aestories_allowed is 1, and the
     * adapter is notified either way. With three pages, a city picked from the suggestions moves
     * stories to the stored city with range 200, and cityPicked is cleared so this happens once
     * per pick.
     */
    public void addStoriesFragment() {
        try {
            if (fragments.size() < 3) {
                String prefVal = PrefsHelper.getString(this, "aestories_allowed", "0");
                if (prefVal.equals("1")) {
                    fragments.add(StoriesFragment.newInstance());
                }
                pagerAdapter.notifyDataSetChanged();
            } else if (cityPicked) {
                cityPicked = false;
                LocationPrefs store = new LocationPrefs(EventsCitypage.this);
                updateStoriesLocation(store.getLatitude(),
                        store.getLongitude(), store.getCity(), "Happening Stories from " + store.getCity(), "200");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by setupPager when stories are not allowed, and cleared by the next
     * refreshFragmentsOnResume.
     */
    public boolean aestoriesHidden;
    public boolean cityPicked;

    /**
     * Starts LocationHelper only when online. The first fix triggers loadEventsNearby unless a
     * load is already running, and both a fix and any status report stop the helper, so only one
     * reading is taken.
     */
    private void fetchLocationForEvents() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            LocationHelper locationHelper = LocationHelper.getInstance(this);
            locationHelper.setCallback(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {
                    if (!eventsLoading) {
                        loadEventsNearby(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    }
                    LocationHelper.getInstance(EventsCitypage.this).stop();
                }

                @Override
                public void onRequestStarted() {

                }

                @Override
                public void onStatus(int errorcode) {
                    LocationHelper.getInstance(EventsCitypage.this).stop();
                }
            });
            locationHelper.start();
        }
    }

    /**
     * Posts a first-page request for 30 items near the given coordinates. eventsLoading is set
     * before sending. An array of five or more items adds the stories page and leaves the flag
     * true, while fewer items clear it; for example, 4 items keep the pager at two pages.
     */
    private void loadEventsNearby(String latitude, String longitude) {
        eventsLoading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("count", "30");
            params.put("activity_id", "0");
            params.put("page", 1);
            params.put("with_friends", "1");
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String path = new BuggyFile().composeString(96);
        ApiRequest request = new ApiRequest(this, new ApiRequest.StoriesCallback() {
            @Override
            public void onError(int status, String response) {

            }

            @Override
            public void onObjectResponse(int status, JSONObject response) {

            }

            @Override
            public void onArrayResponse(int status, JSONArray response) {
                if (response.length() >= 5) {
                    addStoriesFragmentIfNeeded();
                } else {
                    eventsLoading = false;
                }
            }
        });
        request.post(params, path);
    }

    /**
     * Appends stories only while fewer than three pages exist, so repeated calls never add a
     * second copy.
     */
    private void addStoriesFragmentIfNeeded() {
        try {
            if (fragments.size() < 3) {
                fragments.add(StoriesFragment.newInstance());
                pagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<HashMap<String, String>> suggestionItems;
    private SimpleAdapter suggestionAdapter;

    /**
     * Clears the field and then toggles. With no action mode, it starts one titled for city
     * selection and slides the panel up. With a mode already active and the panel visible, it
     * slides the panel down while the mode itself remains.
     */
    public void showCitySelector() {
        mEtAutosearch.setText("");
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
            actionMode.setTitle("Select a City");
            actionMode.invalidate();
            showAutosearch();
        } else {
            if (mAutosearchLay.getVisibility() == View.VISIBLE) {
                hideAutosearch();
            }
        }
    }

    /**
     * Slides the panel down, clears focus and hides the keyboard on the UI thread, then shows the
     * floating button again.
     */
    private void hideAutosearch() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation bottomDown = AnimationUtils.loadAnimation(EventsCitypage.this,
                            R.anim.bottom_down);
                    mAutosearchLay.clearAnimation();
                    mAutosearchLay.startAnimation(bottomDown);
                    mAutosearchLay.setVisibility(View.GONE);
                    mEtAutosearch.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtAutosearch.getWindowToken(), 0);
                }
            });
            setViewVisible(fab_add_story, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAutosearch() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation bottomUp = AnimationUtils.loadAnimation(EventsCitypage.this, R.anim.bottom_up);
                    mAutosearchLay.clearAnimation();
                    mAutosearchLay.startAnimation(bottomUp);
                    mAutosearchLay.setVisibility(View.VISIBLE);
                }
            });
            // Focus and the keyboard are requested 350 ms after the panel has been made visible
            // and its slide-up has started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtAutosearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEtAutosearch, 0);
                }
            }, 350);
            setViewVisible(fab_add_story, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a cancel action to the contextual bar. Every way the mode can end, whether cancel, back
     * or ClearActionModeRunnable, reaches onDestroyActionMode, which clears actionMode and hides
     * the panel.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_city_action_mode, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_cancel:
                    mode.finish();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            hideAutosearch();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes after creation, so false reports that no update was
            // made.
            return false;
        }
    }

    /**
     * Null when logged out; several click paths use that to choose between login and the logged-in
     * action.
     */
    private String getLoginId() {
        LoginSession session = LoginSession.getInstance(this);
        return session.getLoginId();
    }

    /**
     * Reloads LocationPrefs. When a city is stored, it clears cityUnset, gives explore the city
     * and query to reload, and refreshes the personalized feed. Without a city it sets cityUnset
     * so that onResume tries again; exceptions are swallowed.
     */
    public void applyCitySession() {
        try {
            cityStore = new LocationPrefs(EventsCitypage.this);
            if (cityStore.getCity() != null) {
                cityUnset = false;
                Fragment fragment2 = fragments.get(1);
                Fragment fragment1 = fragments.get(0);
                if (fragment2 != null) {
                    if (fragment2 instanceof ExploreFragmentView) {
                        ((ExploreFragmentView) fragment2).setLocation(cityStore.getCity(),
                                cityStore.getCityQuery());
                        ((ExploreFragmentView) fragment2).reloadData();
                    }
                }
                if (fragment1 != null) {
                    if (fragment1 instanceof PersonalizedFragment) {
                        ((PersonalizedFragment) fragment1).refreshFeed();
                    }
                }
            } else {
                cityUnset = true;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * A stored avatar URL loads with a placeholder, and an empty URL shows only the placeholder.
     * When no URL is stored at all, the avatar dialog may be created if SHOW_AVATAR_DIALOG is set,
     * and for a logged-in online user the profile is fetched, which stores an avatar URL for
     * later.
     */
    public void loadUserAvatar() {
        try {
            String userAvatarUrl = PrefsHelper.getString(this, PrefKeys.AVATAR_URL, null);
            if (userAvatarUrl != null) {
                if (!userAvatarUrl.isEmpty()) {
                    Picasso.with(this).load(userAvatarUrl).placeholder(R.drawable.chat_placeholder).into(userAvatarView);
                } else {
                    userAvatarView.setImageResource(R.drawable.chat_placeholder);
                }
            } else {
                boolean showAvatarDialog = PrefsHelper.getBoolean(this, PrefKeys.SHOW_AVATAR_DIALOG, false);
                if (showAvatarDialog) {
                    AvatarDialog avatarDialog = new AvatarDialog(this, new AvatarDialogListener() {
                        @Override
                        public void onAvatarResult(boolean refreshAvatar) {
                            // Only a dialog result asking for a refresh reloads the image from the
                            // newly stored URL.
                            if (refreshAvatar) {
                                String userAvatarUrl = PrefsHelper.getString(EventsCitypage.this, PrefKeys.AVATAR_URL, null);
                                if (userAvatarUrl != null) {
                                    if (!userAvatarUrl.isEmpty()) {
                                        Picasso.with(EventsCitypage.this).load(userAvatarUrl)
                                                .placeholder(R.drawable.chat_placeholder).into(userAvatarView);
                                    } else {
                                        userAvatarView.setImageResource(R.drawable.chat_placeholder);
                                    }
                                }
                            }
                        }
                    });
                }
                if (getLoginId() != null) {
                    if (NetworkUtils.isNetworkAvailable(EventsCitypage.this)) {
                        try {
                            String userAuthId = LoginSession.getInstance(getApplicationContext()).getUserId();
                            String fbId = PrefsHelper.getString(getApplicationContext(), PrefKeys.FACEBOOK_ID, null);
                            // The user id from LoginSession is preferred. Only when it is null is
                            // the alternate id from preferences sent, under a different request
                            // key.
                            if (userAuthId != null) {
                                fetchProfile(userAuthId, false);
                            } else {
                                fetchProfile(fbId, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchProfile(String userAuthId, boolean isFacebookId) {
        JSONObject params = new JSONObject();
        try {
            if (isFacebookId) {
                params.put("facebook_id", userAuthId);
            } else {
                params.put("user_id", userAuthId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiRequest request = new ApiRequest(EventsCitypage.this, new ApiRequest.ProfileCallback() {

            @Override
            public void onError(int status, String errorMessage) {

            }

            @Override
            public void onSuccess(int status, JSONObject response) {
                // Each field is stored only when it is present and not null, so an absent field
                // keeps its previously stored value.
                try {
                    PrefsHelper.putString(EventsCitypage.this, "my_profile_object", response.toString());
                    String is_valid_phone = "0";
                    if (!response.isNull("is_valid_phone")) {
                        is_valid_phone = response.opt("is_valid_phone").toString();
                        // is_mobile_number_pending becomes true only when is_valid_phone is 0.
                        PrefsHelper.putBoolean(EventsCitypage.this, "is_mobile_number_pending", is_valid_phone
                                .equals("0") ? true : false);
                    }
                    String aestories_allowed = "0";
                    if (!response.isNull("aestories_allowed")) {
                        aestories_allowed = response.opt("aestories_allowed").toString();
                        PrefsHelper.putString(EventsCitypage.this, "aestories_profile_allowed",
                                aestories_allowed);
                    }

                    String is_valid_email = "0";
                    if (!response.isNull("is_valid_email")) {
                        is_valid_email = response.opt("is_valid_email").toString();
                        PrefsHelper.putString(EventsCitypage.this, "is_valid_email", is_valid_email);
                    }
                    String userAvatarUrl = null;
                    if (!response.isNull("avatar")) {
                        userAvatarUrl = response.opt("avatar").toString();
                        PrefsHelper.putString(EventsCitypage.this, PrefKeys.AVATAR_URL, userAvatarUrl);
                    }
                    if (!response.isNull("stories_toc_accepted")) {
                        String toc_accepted = response.opt("stories_toc_accepted").toString();
                        // Any nonzero integer counts as accepted. A non-numeric value throws, and
                        // the catch then skips the stories refresh and the name below.
                        boolean accepted = Integer.parseInt(toc_accepted) == 0 ? false : true;
                        PrefsHelper.putBoolean(EventsCitypage.this, "is_story_terms_accepted", accepted);
                    }
                    // Runs after aestories_profile_allowed is stored, so refreshStoriesFragment
                    // sees the new value when deciding whether to add the stories page.
                    refreshStoriesFragment();
                    UserProfile2 profile = new UserProfile2(response);
                    if (profile.getName() != null) {
                        PrefsHelper.putString(EventsCitypage.this, "user_name_profile", profile.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        request.getProfile(params);
    }

    /**
     * False when there is no active network or the active one is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(EventsCitypage.this
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = mgr.getActiveNetworkInfo();
        if (activeInfo == null || !activeInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Shows the login dialog. fb and google start LoginActivity with request code 4688 for
     * logged-out users, clearing any callback and the list flag so that onLoginCompleted may open
     * the interest screen. terms and privacy open pages in a custom tab.
     */
    public void showLoginOptions() {
        LoginDialog loginDialog = new LoginDialog(
                EventsCitypage.this,
                new LoginDialogListener() {
                    @Override
                    public void onOptionSelected(String buttonAction) {
                        switch (buttonAction) {
                            case "fb":
                            case "google":
                                if (!isUserLoggedIn()) {
                                    awaitingLogin = true;
                                    loginFromCityList = false;
                                    loginCallback = null;
                                    Intent loginIntent = new Intent(EventsCitypage.this,
                                            LoginActivity.class);
                                    loginIntent.putExtra("screen", "citypage");
                                    loginIntent.putExtra("login_type", buttonAction);
                                    startActivityForResult(loginIntent, 4688);
                                }
                                break;
                            case "terms":
                                openCustomTab("https://portal.example/conditions");
                                break;
                            case "privacy":
                                openCustomTab("https://portal.example/privacy");
                                break;
                        }
                    }

                    @Override
                    public void onDismissed() {

                    }
                });

    }

    /**
     * Opens the URL in a custom tab with the page title shown, handing CustomTabFallback to the
     * helper; exceptions are swallowed.
     */
    private void openCustomTab(String pageUrl) {
        try {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder().setShowTitle(true);
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            CustomTabsHelper.openCustomTab(EventsCitypage.this, customTabsIntent,
                    Uri.parse(pageUrl), new CustomTabFallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the same options as showLoginOptions, but login goes through startLogin with the
     * given callback and sets loginFromCityList, so a successful login skips the interest screen
     * and reports true to the callback.
     */
    public void showLoginOptionsWithCallback(final LoginCallback loginCallback) {
        LoginDialog loginDialog = new LoginDialog(
                EventsCitypage.this,
                new LoginDialogListener() {
                    @Override
                    public void onOptionSelected(String buttonAction) {
                        switch (buttonAction) {
                            case "fb":
                            case "google":
                                if (!isUserLoggedIn()) {
                                    loginFromCityList = true;
                                    startLogin(loginCallback, buttonAction);
                                }
                                break;
                            case "terms":
                                openCustomTab("https://portal.example/conditions");
                                break;
                            case "privacy":
                                openCustomTab("https://portal.example/privacy");
                                break;
                        }
                    }

                    @Override
                    public void onDismissed() {

                    }
                });

    }

    /**
     * Formats the current instant with pattern Z, which uses the formatter's default time zone
     * rather than the calendar's, then inserts a colon. For example, +0530 becomes +05:30 and
     * -0400 becomes -04:00; the substring indexes assume that five-character form.
     */
    @SuppressLint("SimpleDateFormat")
    public void computeTimezoneOffset() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        timezoneOffset = simpleDateFormat.format(calendar.getTime());
        timezoneOffset = timezoneOffset.substring(0, 3) + ":" + timezoneOffset
                .substring(3, 5);
    }

    /**
     * The submit value from CitySelectorDialog is an email, passed to sendEmailVerification 300 ms
     * later.
     */
    public void showCityPicker() {
        try {
            CitySelectorDialog citySelectorDialog = new CitySelectorDialog(this, new ActionListener() {
                @Override
                public void onSubmit(final String email) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendEmailVerification(email);
                        }
                    }, 300);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the login id under email, the new address
     * nested under param, and the session token when present. error 0 marks the email valid and
     * hides the change-email icon. Then, 300 ms later, the dialog shows the server message without
     * its confirm button and closes 1.5 s after that; a network error closes it and shows a toast.
     */
    private void sendEmailVerification(final String email) {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, 5).setTitleText("Loading");
        dialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color
                .success_stroke_color));
        dialog.show();
        dialog.setCancelable(false);
        String url = new BuggyFile().composeString(24);
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        try {
            eventData.putOpt("email", email);
            jsonObject.put("email", getLoginId());
            jsonObject.put("param", eventData);
            if (getAeToken() != null) {
                jsonObject.put("ae_token", getAeToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    if (response.get("error").toString().equals("0")) {
                        PrefsHelper.putString(EventsCitypage.this, "is_valid_email", "1");
                        setViewVisible(img_change_email, false);
                    }
                    if (dialog != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setTitleText(response.opt("message").toString())
                                        .setConfirmText("OK").changeAlertType(2);
                                dialog.findViewById(R.id.confirm_button)
                                        .setVisibility(View.GONE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }, 1500);
                            }
                        }, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(EventsCitypage.this, getString(R.string.try_catch_error), Toast
                        .LENGTH_LONG).show();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0F));
        jsonObjReq.setShouldCache(true);
        NetworkQueue.getInstance(EventsCitypage.this).addToRequestQueue(jsonObjReq);
    }

    /**
     * Always sends the location-based notification task, whether or not the user is logged in.
     */
    public void startCityNotification(String latitude, String longitude, String
            timezoneOffset) {
        new LocationNotificationTask(EventsCitypage.this, latitude, longitude,
                timezoneOffset).execute(new String[0]);
    }

    private String getAeToken() {

        LoginSession session = LoginSession.getInstance(this);
        return session.getAeToken();
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is never changed.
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

    /**
     * Saves the resolved city with lastLatitude and lastLongitude, which the CityLookupTask
     * constructor set to the looked-up coordinates, and the query under query. applyCitySession
     * then reloads the pages from LocationPrefs.
     */
    private void saveLocalCity(String cityName, String nearbyCity) {
        PrefsHelper.putString(EventsCitypage.this, "local_city", cityName);
        PrefsHelper.putString(EventsCitypage.this, "local_lat", lastLatitude);
        PrefsHelper.putString(EventsCitypage.this, "local_lon", lastLongitude);
        PrefsHelper.putString(EventsCitypage.this, "query", nearbyCity);
        applyCitySession();
    }


    /**
     * Resolves coordinates to a city on a background thread and applies the result on the UI
     * thread. The optional LoadingDialog marks a user request: it is shown before the lookup and
     * dismissed afterwards, and it allows results to be stored even when location is reported as
     * off.
     */
    private class CityLookupTask extends AsyncTask {
        private LoadingDialog loadingDialog;
        private String cityName = "";

        public CityLookupTask(String lastLatitude, String lastLongitude,
                              LoadingDialog loadingDialog) {
            // The constructor writes the activity's coordinate fields, not fields of its own, so
            // lookupCity and saveLocalCity both read the coordinates of the most recently created
            // task.
            EventsCitypage.this.lastLatitude = lastLatitude;
            EventsCitypage.this.lastLongitude = lastLongitude;
            this.loadingDialog = loadingDialog;
        }
        private boolean running = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // running stays true from here until onCancelled; applyCityResult stores results only
            // while it is true.
            running = true;
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return lookupCity((String[]) params);
        }

        @Override
        protected void onPostExecute(Object city) {
            applyCityResult((String) city);
        }

        /**
         * Posts latitude, longitude, limit 1 and the token, when present, as a blocking call. If
         * several elements come back, each one overwrites the fields, so the last wins; an element
         * missing a key stops at that key and keeps the values read before it. The city query is
         * returned, or null when there is no response.
         */
        protected String lookupCity(String... f_url) {
            String url = new BuggyFile().composeString(19);
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("latitude", lastLatitude);
                eventData.put("longitude", lastLongitude);
                eventData.put("limit", 1);
                if (getAeToken() != null) {
                    eventData.put("ae_token", getAeToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            org.json.JSONArray resArray = ApiClient.postForArray(url,
                    eventData);
            String globalCity = null;
            String globalCityQuery = null;
            String countryName = null;
            String countryCode = null;
            String regionName = null;
            String regionCode = null;

            if (resArray != null) {
                try {
                    for (int i = 0; i < resArray.length(); i++) {
                        try {
                            JSONObject object = resArray.getJSONObject(i);
                            globalCityQuery = object.getString("query");
                            countryName = object.getString("country");
                            countryCode = object.getString("country_code");
                            cityName = object.getString("city");
                            regionName = object.getString("region") + "";
                            regionCode = object.optString("region_code") + "";
                        } catch (NullPointerException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                globalCity = globalCityQuery;
            }
            try {
                // With location enabled, only preferences are written. With it off, country data,
                // including the coordinates passed to saveCountry, are kept only for a user
                // request that carried a loading dialog.
                if (countryName != null && NetworkUtils.isLocationEnabled
                        (EventsCitypage.this)) {
                    PrefsHelper.putString(EventsCitypage.this, "country", countryName);
                    PrefsHelper.putString(EventsCitypage.this, "country_code", countryCode);
                    PrefsHelper.putString(EventsCitypage.this, "globalcity", globalCityQuery);
                    PrefsHelper.putString(EventsCitypage.this, "local_region_code", regionCode);
                    PrefsHelper.putString(EventsCitypage.this, "local_country", countryName);
                } else if (countryName != null && loadingDialog != null) {
                    LocationPrefs values = new LocationPrefs(EventsCitypage.this);
                    values.saveCountry(countryName, countryCode, lastLatitude, lastLongitude);
                    PrefsHelper.putString(EventsCitypage.this, "country", countryName);
                    PrefsHelper.putString(EventsCitypage.this, "country_code", countryCode);
                    PrefsHelper.putString(EventsCitypage.this, "globalcity", globalCityQuery);
                    PrefsHelper.putString(EventsCitypage.this, "local_country", countryName);
                    PrefsHelper.putString(EventsCitypage.this, "local_region_code", regionCode);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                AppLog.d(logTag, "gps callback error " + e.getLocalizedMessage());
            }

            try {
                // The coordinates, city query, region and country code are reported on every API
                // level except 13.
                if (Build.VERSION.SDK_INT != 13) {
                    LoginReporter reporter = new LoginReporter(EventsCitypage.this);
                    reporter.reportLocation(getLoginId(), lastLatitude, lastLongitude, globalCity,
                            regionName, countryCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return globalCity;
        }

        /**
         * Saves the city when a query came back and either location is on or the lookup was
         * user-requested, using the same rule as lookupCity. Afterwards it always dismisses any
         * dialog, clears locationFetching so the next GPS fix is accepted, and stops
         * LocationHelper.
         */
        protected void applyCityResult(String globalCityQuery) {
            if (running) {
                try {
                    if (globalCityQuery != null && NetworkUtils.isLocationEnabled(EventsCitypage.this)) {
                        saveLocalCity(cityName, globalCityQuery);
                    } else if (globalCityQuery != null && loadingDialog != null) {
                        saveLocalCity(cityName, globalCityQuery);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }else{
                AppLog.d(logTag, "gps callback dilog canceled");
            }
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                loadingDialog = null;
            }
            locationFetching = false;
            LocationHelper.getInstance(EventsCitypage.this).stop();
            super.onPostExecute((Object) globalCityQuery);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open search panel by finishing the action mode. It then returns
            // to explore from any other page, and on explore it takes two presses to exit.
            if (mAutosearchLay.getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                });
                backPressedOnce = false;
            } else {
                if (currentPage != 1) {
                    backPressedOnce = false;
                    pager.setCurrentItem(1, true);
                } else {
                    // backPressedOnce is cleared only by the branches above, not by the toast
                    // timer, so after the first press any later back press on explore exits. The
                    // toast itself is cancelled after 1.5 s.
                    if (backPressedOnce) {
                        PrefsHelper.putBoolean(getApplicationContext(), "Open", false);
                        finish();
                    } else {
                        this.backPressedOnce = true;
                        final Toast toast = Toast.makeText(getApplicationContext(), "Press back again to " +
                                "exit.", Toast.LENGTH_SHORT);
                        toast.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1500);
                    }
                }
            }
        } catch (NullPointerException e) {
            // If a null view breaks the handling above, back falls back to the explore page.
            pager.setCurrentItem(1, true);
            e.printStackTrace();
        }
    }

    /**
     * Decides off the UI thread whether a startup prompt is due and shows it on the UI thread.
     * Only one of two checks runs: logged-in users get the autostart check once, and everyone else
     * gets the rating countdown on launches flagged registerLaunch.
     */
    private class StartupTask extends AsyncTask {
        private String dialogTitle = "Device";
        private Context appContext;

        StartupTask(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runStartupChecks((String[]) params);
        }

        @Override
        protected void onPostExecute(Object action) {
            handleStartupResult((String) action);
        }

        protected String runStartupChecks(String... params) {
            try {
                if (getLoginId() != null && PrefsHelper.getBoolean(appContext, "is_first_Time_auto_start",
                        true)) {
                    PrefsHelper.putBoolean(appContext, "is_first_Time_auto_start", false);
                    HashMap<String, String> manufacturers = new HashMap<String, String>();
                    manufacturers.put("xiaomi", "Xiaomi Mi");
                    manufacturers.put("oppo", "Oppo");
                    manufacturers.put("vivo", "Vivo");
                    // The manufacturer is lower-cased to match the map keys, and the map value
                    // becomes the maker name shown in the dialog. The 3 s sleep delays that dialog
                    // on the background thread.
                    if (manufacturers.containsKey(Build.MANUFACTURER.toLowerCase())) {
                        dialogTitle = manufacturers.get(Build.MANUFACTURER.toLowerCase());
                        Thread.sleep(3000);
                        return "showstartup_permission";
                    }
                } else {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null && bundle.containsKey("registerLaunch") && bundle.getBoolean
                            ("registerLaunch")) {
                        boolean isSaved = PrefsHelper.getBoolean(appContext, AnalyticsEvent.RATING_DONE, false);
                        // Once RATING_DONE is true, the countdown stops.
                        if (!isSaved) {
                            long launchCount = PrefsHelper.getLong(appContext, AnalyticsEvent.LAUNCH_COUNT, 0L);
                            // Counts below 5, including 0, are incremented. For example, five
                            // flagged launches raise the count from 0 to 5, and the sixth, reading
                            // 5, resets it to 0 and returns the rating action.
                            if (launchCount == 0 || launchCount < 5) {
                                PrefsHelper.putLong(appContext, AnalyticsEvent.LAUNCH_COUNT, launchCount + 1);
                            } else if (launchCount == 5) {
                                PrefsHelper.putLong(appContext, AnalyticsEvent.LAUNCH_COUNT, 0L);
                                Thread.sleep(3000);
                                return "rating_dialog_show";
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleStartupResult(String action) {
            super.onPostExecute(action);

            if (action != null) {
                try {
                    // Skips the dialog if the page began finishing during the 3 s wait.
                    if (!isFinishing()) {
                        switch (action) {
                            case "showstartup_permission":
                                EventsCitypage.this.showAutoStartDialog(dialogTitle);
                                break;
                            case "rating_dialog_show":
                                RatingDialog ratingDialog = new RatingDialog(EventsCitypage.this);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final String logTag = com.dalsato.allevents.utill.AppLog.tagFor(EventsCitypage.class);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The home id is consumed without any action; every other item goes to the default
                // handling.
                case R.id.home:
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * LoginSession receives every result first, whatever the request code. Each code is then
     * routed: 4688 for login, 1 for the location settings resolution, 1256 for the calendar range
     * and 1246 for the stories location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginSession session = LoginSession.getInstance(this);
        session.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4688:
                try {
                    if (resultCode == RESULT_OK) {
                        onLoginCompleted();
                    } else if (resultCode == RESULT_CANCELED) {
                        awaitingLogin = false;
                        Toast.makeText(this, getString(R.string.str_msg_login_failed), Toast
                                .LENGTH_LONG).show();
                        if (loginCallback != null) {
                            loginCallback.onLoginResult(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (resultCode == RESULT_OK) {
                        // After the user accepts the settings change, the listener restarts 300 ms
                        // later with a fresh timestamp and a cleared latch, as in the success path
                        // of requestLocationUpdates, but without switching pages.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lastLocationTime = System.currentTimeMillis();
                                locationFetching = false;
                                startGpsListener();
                            }
                        }, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1256:
                try {
                    if (resultCode == RESULT_OK) {
                        // Missing extras read as 0. A zero start day, month or year skips the
                        // listener, while the end date is passed exactly as read, which may be 0.
                        int ds = data.getIntExtra("sDay", 0);
                        int ms = data.getIntExtra("sMonth", 0);
                        int ys = data.getIntExtra("sYear", 0);

                        int de = data.getIntExtra("eDay", 0);
                        int me = data.getIntExtra("eMonth", 0);
                        int ye = data.getIntExtra("eYear", 0);

                        if (ds != 0 && ms != 0 && ys != 0) {
                            dateFilterListener.onDateSet(data.getStringExtra("filter_date"),
                                    ys, ms, ds, ye, me, de);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1246:
                try {
                    if (resultCode == RESULT_OK) {
                        // A place_name means a new location together with its radius; without it,
                        // only a radius change is applied, and only if one is present.
                        if (data.getSerializableExtra("place_name") != null) {
                            try {
                                String range = data.getSerializableExtra("radius_range").toString();
                                updateStoriesLocation(data.getSerializableExtra("lat").toString(),
                                        data.getSerializableExtra("long").toString(),
                                        data.getSerializableExtra("place_name").toString(),
                                        "Happening Stories from " + data.getSerializableExtra("place_name")
                                                .toString(), range);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (data.getSerializableExtra("radius_range") != null) {
                                    updateStoriesRadius(data.getSerializableExtra("radius_range").toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    /**
     * With no stories page, get(2) throws and the catch ignores it, so the call then has no
     * effect.
     */
    private void updateStoriesLocation(String lat, String lng, String place_name,
                                       String title, String range) {
        try {
            Fragment fragment = fragments.get(2);
            if (fragment instanceof StoriesFragment) {
                ((StoriesFragment) fragment).updateLocation(lat, lng, place_name, title, range);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Like updateStoriesLocation, this has no effect when the stories page is absent.
     */
    private void updateStoriesRadius(String range) {
        try {
            Fragment fragment = fragments.get(2);
            if (fragment instanceof StoriesFragment) {
                ((StoriesFragment) fragment).updateRadius(range);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * searchRequestId numbers the suggestion requests, and lastAppliedRequestId is the highest id
     * whose results are shown. currentPage starts at 1 to match the pager's first page.
     */
    private int searchRequestId = 0, lastAppliedRequestId = 0, currentPage = 1;

    /**
     * With fewer than three pages, stories is appended when aestories_profile_allowed is 1 and the
     * adapter is notified. Otherwise the existing stories fragment is refreshed with false, and
     * exceptions are ignored.
     */
    private void refreshStoriesFragment() {
        try {
            if (fragments.size() < 3) {
                String prefVal = PrefsHelper.getString(this, "aestories_profile_allowed", "0");
                if (prefVal.equals("1")) {
                    fragments.add(StoriesFragment.newInstance());
                }
                pagerAdapter.notifyDataSetChanged();
            } else {
                Fragment fragment = fragments.get(2);
                if (fragment instanceof StoriesFragment) {
                    ((StoriesFragment) fragment).refresh(false);
                }
            }
        } catch (Exception ex) {
        }
    }
}
