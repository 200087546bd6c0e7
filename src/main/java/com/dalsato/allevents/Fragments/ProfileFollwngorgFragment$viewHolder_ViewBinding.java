/*
 * Wires each field of the fragment's row holder to a view found by id in one inflated row, and
 * later clears those fields again. The constructor runs when the holder calls ButterKnife.bind on
 * its row, and unbind reverses it once, so both must cover the same eleven fields.
 */
package com.dalsato.allevents.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class ProfileFollwngorgFragment$viewHolder_ViewBinding implements Unbinder {
  private ProfileFollwngorgFragment.viewHolder target;

  /**
   * Each lookup throws, naming the field, if the id is absent from the row or the view is not of
   * the stated type, so the row layout must contain every id listed here.
   */
  public ProfileFollwngorgFragment$viewHolder_ViewBinding(ProfileFollwngorgFragment.viewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.lius_txt_title, "field 'title'", TextView.class);
    target.txt_about_org = Utils.findRequiredViewAsType(source, R.id.lius_txt_about, "field 'txt_about_org'", TextView.class);
    target.tv_follow_org = Utils.findRequiredViewAsType(source, R.id.tv_row_org_follow, "field 'tv_follow_org'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.lius_iv_thumb, "field 'thumb'", ImageView.class);
    target.btn_lay = Utils.findRequiredViewAsType(source, R.id.lius_end_btn_lay, "field 'btn_lay'", LinearLayout.class);
    target.prog_lay = Utils.findRequiredViewAsType(source, R.id.uspv_lay_progress, "field 'prog_lay'", LinearLayout.class);
    target.load_more_fo_btn = Utils.findRequiredViewAsType(source, R.id.load_more_fo_btn, "field 'load_more_fo_btn'", Button.class);
    target.end_lay = Utils.findRequiredViewAsType(source, R.id.end_lay, "field 'end_lay'", FrameLayout.class);
    // The divider is kept as a plain View, so no type check is made for it.
    target.divider = Utils.findRequiredView(source, R.id.eri_lay_divider, "field 'divider'");
    target.followers = Utils.findRequiredViewAsType(source, R.id.lius_txt_followers, "field 'followers'", TextView.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.seprator_org, "field 'mHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFollwngorgFragment.viewHolder target = this.target;
    // A second unbind throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.txt_about_org = null;
    target.tv_follow_org = null;
    target.thumb = null;
    target.btn_lay = null;
    target.prog_lay = null;
    target.load_more_fo_btn = null;
    target.end_lay = null;
    target.divider = null;
    target.followers = null;
    target.mHeader = null;
  }
}
