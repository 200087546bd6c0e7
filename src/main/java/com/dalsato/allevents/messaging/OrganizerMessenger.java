package com.dalsato.allevents.messaging;

import android.app.Activity;

/**
 * dialogs.OrganizerMessenger, under the name the organizer page imported.
 */
public class OrganizerMessenger extends com.dalsato.allevents.dialogs.OrganizerMessenger {

    public OrganizerMessenger(Activity activity, String orgId, String orgName, String eventId) {
        super(activity, orgId, orgName, eventId);
    }
}
