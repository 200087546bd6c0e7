/*
 * Fills an event row holder's separator, title, time, thumb and divider fields from the row view
 * and sets them back to null on unbind. Four of the lookups check both id and type; the divider is
 * checked only for presence. Unbind works once, and a second call throws.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class NetworkEventAdapter$viewHolder_ViewBinding implements Unbinder {
  private NetworkEventAdapter.viewHolder target;

  public NetworkEventAdapter$viewHolder_ViewBinding(NetworkEventAdapter.viewHolder target,
      View source) {
    this.target = target;

    target.seprator = Utils.findRequiredViewAsType(source, R.id.seprator, "field 'seprator'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'time'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.event_thumb, "field 'thumb'", ImageView.class);
    // This lookup returns a plain View, so any view class under this id is accepted.
    target.divider = Utils.findRequiredView(source, R.id.eri_lay_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    NetworkEventAdapter.viewHolder target = this.target;
    // The first unbind drops the target, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seprator = null;
    target.title = null;
    target.time = null;
    target.thumb = null;
    target.divider = null;
  }
}
