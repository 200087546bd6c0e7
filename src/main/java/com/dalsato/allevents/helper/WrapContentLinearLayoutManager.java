package com.dalsato.allevents.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalsato.allevents.utill.AppLog;

/**
 * LinearLayoutManager for lists whose data changes while they lay out (rows appended or cleared
 * from network callbacks). A layout pass that finds the adapter out of step with the rows it
 * holds is logged and skipped instead of crashing the screen; the next pass lays out afresh.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.e("WrapContentLLM", "inconsistent layout pass skipped: " + e);
        }
    }
}
