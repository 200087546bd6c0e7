/*
 * Connects an EventListNew instance to two views found under a given root view, filling its event
 * list and "no events found" text fields, and clears those fields again on unbind.
 */
package com.dalsato.allevents.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class EventListNew_ViewBinding implements Unbinder {
    private EventListNew target;

    public EventListNew_ViewBinding(EventListNew target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the field in the message.
        target.mEventList = Utils.findRequiredViewAsType(source, R.id.EventList, "field 'mEventList'", ListView.class);
        target.tv_no_events_found = Utils.findRequiredViewAsType(source, R.id.no_data_found, "field 'tv_no_events_found'", TextView.class);
    }

    @Override
    public void unbind() {
        EventListNew target = this.target;
        // A second unbind call throws, because the first call clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEventList = null;
        target.tv_no_events_found = null;
    }
}
