package com.dalsato.allevents.helper;

/**
 * The same callback as StoryUploadListener under the name AlarmReceiver uses for StoryUploader:
 * onProgress, then onUploadResult.
 */
public interface UploadCallback extends StoryUploadListener {
}
