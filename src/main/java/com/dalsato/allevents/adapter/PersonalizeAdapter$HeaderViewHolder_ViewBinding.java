/*
 * Fills the view fields of a PersonalizeAdapter.HeaderViewHolder from an inflated header row view,
 * and clears them again later. ButterKnife.bind in the holder's constructor creates this object
 * with that row view, and unbind may then be called once.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class PersonalizeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null, which marks the binding as cleared.
   */
  private PersonalizeAdapter.HeaderViewHolder target;

  public PersonalizeAdapter$HeaderViewHolder_ViewBinding(PersonalizeAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if source has no view with the id or the view is not of the named class.
    // The header layout must therefore contain all six ids.
    target.name = Utils.findRequiredViewAsType(source, R.id.plh_tv_name, "field 'name'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.plh_iv_thumb, "field 'thumb'", ImageView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.plh_iv_arrow, "field 'mArrow'", ImageView.class);
    target.expandView = Utils.findRequiredViewAsType(source, R.id.plh_lay_expand, "field 'expandView'", LinearLayout.class);
    target.exapandTextview = Utils.findRequiredViewAsType(source, R.id.plh_tv_expand_text, "field 'exapandTextview'", TextView.class);
    target.mainlay = Utils.findRequiredViewAsType(source, R.id.plh_lay_main, "field 'mainlay'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PersonalizeAdapter.HeaderViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.thumb = null;
    target.mArrow = null;
    target.expandView = null;
    target.exapandTextview = null;
    target.mainlay = null;
  }
}
