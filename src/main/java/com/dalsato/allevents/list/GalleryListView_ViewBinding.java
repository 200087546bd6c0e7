/*
 * Fills GalleryListView's list and empty-state text fields from a root view, and clears them again
 * on unbind.
 */
package com.dalsato.allevents.list;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class GalleryListView_ViewBinding implements Unbinder {
  private GalleryListView target;

  /**
   * Both lookups are required: a missing id or a view of another type makes findRequiredViewAsType
   * throw, naming the field.
   */
  public GalleryListView_ViewBinding(GalleryListView target, View source) {
    this.target = target;

    target.mListview = Utils.findRequiredViewAsType(source, R.id.gallerylistview_listview, "field 'mListview'", ListView.class);
    target.noImageFound = Utils.findRequiredViewAsType(source, R.id.txt_gal_no_image_found, "field 'noImageFound'", TextView.class);
  }

  @Override
  public void unbind() {
    GalleryListView target = this.target;
    // The target is nulled first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.noImageFound = null;
  }
}
