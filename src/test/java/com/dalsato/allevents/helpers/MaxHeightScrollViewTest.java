/*
 * Measures a MaxHeightScrollView whose maxHeight attribute is 40px, holding one child of a chosen
 * minimum height, under an exact 100 by 500 spec. Content taller than the cap measures at 40, and
 * shorter content keeps its own height.
 */
package com.dalsato.allevents.helpers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightScrollViewTest {

    @Test
    public void tallContentScrollsAtMaxHeightShortContentWraps() {
        // 300 exceeds the 40px cap, so the height is clamped to 40 even though the exact spec
        // offers 500.
        assertEquals(40, measure(300));
        // 25 is under the cap, and the view reports 25 rather than filling the exact 500 spec.
        assertEquals(25, measure(25));
    }

    private int measure(int contentHeight) {
        MaxHeightScrollView v = new MaxHeightScrollView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "40px").build());
        View content = new View(v.getContext());
        // A plain View measures to its minimum height, which makes this value the content height.
        content.setMinimumHeight(contentHeight);
        v.addView(content);
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        return v.getMeasuredHeight();
    }
}
