package com.dalsato.allevents.helper;

/**
 * Told by a story page when the user moves past its last media, so the host can go on to the
 * next story.
 */
public interface DeleteListener {
    void onLastStory();
}
