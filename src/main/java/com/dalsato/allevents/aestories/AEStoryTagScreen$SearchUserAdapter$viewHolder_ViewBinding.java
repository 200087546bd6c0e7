/*
 * Binds the search row holder's title and thumb fields to the text and image views with those ids
 * inside one row view, and sets both back to null on unbind.
 */
package com.dalsato.allevents.aestories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class AEStoryTagScreen$SearchUserAdapter$viewHolder_ViewBinding implements Unbinder {
  private AEStoryTagScreen.SearchUserAdapter.viewHolder target;

  public AEStoryTagScreen$SearchUserAdapter$viewHolder_ViewBinding(AEStoryTagScreen.SearchUserAdapter.viewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_seqrch_story_user, "field 'title'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.img_search_story_user, "field 'thumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    AEStoryTagScreen.SearchUserAdapter.viewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.thumb = null;
  }
}
