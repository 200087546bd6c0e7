/*
 * Attaches the tab strip and the view pager of a UserProfileFollowing screen to that screen's
 * fields, looking each one up by id under a root view, and nulls both fields again on unbind.
 */
package com.dalsato.allevents.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class UserProfileFollowing_ViewBinding implements Unbinder {
  private UserProfileFollowing target;

  public UserProfileFollowing_ViewBinding(UserProfileFollowing target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.followingpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    UserProfileFollowing target = this.target;
    // Clearing this.target before nulling the fields means a second unbind throws here instead of
    // silently running again, so each binding can be unbound once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
