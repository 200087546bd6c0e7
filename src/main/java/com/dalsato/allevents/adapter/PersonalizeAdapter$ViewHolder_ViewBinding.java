/*
 * Stores the five views of an event row on a PersonalizeAdapter.ViewHolder and clears them in
 * unbind. ButterKnife.bind in the holder's constructor creates this object with the inflated row
 * view.
 */
package com.dalsato.allevents.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class PersonalizeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PersonalizeAdapter.ViewHolder target;

  public PersonalizeAdapter$ViewHolder_ViewBinding(PersonalizeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.eventname = Utils.findRequiredViewAsType(source, R.id.pli_tv_eventname, "field 'eventname'", TextView.class);
    target.eventtime = Utils.findRequiredViewAsType(source, R.id.pli_tv_time, "field 'eventtime'", TextView.class);
    target.eventthumb = Utils.findRequiredViewAsType(source, R.id.pli_iv_eventthumb, "field 'eventthumb'", ImageView.class);
    // margin is looked up as a plain View, so any view class with this id is accepted.
    target.margin = Utils.findRequiredView(source, R.id.pli_lay_divider_margin, "field 'margin'");
    target.txt_location = Utils.findRequiredViewAsType(source, R.id.pli_tv_location, "field 'txt_location'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonalizeAdapter.ViewHolder target = this.target;
    // Nulling target before the fields makes a repeated unbind throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventname = null;
    target.eventtime = null;
    target.eventthumb = null;
    target.margin = null;
    target.txt_location = null;
  }
}
