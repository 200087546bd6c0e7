/*
 * Fills an ExploreHolder's header layout, title text and horizontal list fields by finding each
 * one by id in the inflated row, and clears them again in unbind. ExploreHolder's constructor runs
 * this through ButterKnife.bind, so the fields are set before the adapter binds any data.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.TwoWayView;

public class ExploreRecyclerviewAdapter$ExploreHolder_ViewBinding implements Unbinder {
  private ExploreRecyclerviewAdapter.ExploreHolder target;

  public ExploreRecyclerviewAdapter$ExploreHolder_ViewBinding(
      ExploreRecyclerviewAdapter.ExploreHolder target, View source) {
    this.target = target;

    target.top_bar = Utils.findRequiredViewAsType(source, R.id.top_barcategory, "field 'top_bar'", RelativeLayout.class);
    target.txt_explr_bar = Utils.findRequiredViewAsType(source, R.id.txt_top_barcategory, "field 'txt_explr_bar'", TextView.class);
    target.horizontalListView = Utils.findRequiredViewAsType(source, R.id.bottom_scroll_listcategory, "field 'horizontalListView'", TwoWayView.class);
  }

  @Override
  public void unbind() {
    ExploreRecyclerviewAdapter.ExploreHolder target = this.target;
    // A second unbind finds target already null and throws instead of quietly succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_bar = null;
    target.txt_explr_bar = null;
    target.horizontalListView = null;
  }
}
