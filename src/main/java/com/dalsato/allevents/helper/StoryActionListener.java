package com.dalsato.allevents.helper;

/**
 * Told when the action of a story list or page is tapped: the feed's "reset" header, or a story
 * page's action icon.
 */
public interface StoryActionListener {
    void onResetClick();
}
