/*
 * Draws the strip's decorations over its tab views: onPageScrolled stores the pager's position and
 * offset and requests a redraw, and onDraw uses them to place and colour the indicator. Colours
 * come from the custom colorizer when one is set, else from the default SimpleTabColorizer, whose
 * setters also drop the custom one. Thicknesses are fixed at construction by converting dips to
 * pixels with the screen density.
 */
package com.dalsato.allevents.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a SlidingTabLayout. It draws a thin line along its bottom, a divider
 * between tabs and, under the selected tab, an indicator that slides with the pager. Colours come
 * from the tab colorizer: the app's own, or one made from the colours set on it.
 */
class SlidingTabStrip extends LinearLayout {

	private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
	/**
	 * These alpha values replace the theme colour's own alpha through setColorAlpha.
	 */
	private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
	private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 8;
	private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
	private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
	private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
	/**
	 * A fraction of the strip's height, clamped to 0..1 in onDraw.
	 */
	private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;
	private final int selectedIndicatorThickness;
	private final Paint selectedIndicatorPaint;
	private final Paint dividerPaint;
	private final float dividerHeight;

	private int selectedPosition;
	/**
	 * How far, from 0 to 1, the pager has moved from selectedPosition toward the next page.
	 */
	private float selectionOffset;

	private SlidingTabLayout.TabColorizer customTabColorizer;
	private final SimpleTabColorizer defaultTabColorizer;

	SlidingTabStrip(Context context) {
		super(context);
		// A LinearLayout skips onDraw unless this flag is cleared, so nothing below would be drawn
		// without it.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		// The lines are drawn in the theme's text colour, faded.
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;

		defaultTabColorizer = new SimpleTabColorizer();
		defaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
		defaultTabColorizer.setDividerColors(setColorAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));

		// Casting truncates: 2 dips at density 1.5 gives 3 px, at density 0.75 gives 1 px.
		bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA));

		selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
		selectedIndicatorPaint = new Paint();

		dividerHeight = DEFAULT_DIVIDER_HEIGHT;
		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
	}

	/**
	 * A custom colorizer wins over the default in onDraw until either colour setter clears it.
	 */
	void setTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		this.customTabColorizer = customTabColorizer;
		invalidate();
	}

	void setIndicatorColors(int... colors) {
		// Colours set here replace the app's colorizer.
		customTabColorizer = null;
		defaultTabColorizer.setIndicatorColors(colors);
		invalidate();
	}

	void setDividerColors(int... colors) {
		// Divider colours likewise drop the custom colorizer.
		customTabColorizer = null;
		defaultTabColorizer.setDividerColors(colors);
		invalidate();
	}

	void onPageScrolled(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		// For example, a 48 px tall strip with the 0.5 fraction gets a 24 px divider starting 12
		// px from the top.
		final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
		final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
				? customTabColorizer
				: defaultTabColorizer;

		// The indicator under the selected tab, partway to the next one while swiping.
		if (childCount > 0) {
			// selectedPosition is taken as a child index; only onPageScrolled sets it.
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Only while moving toward an existing next tab; on the last tab the indicator stays
			// put.
			if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					// The offset weights the next colour: at 0.25 the result is one quarter next
					// colour and three quarters current.
					color = blendColors(nextColor, color, selectionOffset);
				}
				View nextTitle = getChildAt(selectedPosition + 1);
				// Each edge moves linearly: with the current tab at 0..100 px, the next at
				// 100..220 px and offset 0.25, the indicator spans 25..130.
				left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
				right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
			}

			selectedIndicatorPaint.setColor(color);
			canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
		}

		// Drawn after the indicator, so the faded border lies over the indicator's bottom pixels
		// across the full width.
		canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

		// Dividers between the tabs, centred vertically.
		int separatorTop = (height - dividerHeightPx) / 2;
		// One divider at the right edge of every tab but the last, coloured by that tab's index.
		for (int i = 0; i < childCount - 1; i++) {
			View child = getChildAt(i);
			dividerPaint.setColor(tabColorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
		}
	}

	private static int setColorAlpha(int color, byte alpha) {
		// Keeps the red, green and blue and replaces only the alpha.
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * color1 at ratio 1, color2 at ratio 0.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRation = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
		// The result is always opaque; the inputs' alpha is dropped.
		return Color.rgb((int) r, (int) g, (int) b);
	}

	/**
	 * Takes the tabs' colours in turn from the colours it was given.
	 */
	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] indicatorColors;
		private int[] dividerColors;

		@Override
		public final int getIndicatorColor(int position) {
			// Positions cycle through the colours: with three colours, tab 4 takes the second; at
			// least one colour must be set.
			return indicatorColors[position % indicatorColors.length];
		}

		@Override
		public final int getDividerColor(int position) {
			return dividerColors[position % dividerColors.length];
		}

		void setIndicatorColors(int... colors) {
			indicatorColors = colors;
		}

		void setDividerColors(int... colors) {
			dividerColors = colors;
		}
	}
}
