/*
 * Button that draws its text in the bundled semibold font asset.
 */
package com.dalsato.allevents.utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonSemiBold extends Button {

	public CustomButtonSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The layout editor skips font loading, so the preview still renders without the asset.
		if (!isInEditMode()) {
            applySemiBoldTypeface();
        }
	}

	public void applySemiBoldTypeface() {
		// Loads the font from assets afresh for each button created.
		Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/ProximaNova-Semibold.otf");
		this.setTypeface(tf);
	}

}
