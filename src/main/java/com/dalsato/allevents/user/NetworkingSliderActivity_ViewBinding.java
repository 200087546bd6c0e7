/*
 * Looks up each view the activity needs inside a source view and stores it in the matching
 * activity field, then clears those fields again on unbind. findRequiredViewAsType fails with the
 * quoted field description when an id is missing or has another view type, so a layout mismatch
 * shows up at binding time.
 */
package com.dalsato.allevents.user;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AEProgressbar;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class NetworkingSliderActivity_ViewBinding implements Unbinder {
    private NetworkingSliderActivity target;

    public NetworkingSliderActivity_ViewBinding(NetworkingSliderActivity target, View source) {
        this.target = target;

        target.currentItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'currentItemName'", TextView.class);
        target.currentLocation = Utils.findRequiredViewAsType(source, R.id.item_location, "field 'currentLocation'", TextView.class);
        target.linear_slider = Utils.findRequiredViewAsType(source, R.id.linear_network_slider, "field 'linear_slider'", LinearLayout.class);
        target.fabFollow = Utils.findRequiredViewAsType(source, R.id.item_btn_follow, "field 'fabFollow'", FloatingActionButton.class);
        target.pBar = Utils.findRequiredViewAsType(source, R.id.custom_pd, "field 'pBar'", AEProgressbar.class);
        target.txt_no_internet = Utils.findRequiredViewAsType(source, R.id.ae_networking_no_inernet, "field 'txt_no_internet'", TextView.class);
        target.itemPicker = Utils.findRequiredViewAsType(source, R.id.item_picker, "field 'itemPicker'", DiscreteScrollView.class);
        target.mEventList = Utils.findRequiredViewAsType(source, R.id.network_events_listview, "field 'mEventList'", ListView.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'layout'", SlidingUpPanelLayout.class);
        target.img_network_expand = Utils.findRequiredViewAsType(source, R.id.img_network_expand, "field 'img_network_expand'", ImageView.class);
        target.shimmerFrameLayout = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container_network, "field 'shimmerFrameLayout'", ShimmerFrameLayout.class);
    }

    @Override
    public void unbind() {
        NetworkingSliderActivity target = this.target;
        // A second unbind throws, because the first one clears target; nulling the fields drops
        // the activity's references to its views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.currentItemName = null;
        target.currentLocation = null;
        target.linear_slider = null;
        target.fabFollow = null;
        target.pBar = null;
        target.txt_no_internet = null;
        target.itemPicker = null;
        target.mEventList = null;
        target.layout = null;
        target.img_network_expand = null;
        target.shimmerFrameLayout = null;
    }
}
