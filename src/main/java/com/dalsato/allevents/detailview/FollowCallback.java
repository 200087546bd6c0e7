package com.dalsato.allevents.detailview;

/**
 * Hears how a FollowTask went: onResult with whether it did what was asked, then onComplete if it
 * did.
 */
public interface FollowCallback {
    void onResult(boolean result);

    void onComplete();
}
