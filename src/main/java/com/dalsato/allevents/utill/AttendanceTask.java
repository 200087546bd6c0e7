package com.dalsato.allevents.utill;

import java.util.Locale;

/**
 * Sends the user's answer for an event (route 4).
 */
public class AttendanceTask extends ApiTask {

    public enum Status {ATTENDING, MAYBE, NOTGOING, INTERESTED}

    public AttendanceTask(String eventId, String email, Status status) {
        super(4, "event_id", eventId, "email", email, "status", status.name().toLowerCase(Locale.US));
    }
}
