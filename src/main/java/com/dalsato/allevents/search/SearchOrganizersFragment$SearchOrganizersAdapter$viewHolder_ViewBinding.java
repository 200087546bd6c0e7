package com.dalsato.allevents.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

/**
 * Assigns the holder's four row views, looked up by id in the row's root view. unbind() sets all four
 * back to null.
 */
public class SearchOrganizersFragment$SearchOrganizersAdapter$viewHolder_ViewBinding implements Unbinder {
  private SearchOrganizersFragment.SearchOrganizersAdapter.viewHolder target;

  public SearchOrganizersFragment$SearchOrganizersAdapter$viewHolder_ViewBinding(SearchOrganizersFragment.SearchOrganizersAdapter.viewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.lius_txt_title, "field 'mName'", TextView.class);
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.lius_iv_thumb, "field 'mThumb'", ImageView.class);
    target.mFollowersCount = Utils.findRequiredViewAsType(source, R.id.lius_txt_followers, "field 'mFollowersCount'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.lius_txt_about, "field 'about'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchOrganizersFragment.SearchOrganizersAdapter.viewHolder target = this.target;
    // unbind() works only once. Calling it again after the target is cleared throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mThumb = null;
    target.mFollowersCount = null;
    target.about = null;
  }
}
