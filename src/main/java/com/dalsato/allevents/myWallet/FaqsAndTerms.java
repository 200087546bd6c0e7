/*
 * Loads a page of the site in a WebView once a web session exists for the signed-in user. onCreate
 * checks the network, then either goes straight to loadSessionPage or first runs
 * CityNotificationTask and calls loadSessionPage from its listener. loadSessionPage asks for the
 * session and passes its id to showPage. showPage sets the cookies, routes link taps, drives both
 * progress bars from page progress and loads page() with a cookie header. Subclasses change only
 * page() and title().
 */
package com.dalsato.allevents.myWallet;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.notification.CityNotificationTask;
import com.dalsato.allevents.preferences.PrefsHelper;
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
 * The referral programme's questions and terms, a web page of the site (terms.php). It opens like the other wallet pages: the device is registered
 * once, the web session (route 46) gives the PHPSESSID cookie (the reply's data after its first 32
 * characters) and the page loads with it. Other pages of the site open through OpenFromUrl.
 */
public class FaqsAndTerms extends AppCompatActivity {
    private static final String PAGE = "https://portal.example/mobile/webviews/terms.php";

    /** The site's page this screen loads, and its title: CreateEditEvent opens another page the same way. */
    protected String page() {
        return PAGE;
    }

    /**
     * Shown in the toolbar until a loaded page's own non-empty title replaces it in
     * onPageFinished.
     */
    protected String title() {
        return "FAQs and Terms";
    }
    private WebView webView;
    /**
     * Starts at 10 in onCreate; once a page is loading, onProgressChanged never sets it below 20.
     */
    private ProgressBar progressBar;
    /**
     * Visible while a page is under 100 percent; hidden when the session request fails or its
     * reply is rejected.
     */
    private ProgressBar cookieProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize__win_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title());
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
        webView = (WebView) findViewById(R.id.prize_win);
        TextView txtNoEvents = (TextView) findViewById(R.id.creat_txt_noevents);
        progressBar = (ProgressBar) findViewById(R.id.prize_win_progress);
        cookieProgressBar = (ProgressBar) findViewById(R.id.progress_get_cookie);
        // Shows some progress before the session request returns.
        progressBar.setProgress(10);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(Color.parseColor("#d0d3d8"));

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Only CityNotificationTask sets this flag, and only after a reply with error 0, so a
            // failed registration is tried again on the next open.
            if (PrefsHelper.getBoolean(this, "register_devices", false)) {
                loadSessionPage();
            } else {
                // Register the device first, then load the page
                new CityNotificationTask(this, new CityNotificationTask.RegisterDeviceListener() {
                    @Override
                    public void onRegistered(String result) {
                        // Also runs when registration fails, because the task passes the error
                        // text to its listener, so the page still loads.
                        loadSessionPage();
                    }
                }, getEmail(), "0", "0", getUtcOffsetText()).execute();
            }
        } else {
            // Offline, nothing is requested: both bars and the WebView are hidden and the message
            // shows instead.
            progressBar.setVisibility(View.GONE);
            cookieProgressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            txtNoEvents.setVisibility(View.VISIBLE);
            txtNoEvents.setText("Couldn't Connect to the network.");
        }
    }

    /**
     * Posts the user's email and id, plus the token only when one exists, as JSON to route 46.
     */
    private void loadSessionPage() {
        JSONObject body = new JSONObject();
        try {
            body.put("email", getEmail());
            body.put("user_id", LoginSession.getInstance(getApplicationContext()).getUserId());
            if (LoginSession.getInstance(this).getAeToken() != null)
                body.put("ae_token", LoginSession.getInstance(this).getAeToken());
        } catch (JSONException e) {
            // If a put fails, the request still goes out with the keys added so far.
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, new BuggyFile().composeString(46), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String cookie = response.optString("data", null);
                        // An error other than 0 (a missing error counts as 1), missing data, or
                        // data of 32 characters or fewer ends here with the spinner hidden and no
                        // page loaded. For example, 40 characters of data give an 8-character
                        // session id.
                        if (response.optInt("error", 1) == 0 && cookie != null && cookie.length() > 32) {
                            showPage(cookie.substring(32));
                        } else {
                            cookieProgressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors show the error page
                cookieProgressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Request errors show the inline error page, since no session exists to load the
                // real one.
                webView.loadData(ERROR_PAGE, "text/html", "UTF-8");
            }
        });
        // The timeout starts at 50 seconds with up to 3 retries. With a backoff multiplier of 1,
        // Volley doubles the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void showPage(String session) {
        webView.setVisibility(View.VISIBLE);
        // This text is sent as the version when the package lookup fails.
        String version = "NotFound";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The default zone's offset from UTC at this moment, in seconds, with daylight saving
        // included. For example, UTC+05:30 gives 19800.
        long timezoneOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        String cookieParams = "PHPSESSID=" + session + ";" + "user_timezone=" + timezoneOffset + ";" + "version=" + version;
        CookieManager cookieManager = CookieManager.getInstance();
        // Old cookies are cleared so that later link loads carry only this session, offset and
        // version.
        cookieManager.removeAllCookie();
        cookieManager.setCookie("portal.example", "PHPSESSID=" + session);
        cookieManager.setCookie("portal.example", "user_timezone=" + timezoneOffset);
        cookieManager.setCookie("portal.example", "version=" + version);
        PrefsHelper.putString(this, "old_cookie", session);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link on its own.
                // Offline it shows the error page. URLs under the webviews path, and URLs outside
                // the site, load here. Other site URLs open in OpenFromUrl and this page stays.
                // The webviews check must come first, since those URLs also contain the site's
                // base.
                if (!NetworkUtils.isNetworkAvailable(FaqsAndTerms.this)) {
                    view.loadData(ERROR_PAGE, "text/html", "UTF-8");
                } else if (url.contains("https://portal.example/mobile/webviews/")) {
                    view.loadUrl(url);
                } else if (url.contains("https://portal.example")) {
                    Intent link = new Intent(FaqsAndTerms.this, OpenFromUrl.class);
                    link.setData(Uri.parse(url));
                    startActivity(link);
                    // Stops any load already under way, so this screen keeps its current page.
                    view.stopLoading();
                    return true;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page titles replace the toolbar text; an empty or missing title keeps the old
                // one.
                if (view.getTitle() != null && !view.getTitle().isEmpty())
                    getSupportActionBar().setTitle(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadData(ERROR_PAGE, "text/html", "UTF-8");
                // A single space blanks the toolbar title.
                getSupportActionBar().setTitle(" ");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner also covers page loads, not only the session request.
                cookieProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                // Keeps the bar at least at 20: a progress of 5 shows 20, and 60 shows 60.
                progressBar.setProgress(Math.max(newProgress, 20));
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookieParams);
        headers.put("x-client", "portal-android-discovery");
        // The header goes with this first load only; later loads rely on the cookies set above.
        webView.loadUrl(page(), headers);
    }

    /**
     * Shown for request errors, load errors and link taps while offline.
     */
    private static final String ERROR_PAGE = "<html><head><title>Error</title></head><body style=\"width:300px;\"><p>"
            + "<strong>Unable to load page.</strong> Please check if your network connection is working properly "
            + "or try again later.</p></body></html>";

    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    /**
     * "+0530" becomes "+05:30".
     */
    private String getUtcOffsetText() {
        // The Calendar's instant is formatted in SimpleDateFormat's default zone, so "Z" gives the
        // device's own offset. The GMT calendar does not change that result.
        String offset = new SimpleDateFormat("Z", Locale.US).format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime());
        return offset.substring(0, 3) + ":" + offset.substring(3, 5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first, and closes the screen only when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as back, but it skips the WebView's history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
