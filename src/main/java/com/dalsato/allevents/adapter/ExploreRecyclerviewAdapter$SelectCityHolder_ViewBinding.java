/*
 * Binds the single clickable header layout of a SelectCityHolder row by id and clears it on
 * unbind. onBindViewHolder attaches the city selector click listener to this field, so it must be
 * set first.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class ExploreRecyclerviewAdapter$SelectCityHolder_ViewBinding implements Unbinder {
  private ExploreRecyclerviewAdapter.SelectCityHolder target;

  public ExploreRecyclerviewAdapter$SelectCityHolder_ViewBinding(
      ExploreRecyclerviewAdapter.SelectCityHolder target, View source) {
    this.target = target;

    target.relHeader = Utils.findRequiredViewAsType(source, R.id.header_change_city_lay, "field 'relHeader'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ExploreRecyclerviewAdapter.SelectCityHolder target = this.target;
    // A repeated unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relHeader = null;
  }
}
