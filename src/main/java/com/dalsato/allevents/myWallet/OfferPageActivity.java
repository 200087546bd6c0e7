/*
 * Shows a prizes-and-offers web page in a WebView after fetching a session cookie for it. onCreate
 * checks connectivity and makes sure the device is registered, running CityNotificationTask first
 * unless the "register_devices" flag is set, before calling loadOfferPage. loadOfferPage posts the
 * user's email, id and optional token, turns the reply's data into a PHPSESSID cookie, stores it,
 * installs clients that keep certain site pages in the WebView and hand other site links to
 * OpenFromUrl, then loads the offers page. Being offline at start, or a failed cookie request,
 * swaps the WebView for a "Couldn't Connect" message.
 */
package com.dalsato.allevents.myWallet;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.notification.CityNotificationTask;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.OpenFromUrl;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferPageActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private ProgressBar cookieProgressBar;
    private String logTag = "OfferPageActivity";
    /**
     * Filled in the cookie callback and sent as the version cookie.
     */
    private String appVersion;
    /**
     * Local UTC offset such as "+05:30", produced by updateTimezoneOffset and passed to
     * CityNotificationTask.
     */
    private String timezoneOffset;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize__win_activity);

        setupToolbar();

        webView = (WebView) findViewById(R.id.prize_win);
        WebSettings webSettings = webView.getSettings();
        TextView noEventsText = (TextView) findViewById(R.id.creat_txt_noevents);
        progressBar = (ProgressBar) findViewById(R.id.prize_win_progress);
        cookieProgressBar = (ProgressBar) findViewById(R.id.progress_get_cookie);
        // Starts at 10 so the bar shows some progress while the cookie request runs; the WebView's
        // progress callback takes over later, never below 20.
        progressBar.setProgress(10);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.setBackgroundColor(Color.parseColor("#d0d3d8"));
        // Must run before the CityNotificationTask below, which reads timezoneOffset.
        updateTimezoneOffset();

        if (NetworkUtils.isNetworkAvailable(OfferPageActivity.this)) {
            // When the flag is false, the registration task runs first and the page loads only
            // from its onRegistered callback.
            if (PrefsHelper.getBoolean(OfferPageActivity.this, "register_devices", false)) {
                loadOfferPage();
            } else {
                new CityNotificationTask(OfferPageActivity.this, new CityNotificationTask.RegisterDeviceListener() {
                    @Override
                    public void onRegistered (String message) {
                        loadOfferPage();
                    }
                }, getUserEmail(), "0", "0", timezoneOffset).execute();
            }
        } else {
            // Offline at start: no request is made and only the error text stays visible.
            progressBar.setVisibility(View.GONE);
            cookieProgressBar.setVisibility(View.GONE);
            noEventsText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            noEventsText.setText("Couldn't Connect to the network.");
        }

    }

    /**
     * Uses the layout's toolbar as the action bar with a back arrow; when the layout has no
     * toolbar, nothing is set.
     */
    private void setupToolbar () {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        if (toolbar != null) {

            toolbar.setTitle("Prizes and Offers");
            toolbar.setNavigationIcon(R.drawable.logo_back);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);

        }

    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Back walks the WebView's history first; only with no history left does the activity
        // handle the key and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Recomputed each time the activity becomes visible, though only the registration call in
        // onCreate reads it.
        updateTimezoneOffset();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow calls onBackPressed directly, which does not pass through onKeyDown, so
            // it leaves the screen even when the WebView has history.
            case android.R.id.home:
                OfferPageActivity.this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the session value for the offer pages and, on success, sets up and loads the
     * WebView; the WebView is made visible only once a cookie arrives.
     */
    private void loadOfferPage () {
        String fetchCookieURL = new BuggyFile().composeString(46);
        String userId = LoginSession.getInstance(getApplicationContext()).getUserId();

        JSONObject jsonRequest = new JSONObject();

        try {
            // With a null email or user_id, put drops that key, just as the token check below
            // leaves ae_token out.
            jsonRequest.put("email", getUserEmail());
            jsonRequest.put("user_id", userId);
            if (getAeToken() != null) {
                jsonRequest.put("ae_token", getAeToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest cookieRequest = new JsonObjectRequest(Request.Method.POST, fetchCookieURL, jsonRequest,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse (JSONObject response) {
                        // These defaults mean a reply without "error" or "data" ends quietly:
                        // getInt or getString throws, cookie stays null, and the null check below
                        // skips all setup.
                        int error = 0;
                        String cookie = null;
                        try {
                            error = response.getInt("error");
                            cookie = response.getString("data");
                            AppLog.d(logTag, "Error : " + error);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A non-zero error also ends quietly, with the progress bars still shown.
                        if (error == 0) {
                            if (null != cookie) {
                                webView.setVisibility(View.VISIBLE);

                                try {
                                    PackageManager manager = getApplicationContext().getPackageManager();
                                    PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
                                    // versionName of this app; it becomes "NotFound" if the lookup
                                    // fails, and stays null if any other exception occurs, which
                                    // then goes into the cookie as "version=null".
                                    appVersion = info.versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    appVersion = "NotFound";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The first 32 characters are dropped and the rest is used as the
                                // session id; a value shorter than 32 characters makes substring
                                // throw.
                                cookie = cookie.substring(32);
                                AppLog.d(logTag, "Cookie received");


                                CookieManager cookieManager = CookieManager.getInstance();
                                // Combined form of the two cookies, sent as a Cookie header on the
                                // first page load.
                                String cookieString = "PHPSESSID=" + cookie + ";version=" + appVersion;
                                // Clears every cookie in the app's WebView store, not just this
                                // site's, before the two new ones are set.
                                cookieManager.removeAllCookie();

                                // setCookie takes one name=value pair per call, so the session id
                                // and version are set separately.
                                cookieManager.setCookie("happeninghub.example", "PHPSESSID=" + cookie);
                                cookieManager.setCookie("happeninghub.example", "version=" + appVersion);
                                // Stored under "old_cookie"; this class never reads it back.
                                PrefsHelper.putString(OfferPageActivity.this, "old_cookie", cookie);
                                final Map<String, String> headers = new HashMap<String, String>();
                                headers.put("Cookie", cookieString);

                                webView.setWebViewClient(new WebViewClient() {


                                    // Decides where each link goes while online, always returning
                                    // true so the WebView never loads a URL on its own.
                                    public boolean shouldOverrideUrlLoading (WebView view, String url) {
                                        AppLog.d(logTag, "URL IS : " + url);
                                        if (isNetworkAvailable()) {
                                            // These five pages load inside the WebView; pages
                                            // loaded this way carry the stored cookies but not the
                                            // extra headers given to the first load.
                                            if (url.contains("https://happeninghub.example/mobile/webviews/mycredits.php") || url.contains("https://happeninghub.example/mobile/webviews/referal-offers.php") || url.contains("https://happeninghub.example/mobile/webviews/orders.php") || url.contains("https://happeninghub.example/mobile/webviews/order-details.php") || url.contains("https://happeninghub.example/mobile/webviews/terms.php")) {
                                                view.loadUrl(url);
                                                return true;
                                            } else if (url.contains("https://happeninghub.example")) {
                                                Intent intent = new Intent(OfferPageActivity.this, OpenFromUrl.class);
                                                Uri uri = Uri.parse(url);
                                                intent.setData(uri);
                                                startActivity(intent);
                                                view.stopLoading();
                                                return true;
                                            }
                                            // URLs outside the site also load in this WebView.
                                            view.loadUrl(url);
                                        } else {
                                            // Offline: an inline error page replaces the content
                                            // instead of following the link.
                                            String summary = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Prizes & Offers</title></head><body style=\"width:300px; color: #00000; \"><p><strong>Unable to load page.</strong>\n Please check if your network connection is working properly or try again later. </p></body></html>";
                                            view.loadData(summary, "text/html", "UTF-8");
                                        }
                                        return true;
                                    }

                                    public void onLoadResource (WebView view, String url) {
                                        super.onLoadResource(view, url);
                                    }

                                    public void onPageStarted (WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);

                                    }

                                    public void onPageFinished (WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        String title = view.getTitle();
                                        // The action bar title follows the loaded page's title.
                                        getSupportActionBar().setTitle(title);
                                    }

                                    // On a load error, the same offline message replaces the page
                                    // and the title is blanked.
                                    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                                        String summary = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Prizes & Offers</title></head><body style=\"width:300px; color: #00000; \"><p><strong>Unable to load page.</strong> \nPlease check if your network connection is working properly or try again later. </p></body></html>";
                                        view.loadData(summary, "text/html", "UTF-8");
                                        getSupportActionBar().setTitle(" ");
                                        super.onReceivedError(view, errorCode, description, failingUrl);
                                    }
                                });

                                webView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public void onProgressChanged (WebView view, int newProgress) {

                                        // The small cookie spinner reappears for a new load only
                                        // if the main bar has been hidden.
                                        if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                                            cookieProgressBar.setVisibility(View.VISIBLE);
                                        }

                                        // Clamped so the bar never shows less than 20; for example
                                        // a reported 5 displays as 20, while 100 hides the spinner
                                        // below.
                                        if (newProgress < 20) {
                                            newProgress = 20;
                                        }
                                        progressBar.setProgress(newProgress);

                                        if (newProgress == 100) {
                                            cookieProgressBar.setVisibility(View.GONE);
                                        }
                                    }
                                });

                                // Added after the map is built; both headers go only with this
                                // first loadUrl.
                                headers.put("x-client", "allevents-android-discovery");

                                webView.loadUrl("https://happeninghub.example/mobile/webviews/referal-offers.php", headers);

                            }
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse (VolleyError volleyError) {
                        // Runs once Volley gives up after its retries, showing the same message as
                        // the offline path.
                        progressBar.setVisibility(View.GONE);
                        cookieProgressBar.setVisibility(View.GONE);
                        TextView noEventsText = (TextView) findViewById(R.id.creat_txt_noevents);
                        noEventsText.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        noEventsText.setText("Couldn't Connect to the network.");
                    }

                }

        );
        // Same policy as the wallet balance request: the attempts time out at 50, 100, 200 and 400
        // seconds.
        cookieRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                1f));

        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(cookieRequest);
    }

    private String getUserEmail () {
        return LoginSession.getInstance(OfferPageActivity.this).getEmail();
    }

    private String getAeToken () {
        return LoginSession.getInstance(OfferPageActivity.this).getAeToken();
    }

    //The following method checks if the user has a working network connection.
    private boolean isNetworkAvailable () {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Formats the device's current UTC offset: SimpleDateFormat uses the default time zone, not
     * the Calendar's GMT zone, so "Z" yields a value such as "+0530", which the last line turns
     * into "+05:30".
     */
    public void updateTimezoneOffset () {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        timezoneOffset = simpleDateFormat.format(mCalendar.getTime());
        // Inserts a colon after the sign and hours, so "-0800" becomes "-08" + ":" + "00".
        timezoneOffset = timezoneOffset.substring(0, 3) + ":" + timezoneOffset.substring(3, 5);
    }
}
