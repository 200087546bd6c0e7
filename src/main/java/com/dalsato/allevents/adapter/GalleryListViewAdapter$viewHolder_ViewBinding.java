/*
 * Fills the four view fields of a gallery row holder from its row view, then clears them again on
 * unbind. The constructor looks up each child by id and expected type; unbind can run once, after
 * which the holder's fields are null.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class GalleryListViewAdapter$viewHolder_ViewBinding implements Unbinder {
  private GalleryListViewAdapter.viewHolder target;

  /**
   * Each lookup passes the field name, so a missing or wrongly typed child view fails with that
   * field named in the error instead of leaving a null field behind.
   */
  public GalleryListViewAdapter$viewHolder_ViewBinding(GalleryListViewAdapter.viewHolder target,
      View source) {
    this.target = target;

    target.username = Utils.findRequiredViewAsType(source, R.id.galleryrow_usertname, "field 'username'", TextView.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.galleryrow_caption, "field 'caption'", TextView.class);
    target.userthumb = Utils.findRequiredViewAsType(source, R.id.galleryrow_userthumb, "field 'userthumb'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.galleryrow_image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    GalleryListViewAdapter.viewHolder target = this.target;
    // A second unbind throws here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target.caption = null;
    target.userthumb = null;
    target.image = null;
  }
}
