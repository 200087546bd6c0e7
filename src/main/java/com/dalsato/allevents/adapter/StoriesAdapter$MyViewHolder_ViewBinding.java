/*
 * Fills the ten view fields of a StoriesAdapter.MyViewHolder from a story row's view, each looked
 * up by id through ButterKnife's Utils.findRequiredViewAsType. A missing or wrongly typed view
 * therefore fails when the holder is built, not later when a row is bound. unbind reverses the
 * work by nulling every field, and it can run only once per instance.
 */
package com.dalsato.allevents.adapter;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;

public class StoriesAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private StoriesAdapter.MyViewHolder target;

    public StoriesAdapter$MyViewHolder_ViewBinding(StoriesAdapter.MyViewHolder target, View source) {
        this.target = target;

        // Each id here matches the @BindView id on the same field in StoriesAdapter.MyViewHolder;
        // the quoted text only names the field in the failure message.
        target.story_title = Utils.findRequiredViewAsType(source, R.id.ustory_name, "field 'story_title'", TextView.class);
        target.story_user_name = Utils.findRequiredViewAsType(source, R.id.ustory_user_name, "field 'story_user_name'", TextView.class);
        target.story_time = Utils.findRequiredViewAsType(source, R.id.ustory_time, "field 'story_time'", TextView.class);
        target.story_views = Utils.findRequiredViewAsType(source, R.id.txt_story_feed_views, "field 'story_views'", TextView.class);
        target.story_messages = Utils.findRequiredViewAsType(source, R.id.txt_story_feed_msgs, "field 'story_messages'", TextView.class);
        target.story_location = Utils.findRequiredViewAsType(source, R.id.ustory_location, "field 'story_location'", TextView.class);
        target.img_thumg = Utils.findRequiredViewAsType(source, R.id.story_iv_thumb, "field 'img_thumg'", ImageView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.story_feed_media_pager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_story_media, "field 'tabLayout'", TabLayout.class);
        target.linear_msg_view = Utils.findRequiredViewAsType(source, R.id.linear_story_view_msgs, "field 'linear_msg_view'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        StoriesAdapter.MyViewHolder target = this.target;
        // The target is copied to a local and the field nulled before the views are cleared, so a
        // repeated unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.story_title = null;
        target.story_user_name = null;
        target.story_time = null;
        target.story_views = null;
        target.story_messages = null;
        target.story_location = null;
        target.img_thumg = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.linear_msg_view = null;
    }
}
