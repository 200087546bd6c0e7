/*
 * Shows a web page inside the app. onCreate reads the extras, configures the WebView and attaches
 * two clients. The WebViewClient decides where each link goes, drives the progress bar's
 * visibility and swaps in an error page. The WebChromeClient updates the bar's progress.
 * firstPageFinished is shared between these callbacks and gates opening new windows. The back key
 * walks the WebView's history before the screen closes.
 */
package com.dalsato.allevents.detailview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalsato.allevents.R;

/**
 * Opens a web address ("url") inside the app, with "title" in the bar. With "show_new_window" a
 * link to another page opens in a new window of this screen, so back returns to the first page;
 * otherwise links load in place. Links that ask for it (forceExternal=1) go to the browser.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebUrlHandler extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Read once from the intent. New windows started below do not pass it on, so in them it is
     * false.
     */
    private boolean showNewWindow;
    /**
     * Set on the first finished page and never reset. Redirects during the first load therefore
     * stay in this window.
     */
    private boolean firstPageFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url_handler);
        // final because the client below compares links with it.
        final String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        showNewWindow = getIntent().getBooleanExtra("show_new_window", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title != null ? title : "");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        progressBar = (ProgressBar) findViewById(R.id.web_url_progress);
        webView = (WebView) findViewById(R.id.web_url_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together these lay the page out at its own viewport width and zoom out to fit the
        // screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // A plain substring test, so the marker can sit anywhere in the link, for example
                // in the query.
                if (link.contains("forceExternal=1")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } else if (showNewWindow && firstPageFinished && !link.equals(url)) {
                    // Only "url" is passed. The new window has no title extra, so it takes the
                    // page title, and it loads its own links in place.
                    Intent window = new Intent(WebUrlHandler.this, WebUrlHandler.class);
                    window.putExtra("url", link);
                    startActivity(window);
                } else {
                    view.loadUrl(link);
                }
                // Every branch has handled the link itself, so the WebView must not load it again.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                firstPageFinished = true;
                progressBar.setVisibility(View.GONE);
                // The page title replaces the bar title only when the caller gave no "title".
                if (getSupportActionBar() != null && getIntent().getStringExtra("title") == null && view.getTitle() != null) {
                    getSupportActionBar().setTitle(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failing page with a fixed message, so the user does not see the
                // WebView's default error page.
                view.loadData("<html><body><p><strong>Unable to load page.</strong> Please check if your network "
                        + "connection is working properly or try again later.</p></body></html>", "text/html", "UTF-8");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        // Without a "url" extra the screen closes at once.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the first page, with no history left, the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike the back key, the up arrow closes the screen straight away without going
            // through the page history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
