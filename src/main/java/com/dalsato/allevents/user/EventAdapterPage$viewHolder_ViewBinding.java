/*
 * Fills the eight view fields of an EventAdapterPage.viewHolder from a row view and clears them
 * again on unbind. The constructor looks up each field by its layout id and casts it to the
 * declared widget type, so the row layout must contain all eight ids. unbind nulls the same fields
 * and forgets the holder, so a second call throws IllegalStateException.
 */
package com.dalsato.allevents.user;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AEProgressbar;

public class EventAdapterPage$viewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private EventAdapterPage.viewHolder target;

    public EventAdapterPage$viewHolder_ViewBinding(EventAdapterPage.viewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'title'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'time'", TextView.class);
        target.thumb = Utils.findRequiredViewAsType(source, R.id.event_thumb, "field 'thumb'", ImageView.class);
        target.location = Utils.findRequiredViewAsType(source, R.id.event_location, "field 'location'", TextView.class);
        // Looked up as a plain View with no cast, so any widget type with this id is accepted.
        target.divider = Utils.findRequiredView(source, R.id.eri_lay_divider, "field 'divider'");
        target.load_more_ev_btn = Utils.findRequiredViewAsType(source, R.id.load_more_ev_btn, "field 'load_more_ev_btn'", Button.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.uspv_progress, "field 'mProgress'", AEProgressbar.class);
        target.end_lay = Utils.findRequiredViewAsType(source, R.id.end_lay, "field 'end_lay'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        EventAdapterPage.viewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.time = null;
        target.thumb = null;
        target.location = null;
        target.divider = null;
        target.load_more_ev_btn = null;
        target.mProgress = null;
        target.end_lay = null;
    }
}
