/*
 * Assigns the activity's empty-state text and list view from the inflated layout, failing if
 * either id is missing or of the wrong type. unbind() clears both fields and its target, and it
 * throws if called a second time.
 */
package com.dalsato.allevents;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyProfileFollowers_ViewBinding implements Unbinder {
  private MyProfileFollowers target;

  public MyProfileFollowers_ViewBinding(MyProfileFollowers activity, View source) {
    this.target = activity;
    activity.noText = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'noText'", TextView.class);
    activity.mListview = Utils.findRequiredViewAsType(source, R.id.list_users_listview, "field 'mListview'", ListView.class);
  }

  @Override
  public void unbind() {
    MyProfileFollowers activity = this.target;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      activity.noText = null;
      activity.mListview = null;
    }
  }
}
