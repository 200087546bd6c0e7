package com.dalsato.allevents.helper;

/**
 * Told when the media at position has been shown, so it can be marked as viewed.
 */
public interface StoryViewedListener {
    void markViewed(int position);
}
