package com.dalsato.allevents.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Opens a page in a custom tab when a browser on the device offers one, and otherwise hands the
 * page to the caller's fallback.
 */
public class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = getPackageNameToUse(activity);
        if (packageName == null) {
            if (fallback != null) {
                fallback.onFallback(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * The package of a browser that opens web pages and runs the custom tabs service; the default
     * browser when it is one of them, else the first found. Null when none does.
     */
    private static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null && defaultViewHandlerInfo.activityInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        String first = null;
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultViewHandlerPackageName)) {
                    return defaultViewHandlerPackageName;
                }
                if (first == null) {
                    first = info.activityInfo.packageName;
                }
            }
        }
        return first;
    }

    /**
     * Opens the page some other way when no browser offers custom tabs.
     */
    public interface CustomTabFallback {
        void onFallback(Activity activity, Uri uri);
    }
}
