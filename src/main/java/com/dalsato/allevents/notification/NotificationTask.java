package com.dalsato.allevents.notification;

import android.app.Activity;

/**
 * Registers this device for the notifications of the user with this email, after a login.
 */
public class NotificationTask extends CityNotificationTask {

    public NotificationTask(Activity activity, String email) {
        super(activity, email);
    }
}
