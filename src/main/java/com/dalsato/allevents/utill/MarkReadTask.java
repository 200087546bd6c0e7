package com.dalsato.allevents.utill;

/**
 * Marks one of the user's notifications read on the server (route 8).
 */
public class MarkReadTask extends ApiTask {

    public MarkReadTask(String notificationId, String email) {
        super(8, "id", notificationId, "email", email);
    }
}
