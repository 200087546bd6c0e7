/*
 * Fills the name text and profile image fields of an ExploreNetworkAdapter.viewHolder from one row
 * view, and clears them on unbind. Both lookups are required, and the class is checked, so the row
 * layout must contain both ids.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class ExploreNetworkAdapter$viewHolder_ViewBinding implements Unbinder {
  private ExploreNetworkAdapter.viewHolder target;

  public ExploreNetworkAdapter$viewHolder_ViewBinding(ExploreNetworkAdapter.viewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'title'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.org_profile, "field 'thumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    ExploreNetworkAdapter.viewHolder target = this.target;
    // A second unbind throws, because the first one already cleared this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.thumb = null;
  }
}
