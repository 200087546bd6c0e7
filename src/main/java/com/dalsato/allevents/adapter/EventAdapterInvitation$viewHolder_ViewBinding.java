/*
 * Fills the ten view fields of an EventAdapterInvitation.viewHolder from one row of the invitation
 * layout, and clears them on unbind. Each lookup is required and typed, so the layout must contain
 * each id with a compatible view class. The lookups cover the event text, the thumbnail, the
 * divider, the RSVP choice container, its three option views and the status message. Unbind nulls
 * the same ten fields, and it throws if it is called a second time.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class EventAdapterInvitation$viewHolder_ViewBinding implements Unbinder {
  private EventAdapterInvitation.viewHolder target;

  public EventAdapterInvitation$viewHolder_ViewBinding(EventAdapterInvitation.viewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'time'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.event_location, "field 'location'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.event_thumb, "field 'thumb'", ImageView.class);
    // The divider is cast to LinearLayout here, matching the holder's field type, while another
    // adapter's holder keeps the same id as a plain View.
    target.divider = Utils.findRequiredViewAsType(source, R.id.eri_lay_divider, "field 'divider'", LinearLayout.class);
    // The container holding the three RSVP choices, and the message view that getView shows in its
    // place once an event is saved.
    target.layout_invitation_type = Utils.findRequiredViewAsType(source, R.id.layout_invitation_type, "field 'layout_invitation_type'", LinearLayout.class);
    target.tv_going = Utils.findRequiredViewAsType(source, R.id.tv_invitations_going, "field 'tv_going'", TextView.class);
    target.tv_maybe = Utils.findRequiredViewAsType(source, R.id.tv_invitations_maybe, "field 'tv_maybe'", TextView.class);
    target.tv_Decline = Utils.findRequiredViewAsType(source, R.id.tv_invitations_decline, "field 'tv_Decline'", TextView.class);
    target.tv_msg_invitation = Utils.findRequiredViewAsType(source, R.id.tv_msg_invitations, "field 'tv_msg_invitation'", TextView.class);
  }

  @Override
  public void unbind() {
    EventAdapterInvitation.viewHolder target = this.target;
    // The first unbind clears this.target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.time = null;
    target.location = null;
    target.thumb = null;
    target.divider = null;
    target.layout_invitation_type = null;
    target.tv_going = null;
    target.tv_maybe = null;
    target.tv_Decline = null;
    target.tv_msg_invitation = null;
  }
}
