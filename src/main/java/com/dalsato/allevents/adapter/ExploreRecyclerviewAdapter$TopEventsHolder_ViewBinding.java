/*
 * Finds a TopEventsHolder row's header bar, title, ViewPager and page indicator TabLayout by id in
 * the inflated row and assigns them to the holder, then nulls all four in unbind. The adapter
 * later pairs pager and tabLayout through setupWithViewPager, so both must resolve from the same
 * row.
 */
package com.dalsato.allevents.adapter;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class ExploreRecyclerviewAdapter$TopEventsHolder_ViewBinding implements Unbinder {
  private ExploreRecyclerviewAdapter.TopEventsHolder target;

  public ExploreRecyclerviewAdapter$TopEventsHolder_ViewBinding(
      ExploreRecyclerviewAdapter.TopEventsHolder target, View source) {
    this.target = target;

    target.top_bar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'top_bar'", RelativeLayout.class);
    target.txt_top_bar = Utils.findRequiredViewAsType(source, R.id.txt_top_bar, "field 'txt_top_bar'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPagerTop, "field 'pager'", ViewPager.class);
    // Throws if the layout lacks this id or the view found there is not a TabLayout.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_topevent_dott, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ExploreRecyclerviewAdapter.TopEventsHolder target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_bar = null;
    target.txt_top_bar = null;
    target.pager = null;
    target.tabLayout = null;
  }
}
