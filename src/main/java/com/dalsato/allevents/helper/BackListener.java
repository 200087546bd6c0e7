package com.dalsato.allevents.helper;

/**
 * Told by a story page when the user moves back before its first media, so the host can go back
 * to the previous story.
 */
public interface BackListener {
    void onFirstStory();
}
