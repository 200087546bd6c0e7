/*
 * Extends ScrollView to pass every scroll position change to one listener and to signal a second
 * listener once a fling settles. fling raises a flag, and onScrollChanged then watches the
 * following position updates until an end condition holds. It clears the flag at that point, so
 * the end callback fires once per fling.
 */
package com.dalsato.allevents.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监控滑动是否停止的ScrollView，其他功能如ScrollView
 */
public class ResponsiveScrollView extends ScrollView {

	private EndScrollListener endScrollListener;
	private boolean flinging;
	private ScrollChangeListener scrollChangeListener;

	public ResponsiveScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		this.flinging = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.scrollChangeListener != null)
			this.scrollChangeListener.onScrolled(l, t, oldl, oldt);
		if (this.flinging) {
			// A fling counts as ended when a step moves under 2 pixels (t going from 499 to 500
			// ends it), when t reaches the view's measured height, or at the top. Drags never set
			// the flag, so they never reach onEndScroll.
			if (Math.abs(t - oldt) < 2 || t >= getMeasuredHeight() || t == 0) {
				if (this.endScrollListener != null)
					this.endScrollListener.onEndScroll();
				this.flinging = false;
			}
		}
	}

	public EndScrollListener getOnEndScrollListener() {
		return endScrollListener;
	}

	public void setOnEndScrollListener(EndScrollListener listener) {
		this.endScrollListener = listener;
	}

	public void setOnScrollChangeListener(ScrollChangeListener listener) {
		this.scrollChangeListener = listener;
	}

	public static abstract interface EndScrollListener {
		public abstract void onEndScroll();
	}
	
	public interface ScrollChangeListener {
		public abstract void onScrolled(int x, int y, int oldX, int oldY);
	}
}
