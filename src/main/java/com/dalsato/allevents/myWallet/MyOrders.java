/*
 * Shows the user's booking history page in a WebView, after a session request whose reply is
 * turned into cookies. onCreate computes the device's UTC offset in seconds and as text, and
 * enables DOM storage and other WebView settings. It installs a download handler and checks
 * connectivity, and if the device is not registered it runs CityNotificationTask first.
 * loadSessionPage posts the user's email, id and token, cuts a session id out of the reply, and
 * sets it with the offset and app version as cookies and a header. It then loads the orders page.
 * The WebViewClient keeps the order, ticket and credit pages in the view and passes other portal
 * links to OpenFromUrl; the WebChromeClient drives the two progress bars.
 */
package com.dalsato.allevents.myWallet;

import android.content.Context;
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
import android.webkit.DownloadListener;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows all orders of a registered user
 */
public class MyOrders extends AppCompatActivity {
    /**
     * Offset of the default time zone in seconds, sent as the user_timezone cookie.
     */
    private long timezoneOffset;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Extra bar shown during a page load only once the main bar is GONE, and hidden again at 100
     * percent.
     */
    private ProgressBar cookieProgressBar;
    /**
     * AppLog tag taken from this instance's default Object string.
     */
    private String logTag = String.valueOf(this);
    /**
     * versionName used for the version cookie; it stays null, and is sent as "null", if the lookup
     * throws something other than NameNotFoundException.
     */
    private String appVersion;
    /**
     * Offset such as "+05:30", passed to the registration task in onCreate.
     */
    private String utcOffsetText;

