/*
 * Looks up the image and image_multi ImageViews in a story media row and stores them on a
 * ProfileStoryAdapter.NetworkHolder. unbind nulls both, and it works only once.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class ProfileStoryAdapter$NetworkHolder_ViewBinding implements Unbinder {
  private ProfileStoryAdapter.NetworkHolder target;

  public ProfileStoryAdapter$NetworkHolder_ViewBinding(ProfileStoryAdapter.NetworkHolder target,
      View source) {
    this.target = target;

    // Throws if either id is missing or is not an ImageView, so the item_profile_story_media
    // layout inflated for NetworkHolder must contain both.
    target.thumb = Utils.findRequiredViewAsType(source, R.id.image, "field 'thumb'", ImageView.class);
    target.img_multi = Utils.findRequiredViewAsType(source, R.id.image_multi, "field 'img_multi'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProfileStoryAdapter.NetworkHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb = null;
    target.img_multi = null;
  }
}
