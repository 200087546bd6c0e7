/*
 * Fills the eight view fields of an EventAdapterGlide.viewHolder from the views of one inflated
 * row, and clears them on unbind. The constructor runs when the holder binds itself to a new row
 * view. Each lookup is required, so the row layout must contain every id used here. After unbind,
 * the holder's fields are null, and the adapter must not bind the holder again.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AEProgressbar;

public class EventAdapterGlide$viewHolder_ViewBinding implements Unbinder {
  private EventAdapterGlide.viewHolder target;

  public EventAdapterGlide$viewHolder_ViewBinding(EventAdapterGlide.viewHolder target, View source) {
    this.target = target;

    target.seprator = Utils.findRequiredViewAsType(source, R.id.seprator, "field 'seprator'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'time'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.event_thumb, "field 'thumb'", ImageView.class);
    // The divider is looked up without a type check because the holder declares it as a plain
    // View.
    target.divider = Utils.findRequiredView(source, R.id.eri_lay_divider, "field 'divider'");
    target.load_more_ev_btn = Utils.findRequiredViewAsType(source, R.id.load_more_ev_btn, "field 'load_more_ev_btn'", Button.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.uspv_progress, "field 'mProgress'", AEProgressbar.class);
    target.end_lay = Utils.findRequiredViewAsType(source, R.id.end_lay, "field 'end_lay'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EventAdapterGlide.viewHolder target = this.target;
    // A binding whose target is already cleared throws, so a second unbind fails rather than
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seprator = null;
    target.title = null;
    target.time = null;
    target.thumb = null;
    target.divider = null;
    target.load_more_ev_btn = null;
    target.mProgress = null;
    target.end_lay = null;
  }
}
