/*
 * Attaches nineteen view fields of OrganizerProfile to views found by id under the given root
 * view, and sets all of them back to null in unbind. Each lookup goes through
 * findRequiredViewAsType, which fails with a message naming the field when the id is absent or the
 * view has another type. So every listed id must exist in the layout with the type given here
 * before this constructor runs.
 */
package com.dalsato.allevents.organizer;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.KenBurnsSupportView;
import com.dalsato.allevents.utill.AEProgressbar;

public class OrganizerProfile_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; null here marks bindings that were already
     * cleared.
     */
    private OrganizerProfile target;

    public OrganizerProfile_ViewBinding(OrganizerProfile target, View source) {
        this.target = target;

        target.mThumb = Utils.findRequiredViewAsType(source, R.id.orgp_iv_thumb, "field 'mThumb'", ImageView.class);
        // The cover field takes the KenBurnsSupportView type, so the view under this id must be of
        // that type.
        target.mCover = Utils.findRequiredViewAsType(source, R.id.orgp_kenburn_cover, "field 'mCover'", KenBurnsSupportView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.orgp_txt_name, "field 'mTitle'", TextView.class);
        target.mAbout = Utils.findRequiredViewAsType(source, R.id.orgp_txt_about_des, "field 'mAbout'", TextView.class);
        // The follow action has three bound parts: the button, its enclosing layout and its icon.
        target.mFollow = Utils.findRequiredViewAsType(source, R.id.orgp_btn_follow, "field 'mFollow'", Button.class);
        target.mFollowLay = Utils.findRequiredViewAsType(source, R.id.orgp_lay_follow, "field 'mFollowLay'", RelativeLayout.class);
        target.mFollowIcon = Utils.findRequiredViewAsType(source, R.id.orgp_img_follow, "field 'mFollowIcon'", ImageView.class);
        // The about section is bound as a CardView, while the upcoming and past sections are
        // LinearLayouts.
        target.layAbout = Utils.findRequiredViewAsType(source, R.id.orgp_lay_about, "field 'layAbout'", CardView.class);
        target.layUpcoming = Utils.findRequiredViewAsType(source, R.id.orgp_lay_upcoming, "field 'layUpcoming'", LinearLayout.class);
        target.layPast = Utils.findRequiredViewAsType(source, R.id.orgp_lay_past, "field 'layPast'", LinearLayout.class);
        target.about_cap = Utils.findRequiredViewAsType(source, R.id.orgp_txt_tag_about, "field 'about_cap'", TextView.class);
        target.past_cap = Utils.findRequiredViewAsType(source, R.id.orgp_txt_tag_past, "field 'past_cap'", TextView.class);
        target.upcoming_cap = Utils.findRequiredViewAsType(source, R.id.orgp_txt_tag_upcoming, "field 'upcoming_cap'", TextView.class);
        // The two "more" controls for the upcoming and past sections are both Buttons.
        target.up_more = Utils.findRequiredViewAsType(source, R.id.orgp_lay_up_txt_more, "field 'up_more'", Button.class);
        target.pa_more = Utils.findRequiredViewAsType(source, R.id.orgp_lay_ps_txt_more, "field 'pa_more'", Button.class);
        // The progress indicator must be an AEProgressbar, not a platform ProgressBar.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.orgp_pb, "field 'mProgressBar'", AEProgressbar.class);
        target.mFollowCount = Utils.findRequiredViewAsType(source, R.id.orgp_tv_follow_count, "field 'mFollowCount'", TextView.class);
        target.mEventCount = Utils.findRequiredViewAsType(source, R.id.orgp_tv_events_count, "field 'mEventCount'", TextView.class);
        // mFollowUserBtn is bound to a RelativeLayout, not a Button, under the follow-count layout
        // id.
        target.mFollowUserBtn = Utils.findRequiredViewAsType(source, R.id.orgp_lay_followcount, "field 'mFollowUserBtn'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        OrganizerProfile target = this.target;
        // A second unbind throws, because the first one clears target before touching any field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field means the activity no longer holds references to these views after
        // unbinding.
        target.mThumb = null;
        target.mCover = null;
        target.mTitle = null;
        target.mAbout = null;
        target.mFollow = null;
        target.mFollowLay = null;
        target.mFollowIcon = null;
        target.layAbout = null;
        target.layUpcoming = null;
        target.layPast = null;
        target.about_cap = null;
        target.past_cap = null;
        target.upcoming_cap = null;
        target.up_more = null;
        target.pa_more = null;
        target.mProgressBar = null;
        target.mFollowCount = null;
        target.mEventCount = null;
        target.mFollowUserBtn = null;
    }
}
