/*
 * Asks whether to stop notifications from a sender and turns them off on confirmation. The
 * constructors build and show the dialog straight away. The public constructor is for users.
 * Subclasses such as ChatNotification use the protected one with their own type and question
 * string. Choosing "Turn off" calls turnOff, which runs FollowTask with the sender's id and type.
 * Its result is reported as a toast. The activity is the only state kept, because turnOff needs it
 * after the dialog has closed.
 */
package com.dalsato.allevents.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.squareup.picasso.Picasso;

/**
 * The "Turn off" action of a friend's notification: asks whether to stop the notifications about
 * that user, and on "Turn off" keeps following them with notifications off (FollowTask). It shows
 * itself.
 */
public class ProfileNotification {
    /**
     * Kept for turnOff and its toasts, which run after the constructor has returned.
     */
    private final Activity activity;

    public ProfileNotification(Activity activity, String thumbUrl, String userName, String userId, String email) {
        this(activity, thumbUrl, userName, userId, email, "Attendee", R.string.dlg_notif_off_user);
    }

    /**
     * The same dialog for another kind of sender: type is FollowTask's, question a string with
     * the sender's name as its argument.
     */
    protected ProfileNotification(Activity activity, String thumbUrl, String userName, final String userId,
                                  final String email, final String type, int question) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notification_off, null);
        ImageView thumb = (ImageView) view.findViewById(R.id.dlg_notif_thumb);
        TextView message = (TextView) view.findViewById(R.id.dlg_notif_message);
        // A null name is shown as an empty argument rather than the text "null".
        message.setText(activity.getString(question, userName == null ? "" : userName));
        // The picture is loaded only when there is a URL. Otherwise the view keeps whatever the
        // layout gives it.
        if (thumbUrl != null && !thumbUrl.isEmpty()) {
            Picasso.with(activity).load(thumbUrl).placeholder(R.drawable.placeholder).into(thumb);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_notif_off_title)
                .setView(view)
                .setPositiveButton(R.string.dlg_notif_off_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        turnOff(email, type, userId);
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, null)
                .show();
    }

    private void turnOff(String email, String type, String id) {
        // A true result shows the done message, and false shows the generic error.
        new FollowTask(activity, 1, email, type, id, false, new FollowCallback() {
            @Override
            public void onResult(boolean result) {
                Toast.makeText(activity, result ? activity.getString(R.string.dlg_notif_off_done)
                        : activity.getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
            }

            // Nothing more to do once the task completes, because onResult has already shown the
            // toast.
            @Override
            public void onComplete() {
            }
        }).execute();
    }
}
