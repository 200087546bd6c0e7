/*
 * Fills the four view fields of an EventAdapterGlide.viewHolderseperate from one row of the
 * separator layout, and clears them on unbind. Only the separator, title, time and thumbnail are
 * bound. The separator layout has no load-more button, progress view, divider or end layout, so
 * none is looked up.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class EventAdapterGlide$viewHolderseperate_ViewBinding implements Unbinder {
  private EventAdapterGlide.viewHolderseperate target;

  public EventAdapterGlide$viewHolderseperate_ViewBinding(EventAdapterGlide.viewHolderseperate target,
      View source) {
    this.target = target;

    target.seprator = Utils.findRequiredViewAsType(source, R.id.seprator, "field 'seprator'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'time'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.event_thumb, "field 'thumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    EventAdapterGlide.viewHolderseperate target = this.target;
    // Throws on a second unbind because this.target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seprator = null;
    target.title = null;
    target.time = null;
    target.thumb = null;
  }
}
