/*
 * Shows a registration page in a WebView, first fetching a session value from the backend when the
 * user is logged in so the page opens signed in. onCreate sets up the WebView and reads the target
 * URL, then either calls requestSession (when the login session has an email) or goes straight to
 * loadPage; every requestSession callback ends in loadPage, or in closing the activity if the
 * response cannot be read. The page's script can change flag through a bridge exposed as
 * "Android", and back and home presses read that flag to choose between closing at once and asking
 * first.
 */
package com.dalsato.allevents.detailview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.ApiRequest.ApiCallback;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class RegistrationWebView extends AppCompatActivity {

    /**
     * Target page, read once in onCreate from the "url" extra; loadPage always opens this value.
     */
    private String url;
    private WebView webView;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Device offset from UTC in seconds, sent to the page as the user_timezone cookie.
     */
    private long timezoneOffset;
    /**
     * Filled by loadAppVersion just before the cookies are built; stays null if that lookup fails
     * with anything other than NameNotFoundException.
     */
    private String appVersion;
    private RelativeLayout cookieProgressLayout;
    /**
     * Written by the page's script through the JS bridge; 1 lets back and home close without
     * confirmation, any other value shows the confirm dialog.
     */
    public int flag = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent only affects later getIntent calls; the URL already read in
        // onCreate is not reloaded.
        setIntent(intent);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and the findViewById calls below, or they
        // find no views.
        setContentView(R.layout.activity_registration);
        setupToolbar();

        activity = this;
        cookieProgressLayout = (RelativeLayout) findViewById(R.id.relative_register_cookieprog);
        progressBar = (ProgressBar) findViewById(R.id.registration_progress);
        webView = (WebView) findViewById(R.id.registration_webview);
        progressBar.setProgress(10);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        // Scripts on the loaded page can reach this bridge as window.Android; the listener copies
        // each value it reports into flag.
        webView.addJavascriptInterface(new JsBridge(this, new FlagListener() {
            @Override
            public void onFlagChanged(int flag) {
                RegistrationWebView.this.flag = flag;
            }
        }), "Android");
        webSettings.setLoadWithOverviewMode(true);

        // The launching intent must carry extras with a "url" string, since getExtras is
        // dereferenced directly.
        url = getIntent().getExtras().getString("url");
        AppLog.d("Registration", "ticket URL IS : " + url);
        updateTimezoneOffset();

        // A logged-in user gets a session cookie first; without an email the page loads with only
        // the x-client header.
        if (getEmail() != null) {
            requestSession();
        } else {
            loadPage(null);
        }
    }

    private void requestSession() {

        // The WebView stays hidden behind the cookie progress layout until the request finishes;
        // both callbacks reverse this before loading.
        setViewShown(cookieProgressLayout, true);
        setViewShown(webView, false);

        BuggyFile file = new BuggyFile();
        String RegistrationURL = file.composeString(46);
        String user_id = LoginSession.getInstance(this).getUserId();
        JSONObject params = new JSONObject();
        // A JSONException is only printed, so the request is still posted with whatever fields
        // were added.
        try {
            params.put("email", getEmail());
            params.put("user_id", user_id);
            // ae_token is sent only when the session has one; email and user_id are always put.
            if (getAeToken() != null) {
                params.put("ae_token", getAeToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest(activity, new ApiCallback() {
            @Override
            public void onSuccess(int responseCode, JSONObject json) {
                setViewShown(cookieProgressLayout, false);
                setViewShown(webView, true);
                if (json != null) {
                    try {
                        // A missing "data" key throws here and is caught below, which shows an
                        // error toast and closes the activity.
                        if (json.get("data").toString() != null) {
                            //to remove first 32 characters of the string.
                            String cookie = json.get("data").toString().substring(32);
                            // Must run before cookiestring is built, since that string reads
                            // appVersion.
                            RegistrationWebView.this.loadAppVersion();
                            CookieManager cookieManager = CookieManager.getInstance();
                            String cookiestring = "PHPSESSID=" + cookie + ";user_timezone=" + RegistrationWebView.this.timezoneOffset +
                                    ";version=" + RegistrationWebView.this.appVersion;
                            // The extracted session value is also saved in preferences under
                            // "old_cookie".
                            PrefsHelper.putString(RegistrationWebView.this, "old_cookie", cookie);
                            // Existing cookies are cleared so only the three cookies set next are
                            // present for the site.
                            cookieManager.removeAllCookie();
                            cookieManager.setCookie("tickets.example", "PHPSESSID=" + cookie);
                            cookieManager.setCookie("tickets.example", "user_timezone=" + RegistrationWebView.this.timezoneOffset);
                            cookieManager.setCookie("tickets.example", "version=" + RegistrationWebView.this.appVersion);

                            Map<String, String> extraHeaders = new HashMap<>();
                            // The same three values go in an explicit Cookie header, because the
                            // headers passed to loadPage apply to the first request.
                            extraHeaders.put("Cookie", cookiestring);
                            loadPage(extraHeaders);
                        } else {
                            loadPage(null);
                        }

                    } catch (Exception e) {
                        Toast.makeText(RegistrationWebView.this, RegistrationWebView.this.getResources().getString(R.string.try_catch_error), Toast.LENGTH_LONG).show();
                        finish();
                    }

                } else {
                    loadPage(null);
                }
            }

            @Override
            public void onFailure(int responseCode, String message) {
                setViewShown(cookieProgressLayout, false);
                setViewShown(webView, true);
                loadPage(null);
            }
        }).post(params, RegistrationURL);

    }

    private void loadPage(Map<String, String> headers) {

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links carrying forceExternal=1 are handed to an external app through ACTION_VIEW
                // and this activity closes; all other links load inside the same WebView.
                if (url.contains("forceExternal=1")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    view.stopLoading();
                    finish();
                    return false;
                } else {
                    // Follow-up navigations load without the extra headers given to the initial
                    // loadUrl, so they rely on the cookies stored in CookieManager.
                    view.loadUrl(url);
                    AppLog.d("Registration load", "URL Is : " + url);
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                // Any load error replaces the page with this fixed HTML message instead of the
                // WebView's default error page.
                view.loadData("<font size=\"6px\"><h1><strong><br>Unable to load page.</strong></h1><h2><pre>Please check if your network connection <br>is working properly or try again later.</pre></h2></font>", "text/html", "UTF-8");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the bar again if a new load starts after a previous one hid it at 100.
                if(newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                // Values below 20 are raised to 20, so a report of 5 displays as 20 and the bar
                // never looks empty once loading has begun.
                if (newProgress < 20) {
                    newProgress = 20;
                }
                progressBar.setProgress(newProgress);
                if(newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // A null map from the no-session paths is replaced so the x-client header is always sent.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("x-client", "portal-android-discovery");
        webView.loadUrl(url, headers);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Downloads are passed to another app as a view intent; if none can handle it,
                    // the exception is only printed.
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void updateTimezoneOffset() {
        // getOffset gives milliseconds for the current instant, daylight saving included; e.g.
        // UTC+5:30 gives 19800000 ms, stored as 19800.
        timezoneOffset = (TimeZone.getDefault().getOffset(new Date().getTime())) / 1000;
    }

    private void loadAppVersion() {

        try {
            PackageInfo pinfo = this.getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Other exceptions leave appVersion unchanged, so the version cookie can read
            // "version=null".
            appVersion = "NotFound";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The platform home id and the app's own home id are handled the same way; other items
            // go to the superclass.
            case android.R.id.home:
                AppLog.d("Registration", "Flag Value Is  : " + flag);
                if (flag == 1) {
                    finish();
                } else {
                    confirmClose();
                }
                return true;
            case R.id.home:
                AppLog.d("Registration", "Flag Value Is  : " + flag);
                if (flag == 1) {
                    finish();
                } else {
                    confirmClose();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmClose() {
        new ConfirmDialog().show(RegistrationWebView.this, "Confirm", getString(R.string.txt_msg_close_popup_header), "Yes", "No", new DialogResultListener() {
            @Override
            public void onResult(int result) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppLog.d("Registration", "Flag Value Is  : " + flag);
        if (flag == 1) {
            finish();
        } else {
            confirmClose();
        }
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is either
     * way.
     */
    private void setViewShown(View v, boolean shown) {
        if (shown) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, no action bar is set and the home button never appears.
        if (toolbar != null) {
            toolbar.setTitle("Registration");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here only because setSupportActionBar ran just
            // above.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
    }

    private String getEmail() {
        // Read from the LoginSession singleton on each call; a null result is what makes onCreate
        // skip the session request.
        return LoginSession.getInstance(this).getEmail();
    }

    private String getAeToken() {
        return LoginSession.getInstance(this).getAeToken();
    }
}
