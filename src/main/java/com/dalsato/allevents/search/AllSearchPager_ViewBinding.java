/*
 * Connects an AllSearchPager to its layout. The constructor finds ten views by id in the root view
 * and assigns them to the activity's fields, and unbind sets each one back to null.
 * ButterKnife.bind in onCreate runs this before the activity reads any of those fields. Every
 * lookup is required, so a layout missing any of these ids fails at binding time.
 */
package com.dalsato.allevents.search;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class AllSearchPager_ViewBinding implements Unbinder {
  private AllSearchPager target;

  /**
   * Each lookup checks both the id and the view's class, so a view of the wrong class fails here
   * rather than later; the quoted field name is named in that error.
   */
  public AllSearchPager_ViewBinding(AllSearchPager target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.general_viewpager, "field 'mViewPager'", ViewPager.class);
    target.searchBox = Utils.findRequiredViewAsType(source, R.id.pager_search_box, "field 'searchBox'", EditText.class);
    target.searchClear = Utils.findRequiredViewAsType(source, R.id.pager_search_clear, "field 'searchClear'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.linear_static_view = Utils.findRequiredViewAsType(source, R.id.linear_static_searchview, "field 'linear_static_view'", LinearLayout.class);
    target.mNearbyCitiesGrid = Utils.findRequiredViewAsType(source, R.id.grid_search_nearby_cities, "field 'mNearbyCitiesGrid'", GridView.class);
    target.mTrendingTagsGrid = Utils.findRequiredViewAsType(source, R.id.grid_search_trending, "field 'mTrendingTagsGrid'", GridView.class);
    target.rel_tags_show_view = Utils.findRequiredViewAsType(source, R.id.relative_trnding_tags_view, "field 'rel_tags_show_view'", RelativeLayout.class);
    target.rel_trending_city_s_view = Utils.findRequiredViewAsType(source, R.id.relative_nearby_citis_view, "field 'rel_trending_city_s_view'", RelativeLayout.class);
    target.tv_header_trending_city = Utils.findRequiredViewAsType(source, R.id.txt_search_city_trending_header, "field 'tv_header_trending_city'", TextView.class);
  }

  @Override
  public void unbind() {
    AllSearchPager target = this.target;
    // A second unbind finds the target already cleared and throws, so a binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.searchBox = null;
    target.searchClear = null;
    target.tabLayout = null;
    target.linear_static_view = null;
    target.mNearbyCitiesGrid = null;
    target.mTrendingTagsGrid = null;
    target.rel_tags_show_view = null;
    target.rel_trending_city_s_view = null;
    target.tv_header_trending_city = null;
  }
}
