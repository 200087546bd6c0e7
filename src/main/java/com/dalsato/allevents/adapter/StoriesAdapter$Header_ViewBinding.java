/*
 * Binds a StoriesAdapter.Header's title and reset text fields to views looked up by id in the
 * header row, and clears both through ButterKnife's Unbinder contract.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class StoriesAdapter$Header_ViewBinding implements Unbinder {
    private StoriesAdapter.Header target;

    public StoriesAdapter$Header_ViewBinding(StoriesAdapter.Header target, View source) {
        this.target = target;

        target.tv_header_text = Utils.findRequiredViewAsType(source, R.id.seprator, "field 'tv_header_text'", TextView.class);
        target.tv_reset_header = Utils.findRequiredViewAsType(source, R.id.tv_story_header_reset, "field 'tv_reset_header'", TextView.class);
    }

    @Override
    public void unbind() {
        StoriesAdapter.Header target = this.target;
        // The target is dropped on the first call, so a second unbind throws instead of clearing
        // an already released holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_header_text = null;
        target.tv_reset_header = null;
    }
}
