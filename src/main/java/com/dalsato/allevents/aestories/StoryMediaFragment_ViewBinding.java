/*
 * Wires a StoryMediaFragment to the views of its inflated layout and later detaches them. The
 * constructor looks up each view by id in the given root and stores it in the matching fragment
 * field, so the fragment can use those fields only after this object has been built. unbind
 * reverses this by clearing the same fields. Both steps go through the one stored target
 * reference, which unbind sets to null, so one binding object serves one bind and one unbind.
 */
package com.dalsato.allevents.aestories;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class StoryMediaFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. It is null after unbind, which is how a repeated
   * unbind is detected.
   */
  private StoryMediaFragment target;

  /**
   * Each lookup is required: Butter Knife's Utils throws if an id is absent from source, and it
   * puts the quoted field description in the message. The typed lookups also fail when the view
   * found is not of the given class.
   */
  public StoryMediaFragment_ViewBinding(StoryMediaFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPagerMedia, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_media, "field 'tabLayout'", TabLayout.class);
    target.media_user_name = Utils.findRequiredViewAsType(source, R.id.ustory_media_name, "field 'media_user_name'", TextView.class);
    target.media_views = Utils.findRequiredViewAsType(source, R.id.tv_media_views1, "field 'media_views'", TextView.class);
    target.media_viws_msg = Utils.findRequiredViewAsType(source, R.id.tv_media_comment_views, "field 'media_viws_msg'", TextView.class);
    target.img_media_location = Utils.findRequiredViewAsType(source, R.id.ustory_media_locaion, "field 'img_media_location'", TextView.class);
    target.img_user = Utils.findRequiredViewAsType(source, R.id.story_img_media_user, "field 'img_user'", ImageView.class);
    target.rel_back_relative_lay = Utils.findRequiredViewAsType(source, R.id.rel_back_relative_lay, "field 'rel_back_relative_lay'", RelativeLayout.class);
    target.linear_viewd_box = Utils.findRequiredViewAsType(source, R.id.media_photos_views_box, "field 'linear_viewd_box'", LinearLayout.class);
    target.linear_comment_box = Utils.findRequiredViewAsType(source, R.id.media_photos_msg_box, "field 'linear_comment_box'", LinearLayout.class);
    target.linear_medi_location = Utils.findRequiredViewAsType(source, R.id.linear_medi_location, "field 'linear_medi_location'", LinearLayout.class);
    target.comment_media_box_send = Utils.findRequiredViewAsType(source, R.id.comment_media_box_send, "field 'comment_media_box_send'", RelativeLayout.class);
    target.send_comment = Utils.findRequiredViewAsType(source, R.id.comment_iv_box_root_send, "field 'send_comment'", ImageView.class);
    target.media_more_options = Utils.findRequiredViewAsType(source, R.id.media_more_options, "field 'media_more_options'", ImageView.class);
    target.pb_send = Utils.findRequiredViewAsType(source, R.id.pb_send_message, "field 'pb_send'", ProgressBar.class);
    target.edit_send_comment = Utils.findRequiredViewAsType(source, R.id.edt_comment_media, "field 'edit_send_comment'", EditText.class);
    // The next and previous controls are stored as plain View, so any view type under these ids is
    // accepted.
    target.nextBtton = Utils.findRequiredView(source, R.id.view_nextStoryBtn, "field 'nextBtton'");
    target.prevButoon = Utils.findRequiredView(source, R.id.view_previousStoryBtn, "field 'prevButoon'");
    target.pBarShare = Utils.findRequiredViewAsType(source, R.id.pbShareSaveImg, "field 'pBarShare'", ProgressBar.class);
    target.recyclerViewText = Utils.findRequiredViewAsType(source, R.id.recycler_send_text, "field 'recyclerViewText'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Copying the target into a local before nulling the field lets the clearing below still reach
    // the fragment.
    StoryMediaFragment target = this.target;
    // A second unbind finds the field already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the fragment's references to the view hierarchy, so any later
    // read of these fields in the fragment sees null.
    target.viewPager = null;
    target.tabLayout = null;
    target.media_user_name = null;
    target.media_views = null;
    target.media_viws_msg = null;
    target.img_media_location = null;
    target.img_user = null;
    target.rel_back_relative_lay = null;
    target.linear_viewd_box = null;
    target.linear_comment_box = null;
    target.linear_medi_location = null;
    target.comment_media_box_send = null;
    target.send_comment = null;
    target.media_more_options = null;
    target.pb_send = null;
    target.edit_send_comment = null;
    target.nextBtton = null;
    target.prevButoon = null;
    target.pBarShare = null;
    target.recyclerViewText = null;
  }
}
