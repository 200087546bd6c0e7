/*
 * Wires the views of a ProfileActivityNew to its fields through ButterKnife's Unbinder contract.
 * The constructor looks each view up by resource id in the given source view and casts it to the
 * field's type, and unbind releases the views again. The instance holds the target only between
 * those two calls, so unbind should follow construction exactly once.
 */
package com.dalsato.allevents.user;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helpers.ObservableScrollView;

public class ProfileActivityNew_ViewBinding implements Unbinder {
  private ProfileActivityNew target;

  /**
   * Every lookup is required. If an id is absent from source or the view has another type,
   * ButterKnife fails and names the quoted field in its message, so any change to these layout ids
   * must be mirrored here.
   */
  public ProfileActivityNew_ViewBinding(ProfileActivityNew target, View source) {
    this.target = target;

    target.img_user_profile = Utils.findRequiredViewAsType(source, R.id.profile_iv_thumb, "field 'img_user_profile'", ImageView.class);
    target.img_follow_icon = Utils.findRequiredViewAsType(source, R.id.img_profile_follow_icon, "field 'img_follow_icon'", ImageView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'mScrollView'", ObservableScrollView.class);
    target.allTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'allTabs'", TabLayout.class);
    target.txt_user_events_count = Utils.findRequiredViewAsType(source, R.id.txt_profile_events_count, "field 'txt_user_events_count'", TextView.class);
    target.txt_user_followings = Utils.findRequiredViewAsType(source, R.id.txt_profile_Followings, "field 'txt_user_followings'", TextView.class);
    target.txt_user_followers = Utils.findRequiredViewAsType(source, R.id.txt_profile_followers, "field 'txt_user_followers'", TextView.class);
    target.txt_user_name = Utils.findRequiredViewAsType(source, R.id.txt_profile_user_name, "field 'txt_user_name'", TextView.class);
    target.txt_user_locations = Utils.findRequiredViewAsType(source, R.id.txt_profile_location, "field 'txt_user_locations'", TextView.class);
    target.txt_edit_profile = Utils.findRequiredViewAsType(source, R.id.txt_edit_profile, "field 'txt_edit_profile'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileActivityNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes any second unbind hit the check above
    // and throw rather than repeat silently.
    this.target = null;

    target.img_user_profile = null;
    target.img_follow_icon = null;
    target.mScrollView = null;
    target.allTabs = null;
    target.txt_user_events_count = null;
    target.txt_user_followings = null;
    target.txt_user_followers = null;
    target.txt_user_name = null;
    target.txt_user_locations = null;
    target.txt_edit_profile = null;
  }
}
