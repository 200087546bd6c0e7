/*
 * List view that works out a pixel scroll position from measured row heights. measureItems must
 * run after an adapter is set and before getComputedScrollY, which combines the stored row offsets
 * with the current top row.
 */
package com.dalsato.allevents.utill;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class QuickReturnListView extends ListView {

	private int itemCount;
	/**
	 * Start offset of each row from the top of the list; the array is reused when long enough and
	 * only grows.
	 */
	private int[] itemOffsets;
	private int listHeight;
	private boolean measured = false;

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getListHeight() {
		return listHeight;
	}

	/**
	 * Measures every adapter row unconstrained and stores running totals, for example heights 100
	 * and 150 give offsets 0 and 100 and a listHeight of 250.
	 */
	public void measureItems() {
		listHeight = 0;
		itemCount = this.getAdapter().getCount();
		if (itemOffsets == null || itemOffsets.length < itemCount) itemOffsets = new int[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemOffsets[i] = listHeight;
			View view = this.getAdapter().getView(i, null, this);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			listHeight += view.getMeasuredHeight();
		}
		measured = true;
	}

	public boolean isMeasured() {
		return measured;
	}

	public int getComputedScrollY() {
		int pos, nScrollY, nItemY;
		View view = null;
		pos = this.getFirstVisiblePosition();
		view = this.getChildAt(0);
		nItemY = view.getTop();
		// Needs at least one child on screen; with row 1 first visible and its top at -30, this
		// returns 100 - (-30) = 130.
		nScrollY = (itemOffsets[pos]) - nItemY;
		return nScrollY;
	}
}
