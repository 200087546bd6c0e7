/*
 * Stores the ustory_act_name TextView of an activity row on a
 * StoriesActivitiesAdapter.MyViewHolder and clears it in unbind, which works only once.
 * ButterKnife.bind in MyViewHolder's constructor creates this object.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class StoriesActivitiesAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private StoriesActivitiesAdapter.MyViewHolder target;

  public StoriesActivitiesAdapter$MyViewHolder_ViewBinding(
      StoriesActivitiesAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no TextView with this id.
    target.story_title = Utils.findRequiredViewAsType(source, R.id.ustory_act_name, "field 'story_title'", TextView.class);
  }

  @Override
  public void unbind() {
    StoriesActivitiesAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.story_title = null;
  }
}
