package com.dalsato.allevents.dialogs;

import android.app.Activity;

import com.dalsato.allevents.R;

/**
 * The "Turn off" action of an organizer's new-event notification: asks whether to stop the
 * notifications about that organizer's new events, and on "Turn off" keeps following the
 * organizer with notifications off. It shows itself.
 */
public class ChatNotification extends ProfileNotification {

    public ChatNotification(Activity activity, String thumbUrl, String organizerName, String organizerId, String email) {
        super(activity, thumbUrl, organizerName, organizerId, email, "organizer", R.string.dlg_notif_off_organizer);
    }
}
