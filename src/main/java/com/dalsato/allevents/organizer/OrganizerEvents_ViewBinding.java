/*
 * Links OrganizerEvents' tab and pager fields to views found by id under the given root view, and
 * clears them again in unbind. unbind works once: it nulls target first, so a second call throws
 * IllegalStateException.
 */
package com.dalsato.allevents.organizer;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class OrganizerEvents_ViewBinding implements Unbinder {
    private OrganizerEvents target;

    public OrganizerEvents_ViewBinding(OrganizerEvents target, View source) {
        this.target = target;

        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.orgpager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        OrganizerEvents target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
    }
}
