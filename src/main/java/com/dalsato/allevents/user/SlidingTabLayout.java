/*
 * Horizontal scrolling row of tabs kept in step with a ViewPager. setViewPager builds one tab per
 * adapter page inside a SlidingTabStrip child and installs an internal page-change listener. Pager
 * swipes then move the strip's indicator and scroll the row, while tab clicks select the matching
 * page. Icon resources must be set before setViewPager because tabs are built only there. An
 * outside page listener has to go through setOnPageChangeListener, because the internal listener
 * takes the pager's listener slot and forwards each callback.
 */
package com.dalsato.allevents.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
	/**
	 * Left margin in dp kept between the row's edge and the selected tab while scrolling; the
	 * constructor converts it to pixels.
	 */
	private static final int TITLE_OFFSET_DIPS = 24;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int[] imageResIds;
	private int scrollOffset;
	/**
	 * While tabLayoutRes is 0, populateTabStrip builds the default TextView tab instead of
	 * inflating a layout, and the title and icon ids go unused.
	 */
	private int tabLayoutRes;
	private int tabTitleId;
	private int tabIconId;
	private ViewPager viewPager;
	private final SlidingTabStrip tabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setHorizontalScrollBarEnabled(false);
		this.setFillViewport(true);
		// At density 2.0 this gives 48 pixels; the cast drops any fractional part.
		this.scrollOffset = (int) (TITLE_OFFSET_DIPS * this.getResources().getDisplayMetrics().density);
		this.tabStrip = new SlidingTabStrip(context);
		this.addView(this.tabStrip, -1, -2);
	}

	public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
		this.tabStrip.setTabColorizer(tabColorizer);
	}

	public void setSelectedIndicatorColors(int... colors) {
		this.tabStrip.setIndicatorColors(colors);
	}

	public void setDividerColors(int... colors) {
		this.tabStrip.setDividerColors(colors);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Removes the tabs built for any earlier pager. With null the row stays empty and
		// onAttachedToWindow skips scrolling.
		this.tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new SlidingTabLayout.InternalPageChangeListener());
			this.populateTabStrip();
		}

	}

	public void setImagesIds(int... imagesids) {
		this.imageResIds = imagesids;
	}

	@SuppressLint("NewApi")
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(17);
		textView.setTextSize(2, 12.0F);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular.otf"));
		TypedValue outValue = new TypedValue();
		this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);
		if (Build.VERSION.SDK_INT >= 14) {
			textView.setAllCaps(true);
		}

		int padding = (int) (16.0F * this.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	private void populateTabStrip() {
		// Index i selects both the adapter page and the entry in imageResIds, so icons must be
		// listed in page order. Titles pass through Html.fromHtml, so they may carry simple
		// markup. One click listener instance serves every tab.
		PagerAdapter adapter = this.viewPager.getAdapter();
		SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener();

		for (int i = 0; i < adapter.getCount(); ++i) {
			View tabView = null;
			TextView tabTitleView = null;
			ImageView tabIconView = null;
			if (this.tabLayoutRes != 0) {
				tabView = LayoutInflater.from(this.getContext()).inflate(this.tabLayoutRes, this.tabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(this.tabTitleId);
				tabIconView = (ImageView) tabView.findViewById(this.tabIconId);
			}

			if (tabView == null) {
				tabView = this.createDefaultTabView(this.getContext());
			}

			// When the title id is not found in an inflated layout, the tab itself serves as the
			// title only if it is a TextView.
			if (tabTitleView == null && tabView instanceof TextView) {
				tabTitleView = (TextView) tabView;
			}

			if (tabIconView != null && this.imageResIds.length > 0) {
				tabIconView.setBackgroundResource(this.imageResIds[i]);
			}

			tabTitleView.setText(Html.fromHtml(adapter.getPageTitle(i).toString()));
			tabView.setOnClickListener(tabClickListener);
			this.tabStrip.addView(tabView);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Brings the current page's tab into view each time the row is attached, with no in-page
		// offset.
		if (this.viewPager != null) {
			this.scrollToTab(this.viewPager.getCurrentItem(), 0);
		}

	}

	/**
	 * Scrolls so the tab's left edge, plus positionOffset, sits scrollOffset from the row's left.
	 * For example, a tab at left 300 with offset 0 and scrollOffset 48 scrolls to 252.
	 * Out-of-range indexes are ignored.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		int tabStripChildCount = this.tabStrip.getChildCount();
		if (tabStripChildCount != 0 && tabIndex >= 0 && tabIndex < tabStripChildCount) {
			View selectedChild = this.tabStrip.getChildAt(tabIndex);
			if (selectedChild != null) {
				int targetScrollX = selectedChild.getLeft() + positionOffset;
				// The first tab at rest scrolls to 0 rather than to minus scrollOffset; every
				// other position keeps scrollOffset of room on its left.
				if (tabIndex > 0 || positionOffset > 0) {
					targetScrollX -= this.scrollOffset;
				}

				this.scrollTo(targetScrollX, 0);
			}

		}
	}

	private class TabClickListener implements View.OnClickListener {
		/**
		 * Finds the clicked view's index among the strip children by identity and selects that
		 * page; a view not found in the strip changes nothing.
		 */
		@Override
		public void onClick(View v) {
			for (int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
				if (v == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
					SlidingTabLayout.this.viewPager.setCurrentItem(i);
					return;
				}
			}

		}
	}

	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last scroll state reported by the pager; it is 0 until the first state callback.
		 */
		private int pageScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = SlidingTabLayout.this.tabStrip.getChildCount();
			if (tabStripChildCount != 0 && position >= 0 && position < tabStripChildCount) {
				SlidingTabLayout.this.tabStrip.onPageScrolled(position, positionOffset);
				View selectedTitle = SlidingTabLayout.this.tabStrip.getChildAt(position);
				// Adds the part of the current tab already swiped past. A 200-pixel tab at offset
				// 0.25 gives 50, so the row glides between tabs instead of jumping.
				int extraOffset = selectedTitle != null ? (int) ((float) selectedTitle.getWidth() * positionOffset) : 0;
				SlidingTabLayout.this.scrollToTab(position, extraOffset);
				if (SlidingTabLayout.this.pageChangeListener != null) {
					SlidingTabLayout.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}

			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			this.pageScrollState = state;
			if (SlidingTabLayout.this.pageChangeListener != null) {
				SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
			}

		}

		@Override
		public void onPageSelected(int position) {
			// Only when the stored state is 0 does selection move the indicator and the row
			// directly; in other states onPageScrolled keeps them in step.
			if (this.pageScrollState == 0) {
				SlidingTabLayout.this.tabStrip.onPageScrolled(position, 0.0F);
				SlidingTabLayout.this.scrollToTab(position, 0);
			}

			if (SlidingTabLayout.this.pageChangeListener != null) {
				SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
			}

		}
	}

	/**
	 * Supplies the indicator and divider colours for each position to the strip, through
	 * setCustomTabColorizer.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}
}
