package com.dalsato.allevents.helper;

/**
 * Follows a story upload: its progress in percent, then the result with the title and message to
 * show and the id (a link) of the published story, which may be null.
 */
public interface StoryUploadListener {
    void onProgress(int progress);

    void onUploadResult(boolean status, String title, String msg, String id);
}
