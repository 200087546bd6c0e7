/*
 * Binds the seven views of the explore filter header row onto a FilterViewHolder and releases them
 * in unbind. These are the city, search, category and date controls and their labels.
 * ButterKnife.bind in the holder's constructor runs this constructor, so every field is set before
 * onBindViewHolder writes texts and click listeners into them.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class ExploreRecyclerviewAdapter$FilterViewHolder_ViewBinding implements Unbinder {
  private ExploreRecyclerviewAdapter.FilterViewHolder target;

  public ExploreRecyclerviewAdapter$FilterViewHolder_ViewBinding(
      ExploreRecyclerviewAdapter.FilterViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, with the quoted field description in its message, if the id
    // is absent from the inflated layout or the view is not of the requested class.
    target.tv_city_name = Utils.findRequiredViewAsType(source, R.id.tv_explore_filter_city_name, "field 'tv_city_name'", TextView.class);
    target.tv_search_filter = Utils.findRequiredViewAsType(source, R.id.tv_explore_filter_search, "field 'tv_search_filter'", TextView.class);
    target.lay_linear_category = Utils.findRequiredViewAsType(source, R.id.linear_explore_filter_category, "field 'lay_linear_category'", LinearLayout.class);
    target.lay_linear_date = Utils.findRequiredViewAsType(source, R.id.linear_explore_filter_date, "field 'lay_linear_date'", LinearLayout.class);
    target.lay_linear_name = Utils.findRequiredViewAsType(source, R.id.linear_explore_filter_city_name, "field 'lay_linear_name'", LinearLayout.class);
    target.tv_category_name = Utils.findRequiredViewAsType(source, R.id.tv_category_popup, "field 'tv_category_name'", TextView.class);
    target.tv_Date_popup = Utils.findRequiredViewAsType(source, R.id.tv_date_popup, "field 'tv_Date_popup'", TextView.class);
  }

  @Override
  public void unbind() {
    ExploreRecyclerviewAdapter.FilterViewHolder target = this.target;
    // Clearing target first makes a repeated unbind throw rather than null the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_city_name = null;
    target.tv_search_filter = null;
    target.lay_linear_category = null;
    target.lay_linear_date = null;
    target.lay_linear_name = null;
    target.tv_category_name = null;
    target.tv_Date_popup = null;
  }
}
