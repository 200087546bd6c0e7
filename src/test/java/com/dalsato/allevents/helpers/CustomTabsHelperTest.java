/*
 * Checks that CustomTabsHelper.openCustomTab chooses between a custom tab and the fallback based
 * on what the package manager reports. It first registers a package that only handles view intents
 * and expects the fallback with no activity started. It then adds a custom-tabs connection service
 * for the same package and expects a launch in that package instead. The fallback callback writes
 * into a shared field, which is reset between the two calls so the second check sees only the
 * second call.
 */
package com.dalsato.allevents.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsHelperTest {

    /**
     * Set only by the fallback callback; it stays null when openCustomTab does not fall back.
     */
    private Uri fallbackUri;

    @Test
    public void pageGoesToTheFallbackUnlessABrowserOffersCustomTabs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri page = Uri.parse("http://127.0.0.1/event/1");
        // A browser that opens web pages but has no custom tabs service.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Main";
        // Registering only the activity side yields a package that opens web pages but answers no
        // custom tabs connection query.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);

        CustomTabsHelper.openCustomTab(activity, new CustomTabsIntent.Builder().build(), page, fallback());
        assertEquals(page, fallbackUri);
        // The fallback path must not also start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once it offers custom tabs, the page opens in it.
        fallbackUri = null;
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "org.example.browser";
        service.serviceInfo.name = "Tabs";
        // The service is keyed to the connection action with the browser's package set, the query
        // form that finds one package's custom tabs service.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.example.browser"), service);

        CustomTabsHelper.openCustomTab(activity, new CustomTabsIntent.Builder().build(), page, fallback());
        assertNull(fallbackUri);
        // getNextStartedActivity consumes the recorded launch, and nothing was started by the
        // first call, so this is the launch from the second call.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The custom tab intent is directed at the package that was found to offer the service.
        assertEquals("org.example.browser", started.getPackage());
        assertEquals(page, started.getData());
    }

    /**
     * Each call returns a new callback, but every one writes to the same fallbackUri field.
     */
    private CustomTabsHelper.CustomTabFallback fallback() {
        return new CustomTabsHelper.CustomTabFallback() {
            @Override
            public void onFallback(Activity activity, Uri uri) {
                fallbackUri = uri;
            }
        };
    }
}
