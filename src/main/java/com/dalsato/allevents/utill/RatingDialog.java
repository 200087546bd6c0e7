package com.dalsato.allevents.utill;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.preferences.PrefsHelper;

import org.json.JSONObject;

/**
 * The app-rating prompt of the city page; it shows itself. The stars chosen go to the server
 * (route 99); once it took them, AnalyticsEvent.RATING_DONE is set so the prompt does not come
 * back, and four or five stars also open the app's store page. "Later" leaves RATING_DONE unset.
 */
public class RatingDialog {
    private final Activity activity;
    private final AlertDialog dialog;
    private final RatingBar ratingBar;

    public RatingDialog(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        ratingBar = (RatingBar) view.findViewById(R.id.dlg_rating_bar);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.about_rate)
                .setMessage(R.string.dlg_rating_text)
                .setView(view)
                .setPositiveButton(R.string.dlg_rating_rate, null)
                .setNegativeButton(R.string.dlg_rating_later, null)
                .create();
        dialog.show();
        // Set after show, so that a tap on Rate without stars does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stars = (int) ratingBar.getRating();
                if (stars > 0) {
                    send((Button) v, stars);
                }
            }
        });
    }

    private void send(final Button rateButton, final int stars) {
        JSONObject body = new JSONObject();
        try {
            LoginSession session = LoginSession.getInstance(activity);
            body.put("email", session.getEmail());
            body.put("ae_token", session.getAeToken());
            body.put("rating", stars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rateButton.setEnabled(false);
        new ApiRequest(activity, new ApiRequest.MessageReply() {
            @Override
            public void onSuccess(int status, String message) {
                PrefsHelper.putBoolean(activity, AnalyticsEvent.RATING_DONE, true);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
                if (stars >= 4) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsato.allevents")));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int status, String message) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                rateButton.setEnabled(true);
            }
        }).post(body, new BuggyFile().getUrl(99));
    }
}
