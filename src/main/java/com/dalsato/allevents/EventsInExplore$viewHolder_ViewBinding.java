/*
 * Connects an EventsInExplore.viewHolder to its row layout: the constructor stores six child
 * views, found by id, in the holder's fields, and unbind sets those fields back to null.
 * ButterKnife.bind in the holder's constructor is what reaches this class.
 */
package com.dalsato.allevents;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventsInExplore$viewHolder_ViewBinding implements Unbinder {
  private EventsInExplore.viewHolder target;

  /**
   * Every lookup is required, so a missing id or a view of another type throws at once, with the
   * field named in the message.
   */
  public EventsInExplore$viewHolder_ViewBinding(EventsInExplore.viewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'title'", TextView.class);
    target._date = Utils.findRequiredViewAsType(source, R.id.date_event, "field '_date'", TextView.class);
    target._month = Utils.findRequiredViewAsType(source, R.id.month_event, "field '_month'", TextView.class);
    target.venue = Utils.findRequiredViewAsType(source, R.id.event_venue, "field 'venue'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.event_banner, "field 'thumb'", ImageView.class);
    target.featured = Utils.findRequiredViewAsType(source, R.id.explore_lay_featured_expl, "field 'featured'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EventsInExplore.viewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target._date = null;
    target._month = null;
    target.venue = null;
    target.thumb = null;
    target.featured = null;
  }
}
