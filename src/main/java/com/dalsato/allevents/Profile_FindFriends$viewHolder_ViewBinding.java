/*
 * Fills and clears the four row views of the friend list's view holder. The constructor looks each
 * view up by id in the row and casts it. unbind drops the holder reference and nulls the fields,
 * so it can run only once per binding.
 */
package com.dalsato.allevents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Profile_FindFriends$viewHolder_ViewBinding implements Unbinder {
  private Profile_FindFriends.viewHolder target;

  public Profile_FindFriends$viewHolder_ViewBinding(Profile_FindFriends.viewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row or the view has another type,
    // and the quoted field name goes into that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.lius_txt_title, "field 'title'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.lius_iv_thumb, "field 'thumb'", ImageView.class);
    target.mHeaderTxt = Utils.findRequiredViewAsType(source, R.id.lius_tv_seprator, "field 'mHeaderTxt'", TextView.class);
    target.follow_p = Utils.findRequiredViewAsType(source, R.id.lius_iv_follow, "field 'follow_p'", TextView.class);
  }

  @Override
  public void unbind() {
    Profile_FindFriends.viewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.thumb = null;
    target.mHeaderTxt = null;
    target.follow_p = null;
  }
}
