/*
 * Looks up the list and its empty-state text in the inflated layout and assigns them to the
 * activity's bound fields; unbind clears both fields and drops the target.
 */
package com.dalsato.allevents;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyProfileEventsAttend_ViewBinding implements Unbinder {
  private MyProfileEventsAttend target;

  public MyProfileEventsAttend_ViewBinding(MyProfileEventsAttend target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_users_listview, "field 'mListView'", ListView.class);
    target.noText = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'noText'", TextView.class);
  }

  @Override
  public void unbind() {
    MyProfileEventsAttend target = this.target;
    // A second call to unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.noText = null;
  }
}
