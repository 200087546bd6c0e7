/*
 * Binds and releases the three row views of a MyProfileFollowers.viewHolder: the constructor finds
 * the name text, thumbnail image and follow text in the row view by id and stores them in the
 * holder, and unbind() sets them back to null.
 */
package com.dalsato.allevents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyProfileFollowers$viewHolder_ViewBinding implements Unbinder {

  private MyProfileFollowers.viewHolder target;

  public MyProfileFollowers$viewHolder_ViewBinding(MyProfileFollowers.viewHolder holder, View source) {
    this.target = holder;
    holder.title = Utils.findRequiredViewAsType(source, R.id.tv_followers_user_name, "field 'title'", TextView.class);
    holder.thumb = Utils.findRequiredViewAsType(source, R.id.img_thumb_followers_user, "field 'thumb'", ImageView.class);
    holder.follow = Utils.findRequiredViewAsType(source, R.id.tv_row_org_follow, "field 'follow'", TextView.class);
  }

  @Override
  public void unbind() {
    MyProfileFollowers.viewHolder holder = this.target;
    // Only one unbind is allowed; a second call finds target already null and throws.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      holder.title = null;
      holder.thumb = null;
      holder.follow = null;
    }
  }
}
