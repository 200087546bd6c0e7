/*
 * Binds EventsCitypage's view fields to views looked up by id in a given root view, and sets them
 * back to null on unbind. Each lookup also checks the view's type.
 */
package com.dalsato.allevents;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventsCitypage_ViewBinding implements Unbinder {
  private EventsCitypage target;

  /**
   * Each findRequiredViewAsType throws, naming the field, if the id is missing from the source or
   * the view has another type. A layout change therefore fails here and not later in
   * EventsCitypage.
   */
  public EventsCitypage_ViewBinding(EventsCitypage target, View source) {
    this.target = target;

    target.mAutosearchLay = Utils.findRequiredViewAsType(source, R.id.AutoSuggesView, "field 'mAutosearchLay'", LinearLayout.class);
    target.img_change_email = Utils.findRequiredViewAsType(source, R.id.img_explore_valid_email, "field 'img_change_email'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.mEtAutosearch = Utils.findRequiredViewAsType(source, R.id.eclm_et_search, "field 'mEtAutosearch'", EditText.class);
    target.mPbAutosearch = Utils.findRequiredViewAsType(source, R.id.eclm_pb_citylist, "field 'mPbAutosearch'", ProgressBar.class);
    target.mDone = Utils.findRequiredViewAsType(source, R.id.eclm_bt_done, "field 'mDone'", ImageButton.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'pager'", ViewPager.class);
    target.mListCitySuggestions = Utils.findRequiredViewAsType(source, R.id.eclm_listview_cities, "field 'mListCitySuggestions'", ListView.class);
    target.fab_add_story = Utils.findRequiredViewAsType(source, R.id.fab_add_story, "field 'fab_add_story'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    EventsCitypage target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means a repeated unbind fails at the check above.
    this.target = null;

    target.mAutosearchLay = null;
    target.img_change_email = null;
    target.tabLayout = null;
    target.mEtAutosearch = null;
    target.mPbAutosearch = null;
    target.mDone = null;
    target.pager = null;
    target.mListCitySuggestions = null;
    target.fab_add_story = null;
  }
}
