/*
 * Text field that draws its text in the bundled regular font asset.
 */
package com.dalsato.allevents.utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditTextRegular extends EditText {

	public CustomEditTextRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loading is skipped in the layout editor so previews render without the asset.
		if (!isInEditMode()) {
            applyRegularTypeface();
        }
	}
	
	public void applyRegularTypeface() {
		// Creates a new Typeface from assets each time a field is built.
		Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/ProximaNova-Regular.otf");
		this.setTypeface(tf);
	}


}
