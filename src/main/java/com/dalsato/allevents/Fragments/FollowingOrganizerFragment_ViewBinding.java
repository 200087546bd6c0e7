/*
 * Attaches the fragment's list and empty-message text to their views by id when ButterKnife.bind
 * runs in onCreateView. unbind, which onDestroyView calls, nulls both fields, and a second unbind
 * throws because the target reference is already cleared.
 */
package com.dalsato.allevents.Fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class FollowingOrganizerFragment_ViewBinding implements Unbinder {
  private FollowingOrganizerFragment target;

  public FollowingOrganizerFragment_ViewBinding(FollowingOrganizerFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_follow_org_listview, "field 'mListView'", ListView.class);
    target.noText = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'noText'", TextView.class);
  }

  @Override
  public void unbind() {
    FollowingOrganizerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.noText = null;
  }
}
