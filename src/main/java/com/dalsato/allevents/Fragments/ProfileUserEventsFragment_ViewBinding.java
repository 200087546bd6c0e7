/*
 * Binds the fragment's list view and empty-state text view by resource id when constructed, and
 * nulls both fields on unbind.
 */
package com.dalsato.allevents.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.NonScrollListView;

public class ProfileUserEventsFragment_ViewBinding implements Unbinder {
  private ProfileUserEventsFragment target;

  public ProfileUserEventsFragment_ViewBinding(ProfileUserEventsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the inflated view or the view has a
    // different type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_users_listview, "field 'mListView'", NonScrollListView.class);
    target.noText = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'noText'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileUserEventsFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.noText = null;
  }
}
