/*
 * A TextView that uses the semibold font from the app assets, except in the layout editor preview,
 * where the font is not applied.
 */
package com.dalsato.allevents.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextviewSemiBold extends TextView {

	public CustomTextviewSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			applyFont();
		}
	}

	public void applyFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/ProximaNova-Semibold.otf"));
	}

}
