package com.dalsato.allevents.utill;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dalsato.allevents.R;
import com.dalsato.allevents.preferences.PrefsHelper;

/**
 * The app-rating prompt of the city page; it shows itself. "Rate" sets AnalyticsEvent.RATING_DONE,
 * so the prompt does not come back, and opens the app's store page as About's rate button does.
 * "Later" leaves RATING_DONE unset.
 */
public class RatingDialog {

    public RatingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about_rate)
                .setMessage(R.string.dlg_rating_text)
                .setPositiveButton(R.string.dlg_rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsHelper.putBoolean(activity, AnalyticsEvent.RATING_DONE, true);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsato.allevents")));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_rating_later, null)
                .show();
    }
}
