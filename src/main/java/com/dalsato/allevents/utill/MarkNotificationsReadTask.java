package com.dalsato.allevents.utill;

/**
 * Marks all of the user's notifications read on the server (route 8 without a notification id).
 */
public class MarkNotificationsReadTask extends ApiTask {

    public MarkNotificationsReadTask(String sessionToken) {
        super(8, "ae_token", sessionToken);
    }
}
