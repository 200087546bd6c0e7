/*
 * ButterKnife view binding for one search result row: the constructor looks up each of the
 * holder's four views by id in the row view and stores them on the holder. unbind() clears the
 * stored target first and then nulls those fields, so the binding can be released only once.
 */
package com.dalsato.allevents.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

/**
 * Fills the row holder's fields from the row view by id. unbind() sets those fields back to null.
 */
public class SearchUsersFragment$SearchUserAdapter$viewHolder_ViewBinding implements Unbinder {
  private SearchUsersFragment.SearchUserAdapter.viewHolder target;

  /**
   * Any of the four ids that is missing from the row layout, or whose view has a different type,
   * makes ButterKnife throw at once, naming the field in its message, so a layout change that
   * drops a view fails when the row is inflated.
   */
  public SearchUsersFragment$SearchUserAdapter$viewHolder_ViewBinding(SearchUsersFragment.SearchUserAdapter.viewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.txt_row_user_name, "field 'mName'", TextView.class);
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.img_row_user_avtar, "field 'mThumb'", ImageView.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.txt_row_user_location, "field 'mLocation'", TextView.class);
    target.rel_location_view = Utils.findRequiredViewAsType(source, R.id.rel_user_row_locationview, "field 'rel_location_view'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SearchUsersFragment.SearchUserAdapter.viewHolder target = this.target;
    // A second unbind() finds the target already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mThumb = null;
    target.mLocation = null;
    target.rel_location_view = null;
  }
}
