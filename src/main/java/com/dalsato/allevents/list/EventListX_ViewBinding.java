/*
 * Binds an EventListX's search field and drawer layout from an inflated view, and clears both
 * fields again on unbind.
 */
package com.dalsato.allevents.list;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class EventListX_ViewBinding implements Unbinder {
  private EventListX target;

  public EventListX_ViewBinding(EventListX target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type.
    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.Elm_et_search, "field 'mEtSearch'", EditText.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    EventListX target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtSearch = null;
    target.mDrawerLayout = null;
  }
}
