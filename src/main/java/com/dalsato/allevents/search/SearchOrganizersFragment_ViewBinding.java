package com.dalsato.allevents.search;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

/**
 * Assigns altTv and mListview of the organizers fragment from its root view. unbind() sets both to null
 * and works only once.
 */
public class SearchOrganizersFragment_ViewBinding implements Unbinder {
  private SearchOrganizersFragment target;

  public SearchOrganizersFragment_ViewBinding(SearchOrganizersFragment target, View source) {
    this.target = target;

    target.altTv = Utils.findRequiredViewAsType(source, R.id.list_users_alt_txt, "field 'altTv'", TextView.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.list_users_listview, "field 'mListview'", ListView.class);
  }

  @Override
  public void unbind() {
    SearchOrganizersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.altTv = null;
    target.mListview = null;
  }
}
