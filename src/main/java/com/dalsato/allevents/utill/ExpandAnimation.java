package com.dalsato.allevents.utill;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view of a LinearLayout open or shut by animating its bottom margin. A view with a
 * negative bottom margin opens to a margin of 0; one at 0 shuts to minus its height. A view that
 * was shown when the animation was made ends GONE.
 */
public class ExpandAnimation extends Animation {

    private final View animatedView;
    private final LinearLayout.LayoutParams viewLayoutParams;
    private final int marginStart;
    private final int marginEnd;
    private final boolean isVisibleAfter;
    private boolean wasEndedAlready = false;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        animatedView = view;
        viewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // A view shown now is the one being shut.
        isVisibleAfter = (view.getVisibility() == View.VISIBLE);
        marginStart = viewLayoutParams.bottomMargin;
        marginEnd = (marginStart == 0 ? (0 - view.getHeight()) : 0);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            viewLayoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            animatedView.requestLayout();
        } else if (!wasEndedAlready) {
            viewLayoutParams.bottomMargin = marginEnd;
            animatedView.requestLayout();
            if (isVisibleAfter) {
                animatedView.setVisibility(View.GONE);
            }
            wasEndedAlready = true;
        }
    }
}
