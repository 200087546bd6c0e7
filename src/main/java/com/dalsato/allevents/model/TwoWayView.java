package com.dalsato.allevents.model;

import android.content.Context;
import android.util.AttributeSet;

import com.dalsato.allevents.utill.HorizontalListView;

/**
 * The horizontal row of cards on the explore page (events, organizers, people): a
 * HorizontalListView under the name the explore layouts use.
 */
public class TwoWayView extends HorizontalListView {

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
