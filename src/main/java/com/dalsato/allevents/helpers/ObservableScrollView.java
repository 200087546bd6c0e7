/*
 * onInterceptTouchEvent marks the start of a touch. onScrollChanged forwards each new offset and
 * records the direction, and onTouchEvent reports the end of the touch with that direction and
 * then resets it. The firstScroll and dragging flags carry the touch state between these calls.
 * With no callbacks set, none of this tracking runs.
 */
package com.dalsato.allevents.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and its touches to a callbacks object, for
 * screens that fade or move a header as the page scrolls.
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewCallbacks callbacks;
    private int prevScrollY;
    /**
     * Holds the direction of the latest scroll within the current touch and goes back to STOP
     * after each up or cancel.
     */
    private ScrollState scrollState = ScrollState.STOP;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
            if (firstScroll) {
                firstScroll = false;
            }
            // A rising offset means the content moved further down the page: going from
            // prevScrollY 100 to t 140 gives UP, and an unchanged offset keeps the previous state.
            if (prevScrollY < t) {
                scrollState = ScrollState.UP;
            } else if (t < prevScrollY) {
                scrollState = ScrollState.DOWN;
            }
            prevScrollY = t;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The intercept step always sees ACTION_DOWN, even when a child view goes on to take the
        // touch and onTouchEvent here never gets the down.
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new drag starts: the next scroll is its first.
            firstScroll = dragging = true;
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    firstScroll = dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    scrollState = ScrollState.STOP;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
