package com.dalsato.allevents.search;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

/**
 * Fills mListview and altTv from the inflated root. unbind() sets them back to null so the fragment
 * keeps no view references.
 */
public class SearchEventsFragment_ViewBinding implements Unbinder {
  private SearchEventsFragment target;

  public SearchEventsFragment_ViewBinding(SearchEventsFragment target, View source) {
    this.target = target;

    target.mListview = Utils.findRequiredViewAsType(source, R.id.list_events_listview, "field 'mListview'", ListView.class);
    target.altTv = Utils.findRequiredViewAsType(source, R.id.list_events_alt_txt, "field 'altTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchEventsFragment target = this.target;
    // unbind() works only once per binding. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.altTv = null;
  }
}
