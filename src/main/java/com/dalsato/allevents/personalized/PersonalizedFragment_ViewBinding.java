/*
 * Connects a PersonalizedFragment to its inflated layout. The constructor finds the sticky-header
 * event list, the progress bar and the no-events text by id in the given root view and stores them
 * on the fragment. unbind later drops those references. Every lookup is required, so the layout
 * must already hold all three ids.
 */
package com.dalsato.allevents.personalized;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AEProgressbar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PersonalizedFragment_ViewBinding implements Unbinder {
  private PersonalizedFragment target;

  public PersonalizedFragment_ViewBinding(PersonalizedFragment target, View source) {
    this.target = target;

    target.mEventslist = Utils.findRequiredViewAsType(source, R.id.per_lst, "field 'mEventslist'", StickyListHeadersListView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.custom_pd, "field 'progress'", AEProgressbar.class);
    target.noeventtext = Utils.findRequiredViewAsType(source, R.id.personlized_noevents_txt, "field 'noeventtext'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonalizedFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEventslist = null;
    target.progress = null;
    target.noeventtext = null;
  }
}
