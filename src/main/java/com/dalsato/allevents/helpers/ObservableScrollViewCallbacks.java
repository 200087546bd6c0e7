package com.dalsato.allevents.helpers;

/**
 * What an ObservableScrollView reports: each scroll position, and the start and end of a touch.
 */
public interface ObservableScrollViewCallbacks {
    /**
     * @param firstScroll true for the first scroll of a drag
     * @param dragging    true while a finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
