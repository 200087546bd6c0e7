/*
 * Assigns MediaPhotosActivity's placeholder view and ViewPager fields from the views found by id
 * in source. Utils.findRequiredView throws if either view is missing. unbind clears both fields
 * and drops the target, so a second call throws IllegalStateException.
 */
package com.dalsato.allevents.aestories;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class MediaPhotosActivity_ViewBinding implements Unbinder {
  private MediaPhotosActivity target;

  public MediaPhotosActivity_ViewBinding(MediaPhotosActivity target, View source) {
    this.target = target;

    target.temp_static_view = Utils.findRequiredView(source, R.id.temp_static_view, "field 'temp_static_view'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager_story, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MediaPhotosActivity target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temp_static_view = null;
    target.viewPager = null;
  }
}
