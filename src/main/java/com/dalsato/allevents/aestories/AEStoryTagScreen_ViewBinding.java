/*
 * Looks up, by id in the source view, each of the eleven views the tag screen uses and assigns it
 * to the matching field; findRequiredViewAsType throws when a view is absent or has another type.
 * The tag container is not among them, because the screen finds it later in the pager page. unbind
 * sets every field back to null and drops the target.
 */
package com.dalsato.allevents.aestories;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.EditTextWithBackList;

public class AEStoryTagScreen_ViewBinding implements Unbinder {
  private AEStoryTagScreen target;

  public AEStoryTagScreen_ViewBinding(AEStoryTagScreen target, View source) {
    this.target = target;

    target.edit_search_user = Utils.findRequiredViewAsType(source, R.id.edt_comment_media, "field 'edit_search_user'", EditTextWithBackList.class);
    target.rootlayout = Utils.findRequiredViewAsType(source, R.id.root_send_lay, "field 'rootlayout'", RelativeLayout.class);
    target.pb_search = Utils.findRequiredViewAsType(source, R.id.pb_search_users, "field 'pb_search'", ProgressBar.class);
    target.searchListview = Utils.findRequiredViewAsType(source, R.id.horizontal_listview_search_story_tag, "field 'searchListview'", ListView.class);
    target.iv_close_screen = Utils.findRequiredViewAsType(source, R.id.img_close_tag_view, "field 'iv_close_screen'", ImageView.class);
    target.iv_done_tagging = Utils.findRequiredViewAsType(source, R.id.img_story_done_tagging, "field 'iv_done_tagging'", ImageView.class);
    target.iv_close_searchview = Utils.findRequiredViewAsType(source, R.id.story_tag_back_close_search_user, "field 'iv_close_searchview'", ImageView.class);
    target.tv_header_selected = Utils.findRequiredViewAsType(source, R.id.ustory_tab_views_selected_size, "field 'tv_header_selected'", TextView.class);
    target.clear_button = Utils.findRequiredViewAsType(source, R.id.story_friends_clear_btn, "field 'clear_button'", Button.class);
    target.viewPagerFullScreen = Utils.findRequiredViewAsType(source, R.id.photo_upload_view_pager, "field 'viewPagerFullScreen'", ViewPager.class);
    target.relative_search_view = Utils.findRequiredViewAsType(source, R.id.story_friends_search_lay, "field 'relative_search_view'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AEStoryTagScreen target = this.target;
    // A second unbind finds the target already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_search_user = null;
    target.rootlayout = null;
    target.pb_search = null;
    target.searchListview = null;
    target.iv_close_screen = null;
    target.iv_done_tagging = null;
    target.iv_close_searchview = null;
    target.tv_header_selected = null;
    target.clear_button = null;
    target.viewPagerFullScreen = null;
    target.relative_search_view = null;
  }
}
