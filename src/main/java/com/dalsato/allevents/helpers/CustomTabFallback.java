package com.dalsato.allevents.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * CustomTabsHelper's fallback when no custom-tab browser is available: the link goes to whichever
 * app views it.
 */
public class CustomTabFallback implements CustomTabsHelper.CustomTabFallback {

    @Override
    public void onFallback(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
