/*
 * Shows an indeterminate progress indicator by using an animated frame drawable as the view's
 * background and starting it once the view's message queue runs. The animation reference is
 * dropped when the view leaves the window, and the deferred start tolerates that.
 */
package com.dalsato.allevents.utill;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalsato.allevents.R;

public class AEProgressbar extends ImageView {

	/**
	 * Cast from the background set in the constructor; set to null on detach, which the posted
	 * start below guards against.
	 */
	private AnimationDrawable progressAnimation;

	public AEProgressbar(Context context, AttributeSet set) {
		super(context, set);

		setBackgroundResource(R.drawable.ae_progress_indeterminate);
		progressAnimation = (AnimationDrawable) getBackground();
		// Starting is posted rather than done inline, so it runs later on the UI thread instead of
		// during construction.
		post(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressAnimation.start();
				}
				catch(NullPointerException e){
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
	}
	
	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressAnimation = null;
    }
}
