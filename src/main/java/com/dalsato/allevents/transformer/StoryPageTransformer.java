package com.dalsato.allevents.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the story pages like the faces of a cube: the page leaving rotates away about its outer
 * edge while the next one rotates in about the edge they share.
 */
public class StoryPageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 90f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setRotationY(0f);
            return;
        }
        // A page left of centre turns about its right edge, one right of centre about its left.
        page.setPivotX(position < 0 ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(MAX_ROTATION * position);
    }
}
