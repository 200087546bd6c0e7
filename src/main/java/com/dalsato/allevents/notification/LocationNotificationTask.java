package com.dalsato.allevents.notification;

import android.content.Context;

/**
 * Registers this device for the notifications of its location alone, for users not logged in.
 */
public class LocationNotificationTask extends CityNotificationTask {

    public LocationNotificationTask(Context context, String latitude, String longitude, String timezone) {
        super(context, null, null, latitude, longitude, timezone);
    }
}
