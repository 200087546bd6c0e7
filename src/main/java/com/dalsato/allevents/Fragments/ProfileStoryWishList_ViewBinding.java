/*
 * Finds the three views ProfileStoryWishList needs in an inflated layout, stores them in its
 * fields, and sets those fields back to null on unbind.
 */
package com.dalsato.allevents.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AEProgressbar;

public class ProfileStoryWishList_ViewBinding implements Unbinder {
    private ProfileStoryWishList target;

    public ProfileStoryWishList_ViewBinding(ProfileStoryWishList target, View source) {
        this.target = target;

        // Each lookup throws if no view with the id exists or it has the wrong type, naming the
        // field in the message.
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_stories, "field 'recyclerView'", RecyclerView.class);
        target.txt_no_story_found = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.story_feed_no_txt, "field 'txt_no_story_found'", TextView.class);
        target.mLoading = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'mLoading'", AEProgressbar.class);
    }

    @Override
    public void unbind() {
        ProfileStoryWishList target = this.target;
        // target is cleared before the fields, so any later unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.txt_no_story_found = null;
        target.mLoading = null;
    }
}
