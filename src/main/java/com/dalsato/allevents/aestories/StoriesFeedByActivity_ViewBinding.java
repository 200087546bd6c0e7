/*
 * Binds and releases the five views that StoriesFeedByActivity reads through its fields. The
 * constructor looks up each view under source by id and assigns it to the activity, and unbind()
 * sets the same fields back to null. findRequiredViewAsType throws when an id is absent or its
 * view has another type, so a layout missing any of these ids fails at bind time.
 */
package com.dalsato.allevents.aestories;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AEProgressbar;

public class StoriesFeedByActivity_ViewBinding implements Unbinder {
    private StoriesFeedByActivity target;

    public StoriesFeedByActivity_ViewBinding(StoriesFeedByActivity target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_stories, "field 'recyclerView'", RecyclerView.class);
        target.txt_no_story_found = Utils.findRequiredViewAsType(source, R.id.story_feed_no_txt, "field 'txt_no_story_found'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'mLoading'", AEProgressbar.class);
        target.rlMapLayout = Utils.findRequiredViewAsType(source, R.id.confirm_address_map_wrapper, "field 'rlMapLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        StoriesFeedByActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind() throw instead of nulling the fields again.
        this.target = null;
        target.recyclerView = null;
        target.txt_no_story_found = null;
        target.mToolbar = null;
        target.mLoading = null;
        target.rlMapLayout = null;
    }
}
