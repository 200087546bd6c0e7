/*
 * Connects the Find Friends screen's views to its fields. ButterKnife.bind(this) in onCreate
 * creates this binding with the activity's window decor view as the source, so the fields can be
 * used only after that call, which follows setContentView.
 */
package com.dalsato.allevents;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills the activity's six view fields by id, passing each field name and type to Utils.findRequiredViewAsType. unbind
 * sets them back to null.
 */
public class Profile_FindFriends_ViewBinding implements Unbinder {
  private Profile_FindFriends target;

  public Profile_FindFriends_ViewBinding(Profile_FindFriends target, View source) {
    this.target = target;

    // A missing id or a view of another type makes findRequiredViewAsType throw, with the quoted
    // field name in the message.
    target.noText = Utils.findRequiredViewAsType(source, R.id.fflist_txt_noevents, "field 'noText'", TextView.class);
    target.appInvite = Utils.findRequiredViewAsType(source, R.id.fflist_btn_appinvite, "field 'appInvite'", Button.class);
    target.mFollowAll = Utils.findRequiredViewAsType(source, R.id.fflist_btn_followall, "field 'mFollowAll'", Button.class);
    target.mFriendsCount = Utils.findRequiredViewAsType(source, R.id.fflist_txt_friendscount, "field 'mFriendsCount'", TextView.class);
    target.mFollowLay = Utils.findRequiredViewAsType(source, R.id.fflist_lay_followall, "field 'mFollowLay'", RelativeLayout.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.fflist_list, "field 'mListview'", ListView.class);
  }

  @Override
  public void unbind() {
    Profile_FindFriends target = this.target;
    // After one unbind, target is null, so a second call throws instead of clearing again; the
    // activity discards the Unbinder that bind returns, so these fields stay set for its lifetime.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noText = null;
    target.appInvite = null;
    target.mFollowAll = null;
    target.mFriendsCount = null;
    target.mFollowLay = null;
    target.mListview = null;
  }
}
