/*
 * Fills a top pager page holder's title, date, month, featured panel, venue and banner fields from
 * the page view and clears them on unbind. Each lookup checks both presence and type and names the
 * field in any error. After unbind the holder's fields are null and this binding cannot be used
 * again.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class PageAdapterTop$viewHolder_ViewBinding implements Unbinder {
  private PageAdapterTop.viewHolder target;

  public PageAdapterTop$viewHolder_ViewBinding(PageAdapterTop.viewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'title'", TextView.class);
    target._date = Utils.findRequiredViewAsType(source, R.id.date_event, "field '_date'", TextView.class);
    target._month = Utils.findRequiredViewAsType(source, R.id.month_event, "field '_month'", TextView.class);
    // The featured panel is read as a RelativeLayout, so the view under that id must be that class
    // or a subclass.
    target.featured = Utils.findRequiredViewAsType(source, R.id.explore_lay_featured, "field 'featured'", RelativeLayout.class);
    target.venue = Utils.findRequiredViewAsType(source, R.id.event_venue, "field 'venue'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.event_banner, "field 'thumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    PageAdapterTop.viewHolder target = this.target;
    // A second unbind throws because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target._date = null;
    target._month = null;
    target.featured = null;
    target.venue = null;
    target.thumb = null;
  }
}
