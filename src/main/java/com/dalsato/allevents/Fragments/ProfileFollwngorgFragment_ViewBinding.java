/*
 * Binds the fragment's list and its empty-state text by id when ButterKnife.bind runs in
 * onCreateView, and nulls both fields in unbind, which onDestroyView calls.
 */
package com.dalsato.allevents.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.NonScrollListView;

public class ProfileFollwngorgFragment_ViewBinding implements Unbinder {
  private ProfileFollwngorgFragment target;

  public ProfileFollwngorgFragment_ViewBinding(ProfileFollwngorgFragment target, View source) {
    this.target = target;

    // The list view must be a NonScrollListView, or the lookup throws.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_users_listview, "field 'mListView'", NonScrollListView.class);
    target.noText = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'noText'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFollwngorgFragment target = this.target;
    // A second unbind throws, because the target was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.noText = null;
  }
}
