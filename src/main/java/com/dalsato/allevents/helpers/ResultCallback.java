package com.dalsato.allevents.helpers;

/**
 * Hears whether a piece of work (such as loading an image to share) succeeded.
 */
public interface ResultCallback {
    void onResult(boolean success);
}