    /**
     * Both offsets are computed before any request, since registration reads utcOffsetText and the
     * session reply reads timezoneOffset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize__win_activity);
        setupToolbar();
        webView = (WebView) findViewById(R.id.prize_win);
        TextView txtNoEvents = (TextView) findViewById(R.id.creat_txt_noevents);

        WebSettings webSettings = webView.getSettings();

        updateTimezoneOffset();

        updateUtcOffsetText();

        progressBar = (ProgressBar) findViewById(R.id.prize_win_progress);
        cookieProgressBar = (ProgressBar) findViewById(R.id.progress_get_cookie);
        // Initial value before any page reports progress; the chrome client later lifts values
        // under 20 to 20.
        progressBar.setProgress(10);
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets the pages use localStorage. Overview mode with the wide viewport zooms
        // pages out to the screen width, and scripts may open windows on their own.
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setBackgroundColor(Color.parseColor("#d0d3d8"));
        // Downloads are handed to an external app
        webView.setDownloadListener(new DownloadListener() {
                        public void onDownloadStart(String url, String userAgent,
                                                    String contentDisposition, String mimetype,
                                                    long contentLength) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            try {
                                i.setData(Uri.parse(url));

                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        // With no connection, nothing is requested and only the message is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The register_devices flag decides whether registration runs first; its callback
            // ignores the result string and always loads the page.
            if (PrefsHelper.getBoolean(this, "register_devices", false)) {
                loadSessionPage();
            } else {
                // Register the device first, then load the page
                new CityNotificationTask(this, new CityNotificationTask.RegisterDeviceListener() {
                    @Override
                    public void onRegistered(String result) {
                        loadSessionPage();
                    }
                }, getEmail(), "0", "0", utcOffsetText).execute();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            cookieProgressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            txtNoEvents.setVisibility(View.VISIBLE);
            txtNoEvents.setText("Couldn't Connect to the network.");
        }
    }

    /**
     * Sets the title and the up arrow only when the layout contains a toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Booking History");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
    }

    /**
     * Back first steps through the WebView history, and it closes the activity only once none
     * remains.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The up arrow calls onBackPressed directly, which closes the activity without stepping back
     * through the WebView history.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }

    /**
     * Called from onCreate or the registration callback. It posts the user's details to the URL
     * from composeString(46); a good reply installs cookies and clients and loads the orders page,
     * and a failure shows a message.
     */
    private void loadSessionPage() {
        String webURL = new BuggyFile().composeString(46);
        String user_id = LoginSession.getInstance(getApplicationContext()).getUserId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", getEmail());
            jsonObject.put("user_id", user_id);
            // ae_token is included only when the session holds one.
            if (getAeToken() != null)
                jsonObject.put("ae_token", getAeToken());
        } catch (JSONException e) {
            // A JSON failure is only logged, and the request still goes out with the fields
            // already put.
            e.printStackTrace();
        }
        // POST request that returns the session cookie for the web view
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, webURL,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject parsedJSON) {
                // If getInt fails, error stays 0 and cookie stays null; if getString fails, cookie
                // stays null. In both cases no page is loaded.
                String cookie = null;
                int error = 0;
                try {
                    error = parsedJSON.getInt("error");
                    cookie = parsedJSON.getString("data");
                    AppLog.d(logTag, "Error : " + error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-zero error or a missing data string ends here with no page and no message.
                if ((error == 0) && (cookie != null)) {
                    webView.setVisibility(View.VISIBLE);

                    try {
                        PackageInfo pInfo = getApplicationContext()
                                .getPackageManager()
                                .getPackageInfo(
                                        getApplicationContext().getPackageName(),
                                        0);
                        // Read for the version cookie; a missing package name gives NotFound
                        // instead.
                        appVersion = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        appVersion = "NotFound";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Drops the first 32 characters of the data string to get the session id, so
                    // 40 characters yield the last 8; a string shorter than 32 makes substring
                    // throw.
                    final String parsedCookie = cookie.substring(32);
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Header form of the three cookies, used only for the first load; the
                    // CookieManager entries serve later loads that pass no headers.
                    String cookieParams = "PHPSESSID=" + parsedCookie + ";" +
                            "user_timezone=" + timezoneOffset + ";" + "version=" + appVersion;
                    // Removes every stored WebView cookie first, so an earlier session id does not
                    // travel with the new one.
                    cookieManager.removeAllCookie();
                    cookieManager.setCookie("portal.example", "PHPSESSID=" + parsedCookie);
                    cookieManager.setCookie("portal.example", "user_timezone=" + timezoneOffset);
                    cookieManager.setCookie("portal.example", "version=" + appVersion);
                    // Stores the session id in preferences under old_cookie.
                    PrefsHelper.putString(MyOrders.this, "old_cookie", parsedCookie);
                    final Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", cookieParams);
                    webView.setWebViewClient(new WebViewClient() {
                        // When offline, this shows an inline error page. Otherwise the listed
                        // pages load in this view, other portal URLs open in OpenFromUrl, and
                        // everything else loads here. It always returns true, so the WebView never
                        // navigates by itself.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            AppLog.d(logTag,
                                    "URL IS : " + url);
                            if (isNetworkAvailable()) {

                                // This list also admits the ticket viewer under the manage path.
                                // contains lets these addresses match with query strings attached.
                                if (url.contains("https://portal.example/mobile/webviews/mycredits.php")
                                        || url.contains("https://portal.example/mobile/webviews/referal-offers.php")
                                        || url.contains("https://portal.example/mobile/webviews/orders.php")
                                        || url.contains("https://portal.example/manage/tickets/view-tickets.php")
                                        || url.contains("https://portal.example/mobile/webviews/order-details.php")) {

                                    view.loadUrl(url);
                                    return true;
                                } else if (url.contains("https://portal.example")) {
                                    Intent externalURL = new Intent(MyOrders.this, OpenFromUrl.class);
                                    externalURL.setData(Uri.parse(url));
                                    startActivity(externalURL);
                                    // Keeps this view on its current page while OpenFromUrl
                                    // handles the link.
                                    view.stopLoading();
                                    return true;
                                }

                                // Non-portal URLs reach here and load inside the view without the
                                // extra headers.
                                view.loadUrl(url);

                            } else {

                                view.loadData(
                                        "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Error</title></head>"
                                                + "<body style=\"width:300px; color: #00000; \"><p><strong>Unable to load page.</strong>"
                                                + "\n Please check if your network connection is working properly or try again later. " + "" + "</p></body></html>",
                                        "text/html", "UTF-8");

                            }

                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The action bar title follows each finished page's title.
                            getSupportActionBar().setTitle(view.getTitle());
                        }

                        // Swaps the failed page for the offline message and sets the title to a
                        // single space.
                        @Override
                        public void onReceivedError(WebView view, int errorCode,
                                                    String description, String failingUrl) {

                            view.loadData(
                                    "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Error</title></head>"
                                            + "<body style=\"width:300px; color: #00000; \"><p><strong>Unable to load page.</strong> "
                                            + "\nPlease check if your network connection is working properly or try again later. " + "" + "</p></body></html>",
                                    "text/html", "UTF-8");
                            getSupportActionBar().setTitle(" ");
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        }
                    });

                    webView.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {

                            // The second bar appears only when the main bar is GONE, which only
                            // the failure paths of this class cause.
                            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                                cookieProgressBar.setVisibility(ProgressBar.VISIBLE);
                            }
                            // Lifts early values to 20, so 5 shows as 20; 100 passes through
                            // untouched, so the check below still sees it.
                            if (newProgress < 20) {
                                newProgress = 20;
                            }
                            progressBar.setProgress(newProgress);

                            if (newProgress == 100) {
                                cookieProgressBar.setVisibility(ProgressBar.GONE);
                            }
                        }
                    });
                    // Only this first load sends the Cookie and x-client headers; links followed
                    // later rely on the CookieManager cookies.
                    headers.put("x-client", "portal-android-discovery");
                    webView.loadUrl("https://portal.example/mobile/webviews/orders.php", headers);
                }

            }
        }, new Response.ErrorListener() {
            // Runs once Volley's retries are exhausted; it hides the view and both bars and shows
            // the same text as the offline case.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors show a message instead of the page
                progressBar.setVisibility(View.GONE);
                cookieProgressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                TextView txtNoEvents = (TextView) findViewById(R.id.creat_txt_noevents);
                txtNoEvents.setVisibility(View.VISIBLE);
                txtNoEvents.setText("Couldn't Connect to the network.");
            }
        });
        // A 50000 ms timeout and 3 retries. With a multiplier of 1, Volley doubles the timeout
        // after each retry, so the attempts wait 50, 100, 200 and 400 seconds.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                (float) 1));
        // Added to the shared RequestManager queue; Volley calls the listeners on the main thread,
        // so they may update views.
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    private String getAeToken() {
        return LoginSession.getInstance(this).getAeToken();
    }

    /**
     * Default zone's offset at this moment in milliseconds, divided down to seconds. UTC-08:00
     * gives -28800000 / 1000 = -28800, and daylight saving applies because the current time is
     * passed.
     */
    public void updateTimezoneOffset() {
        timezoneOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        AppLog.d(logTag,
                "Timezone : " + timezoneOffset);

    }

    /**
     * SimpleDateFormat uses its own default time zone, not the calendar's GMT zone, so this yields
     * the device offset such as "+0530" before it is split into "+05:30".
     */
    public void updateUtcOffsetText() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());

        String offset = new SimpleDateFormat("Z").format(cal
                .getTime());

        // "+0530" becomes "+05:30"
        offset = offset.substring(0, 3) + ":" + offset.substring(3, 5);

        utcOffsetText = offset;
    }

    /**
     * Checked on every link tap; it is true only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
