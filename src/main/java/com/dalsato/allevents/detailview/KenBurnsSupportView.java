/*
 * Stacks two full-size image views and animates them as a slideshow. setImages loads up to two
 * addresses and, once the first image is in, starts swapImageRunnable on the view's handler. Each
 * run swaps which view is on top and gives it a new random zoom and pan. activeIndex, shared by
 * setImages and swapImage, stays -1 until the first swap. Pending swaps are removed when new
 * images are set and when the view leaves the window.
 */
package com.dalsato.allevents.detailview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Random;

/**
 * Banner that shows remote images with a slow pan and zoom (the Ken Burns effect), cross-fading
 * from one image to the next every SWAP_MS. Two image views take turns.
 */
public class KenBurnsSupportView extends FrameLayout {

    private static final int SWAP_MS = 10000;
    private static final int FADE_MS = 400;
    private static final float MAX_SCALE = 1.5f;
    private static final float MIN_SCALE = 1.2f;

    private final Random random = new Random();
    private final Handler handler = new Handler();
    private final ImageView[] imageViews = new ImageView[2];
    /**
     * -1 means nothing has been shown yet; swapImage then shows view 0 without a fade.
     */
    private int activeIndex = -1;

    private final Runnable swapImageRunnable = new Runnable() {
        @Override
        public void run() {
            swapImage();
            // Reposts itself every SWAP_MS minus two fades, 10000 - 800 = 9200 ms, until it is
            // removed.
            handler.postDelayed(swapImageRunnable, SWAP_MS - FADE_MS * 2);
        }
    };

    public KenBurnsSupportView(Context context) {
        this(context, null);
    }

    public KenBurnsSupportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KenBurnsSupportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Loads the images, one per image view. The listener hears whether the first one loaded; the
     * animation starts once it has.
     */
    public void setImages(String[] urls, final LoadListener listener) {
        // Stopping the loop and resetting activeIndex makes a new set start again from view 0
        // without a fade.
        handler.removeCallbacks(swapImageRunnable);
        activeIndex = -1;
        for (int i = 0; i < imageViews.length && i < urls.length; i++) {
            Callback callback = null;
            // Only the first image reports back, so the loop starts once it has loaded, whatever
            // happens to the second.
            if (i == 0) {
                callback = new Callback() {
                    @Override
                    public void onSuccess() {
                        listener.onLoaded();
                        handler.post(swapImageRunnable);
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                };
            }
            Picasso.with(getContext()).load(urls[i]).into(imageViews[i], callback);
        }
    }

    private void swapImage() {
        if (activeIndex == -1) {
            activeIndex = 0;
            imageViews[1].setAlpha(0f);
            animate(imageViews[0]);
            return;
        }
        int inactiveIndex = activeIndex;
        // Alternates 0, 1, 0, ... with two views.
        activeIndex = (activeIndex + 1) % imageViews.length;
        ImageView active = imageViews[activeIndex];
        active.setAlpha(0f);
        active.bringToFront();
        animate(active);
        active.animate().alpha(1f).setDuration(FADE_MS);
        // The old view fades out only after the new one has faded in, so the background does not
        // show through the cross-fade.
        imageViews[inactiveIndex].animate().alpha(0f).setDuration(FADE_MS).setStartDelay(FADE_MS);
    }

    /**
     * Zooms between two random scales and pans between two random points that keep the image
     * over the whole view.
     */
    private void animate(View view) {
        float fromScale = pickScale();
        float toScale = pickScale();
        view.setScaleX(fromScale);
        view.setScaleY(fromScale);
        view.setTranslationX(pickTranslation(view.getWidth(), fromScale));
        view.setTranslationY(pickTranslation(view.getHeight(), fromScale));
        // setStartDelay(0) clears the delay left on this view's animator by its earlier fade-out,
        // so the zoom starts at once.
        view.animate().scaleX(toScale).scaleY(toScale)
                .translationX(pickTranslation(view.getWidth(), toScale))
                .translationY(pickTranslation(view.getHeight(), toScale))
                .setStartDelay(0).setDuration(SWAP_MS);
    }

    private float pickScale() {
        // A uniform scale between 1.2 and 1.5, so the image is always larger than the view.
        return MIN_SCALE + random.nextFloat() * (MAX_SCALE - MIN_SCALE);
    }

    // The scaled image overhangs the view by (scale - 1) * size, half on each side.
    private float pickTranslation(int size, float scale) {
        // A random offset within half the overhang either way. A 400 px wide view at scale 1.5 may
        // shift up to 100 px to either side.
        return (size * (scale - 1) / 2) * (random.nextFloat() * 2 - 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the swap loop so the handler no longer runs it once the view is detached.
        handler.removeCallbacks(swapImageRunnable);
        super.onDetachedFromWindow();
    }

    public interface LoadListener {
        void onLoaded();

        void onError();
    }
}
