/*
 * Binds the six views that StoriesFeed reads through its fields, among them a second list, a
 * swipe-refresh layout and an add-story button. The constructor finds each view under source by id
 * and assigns it to StoriesFeed, and unbind() sets the same fields back to null, so the views are
 * usable only between those two calls. Each lookup throws when its id is missing or its view has
 * another type.
 */
package com.dalsato.allevents.aestories;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AEProgressbar;

public class StoriesFeed_ViewBinding implements Unbinder {
    private StoriesFeed target;

    public StoriesFeed_ViewBinding(StoriesFeed target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_stories, "field 'recyclerView'", RecyclerView.class);
        target.recyclerViewActivity = Utils.findRequiredViewAsType(source, R.id.recycler_stories_activities, "field 'recyclerViewActivity'", RecyclerView.class);
        target.txt_no_story_found = Utils.findRequiredViewAsType(source, R.id.story_feed_no_txt, "field 'txt_no_story_found'", TextView.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'mLoading'", AEProgressbar.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.fab_add_story = Utils.findRequiredViewAsType(source, R.id.fab_add_story_feed, "field 'fab_add_story'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        StoriesFeed target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // A second unbind() finds target already null and throws, so releasing twice is reported
        // rather than passed over.
        this.target = null;
        target.recyclerView = null;
        target.recyclerViewActivity = null;
        target.txt_no_story_found = null;
        target.mLoading = null;
        target.swipeRefreshLayout = null;
        target.fab_add_story = null;
    }
}
