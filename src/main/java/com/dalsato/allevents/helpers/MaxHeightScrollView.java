/*
 * Caps the height of a scroll container. The cap is read in pixels from the view's styled
 * attribute when it is inflated from XML, and every measure pass uses it as an upper bound.
 */
package com.dalsato.allevents.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dalsato.allevents.R;

public class MaxHeightScrollView extends ScrollView
{
    private int maxHeight;
    /**
     * Fallback in pixels, used when the attribute is absent. If attrs is null or the view is in
     * edit mode, maxHeight instead stays 0.
     */
    private final int defaultMaxHeight = 75;

    public MaxHeightScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (!isInEditMode())
        {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            maxHeight = ta.getDimensionPixelSize(0, defaultMaxHeight);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Replaces the parent's height spec outright, so the view is measured at most maxHeight
        // tall whatever room the parent offers.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
