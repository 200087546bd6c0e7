/*
 * Binds the five text and image fields of an EventAdapterPage.viewHolderseperate to views found in
 * a row by layout id, and nulls them on unbind. Unlike the load-more holder's binding, it looks up
 * the section label view and none of the button, progress or footer views.
 */
package com.dalsato.allevents.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class EventAdapterPage$viewHolderseperate_ViewBinding implements Unbinder {
    private EventAdapterPage.viewHolderseperate target;

    public EventAdapterPage$viewHolderseperate_ViewBinding(EventAdapterPage.viewHolderseperate target, View source) {
        this.target = target;

        target.seprator = Utils.findRequiredViewAsType(source, R.id.seprator, "field 'seprator'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'title'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'time'", TextView.class);
        target.thumb = Utils.findRequiredViewAsType(source, R.id.event_thumb, "field 'thumb'", ImageView.class);
        target.location = Utils.findRequiredViewAsType(source, R.id.event_location, "field 'location'", TextView.class);
    }

    @Override
    public void unbind() {
        EventAdapterPage.viewHolderseperate target = this.target;
        // Unbinding twice throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seprator = null;
        target.title = null;
        target.time = null;
        target.thumb = null;
        target.location = null;
    }
}
