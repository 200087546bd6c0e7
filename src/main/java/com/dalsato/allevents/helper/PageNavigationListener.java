package com.dalsato.allevents.helper;

/**
 * Told to move on from the story page shown: a story page advances its media, the story viewer
 * handles the page's back tap.
 */
public interface PageNavigationListener {
    void goNextStory();
}
