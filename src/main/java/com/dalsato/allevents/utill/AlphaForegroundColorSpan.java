/*
 * Foreground colour span whose opacity is set separately from its colour, so text can be faded by
 * changing only the alpha. The colour drawn keeps the span's red, green and blue and swaps in the
 * stored alpha.
 */
package com.dalsato.allevents.utill;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForegroundColorSpan extends ForegroundColorSpan {

	/**
	 * Defaults to 0, so until setAlpha is called the text draws fully transparent.
	 */
	private float alpha;

	public AlphaForegroundColorSpan(int argb) {
		super(argb);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the superclass fields so the colour comes first in the parcel.
		dest.writeFloat(alpha);		
	}


	@Override
	public void updateDrawState(TextPaint textPaint) {
		textPaint.setColor(getAlphaColor());
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	private int getAlphaColor() {
		int foregroundColor = getForegroundColor();
		// Scales alpha to 0–255 by truncation, for example 0.5 gives 127; the original alpha of
		// the colour is discarded.
		return Color.argb((int) (alpha * 255), Color.red(foregroundColor), Color.green(foregroundColor), Color.blue(foregroundColor));
	}
}
