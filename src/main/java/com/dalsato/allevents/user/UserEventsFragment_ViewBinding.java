/*
 * Sets UserEventsFragment's list and message fields to the views found by id under a given root,
 * and clears them again on unbind.
 */
package com.dalsato.allevents.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class UserEventsFragment_ViewBinding implements Unbinder {
  private UserEventsFragment target;

  public UserEventsFragment_ViewBinding(UserEventsFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_users_listview, "field 'mListView'", ListView.class);
    target.noText = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'noText'", TextView.class);
  }

  @Override
  public void unbind() {
    UserEventsFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.noText = null;
  }
}
