/*
 * ButterKnife view binding for the fragment: the constructor finds the list view and the message
 * text view by id in the inflated layout. unbind() nulls both fields and allows only one call.
 */
package com.dalsato.allevents.search;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

/**
 * Binds the fragment's list and message views by id. unbind() sets them back to null.
 */
public class SearchUsersFragment_ViewBinding implements Unbinder {
  private SearchUsersFragment target;

  public SearchUsersFragment_ViewBinding(SearchUsersFragment target, View source) {
    this.target = target;

    target.mListview = Utils.findRequiredViewAsType(source, R.id.list_users_listview, "field 'mListview'", ListView.class);
    target.altTv = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'altTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchUsersFragment target = this.target;
    // A repeated unbind() throws because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.altTv = null;
  }
}
