/*
 * Attaches the header bar, title text and horizontal list of a NetworkHolder row to the holder's
 * fields by id lookup in the inflated view, and nulls them in unbind. Here the header bar is a
 * LinearLayout, so a layout that uses another view class for that id fails when the holder is
 * built.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.TwoWayView;

public class ExploreRecyclerviewAdapter$NetworkHolder_ViewBinding implements Unbinder {
  private ExploreRecyclerviewAdapter.NetworkHolder target;

  public ExploreRecyclerviewAdapter$NetworkHolder_ViewBinding(
      ExploreRecyclerviewAdapter.NetworkHolder target, View source) {
    this.target = target;

    target.top_bar = Utils.findRequiredViewAsType(source, R.id.top_barnetwork, "field 'top_bar'", LinearLayout.class);
    target.txt_net_bar = Utils.findRequiredViewAsType(source, R.id.txt_top_barnetwork, "field 'txt_net_bar'", TextView.class);
    target.horizontalListView2 = Utils.findRequiredViewAsType(source, R.id.bottom_scroll_listnetwork, "field 'horizontalListView2'", TwoWayView.class);
  }

  @Override
  public void unbind() {
    ExploreRecyclerviewAdapter.NetworkHolder target = this.target;
    // Throws on a second call because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_bar = null;
    target.txt_net_bar = null;
    target.horizontalListView2 = null;
  }
}
