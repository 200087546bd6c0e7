package com.dalsato.allevents.aestories;

import com.dalsato.allevents.helper.StoryUploadListener;
import com.dalsato.allevents.model.Story;

/**
 * The story upload AlarmReceiver starts: the same work as StoryPublisher, begun on construction,
 * with progress and the result reported to the listener.
 */
public class StoryUploader extends StoryPublisher {

    public StoryUploader(Story story, StoryUploadListener listener) {
        super(story, listener);
    }
}
