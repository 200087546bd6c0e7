/*
 * Connects OrganizerUpcomingEvents' list view and empty-state text to views from the inflated
 * layout. unbind, called from onDestroyView, resets both fields to null.
 */
package com.dalsato.allevents.Fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class OrganizerUpcomingEvents_ViewBinding implements Unbinder {
  private OrganizerUpcomingEvents target;

  public OrganizerUpcomingEvents_ViewBinding(OrganizerUpcomingEvents target, View source) {
    this.target = target;

    // findRequiredViewAsType fails for a missing id or a wrong view type, so both views must exist
    // in fragment_org_events.
    target.mEventList = Utils.findRequiredViewAsType(source, R.id.org_profile_events_listview, "field 'mEventList'", ListView.class);
    target.noevents = Utils.findRequiredViewAsType(source, R.id.org_profile_events_noevents_txt, "field 'noevents'", TextView.class);
  }

  @Override
  public void unbind() {
    OrganizerUpcomingEvents target = this.target;
    // Calling unbind twice throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEventList = null;
    target.noevents = null;
  }
}
