package com.dalsato.allevents.adapter;

import android.content.Context;

import com.dalsato.allevents.model.Event;

import java.util.List;

/**
 * The event rows of an organizer's profile (upcoming and past), shown like the other event lists.
 */
public class EventListAdapter2 extends EventListAdapter {

    public EventListAdapter2(Context context, List<Event> events) {
        super(context, events);
    }
}
