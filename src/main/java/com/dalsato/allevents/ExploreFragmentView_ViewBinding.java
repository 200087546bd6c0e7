/*
 * Binds six views of the explore screen to fields of ExploreFragmentView: the no-internet text,
 * the retry button, the error panel, the loading header, the list and its swipe-to-refresh
 * container. unbind releases them again.
 */
package com.dalsato.allevents;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExploreFragmentView_ViewBinding implements Unbinder {
    private ExploreFragmentView target;

    public ExploreFragmentView_ViewBinding(ExploreFragmentView target, View source) {
        this.target = target;

        target.txt_no_internet = Utils.findRequiredViewAsType(source, R.id.explore_txt_no_internet, "field 'txt_no_internet'", TextView.class);
        target.btn_retry = Utils.findRequiredViewAsType(source, R.id.button_explore_retry, "field 'btn_retry'", LinearLayout.class);
        target.relative_error = Utils.findRequiredViewAsType(source, R.id.ui_explore_error, "field 'relative_error'", LinearLayout.class);
        // This lookup has no type check, so mLoadingView can be any View; the other five lookups
        // also check the class and throw on a mismatch or a missing id.
        target.mLoadingView = Utils.findRequiredView(source, R.id.explr_recycler_header, "field 'mLoadingView'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container_explore, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ExploreFragmentView target = this.target;
        // Nulling target makes a repeated unbind throw, and clearing the fields lets the fragment
        // drop its references to the layout's views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txt_no_internet = null;
        target.btn_retry = null;
        target.relative_error = null;
        target.mLoadingView = null;
        target.recyclerView = null;
        target.mSwipeLayout = null;
    }
}
