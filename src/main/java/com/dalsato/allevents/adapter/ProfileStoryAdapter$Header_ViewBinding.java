/*
 * Sets the text field of a ProfileStoryAdapter.Header to the seprator TextView found in the header
 * row view, and clears it in unbind. ButterKnife.bind in Header's constructor creates this object.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class ProfileStoryAdapter$Header_ViewBinding implements Unbinder {
    private ProfileStoryAdapter.Header target;

    public ProfileStoryAdapter$Header_ViewBinding(ProfileStoryAdapter.Header target, View source) {
        this.target = target;

        target.tv_header_text = Utils.findRequiredViewAsType(source, R.id.seprator, "field 'tv_header_text'", TextView.class);
    }

    @Override
    public void unbind() {
        ProfileStoryAdapter.Header target = this.target;
        // A second unbind throws, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_header_text = null;
    }
}
