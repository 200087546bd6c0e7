package com.dalsato.allevents.model;

/**
 * A story tile of a profile: its first media's URL and how many media it holds. Type 2 is the
 * loading row at the end of the list.
 */
public class ProfileStory {
    private String mediaUrl;
    private int mediaCount, type;

    public ProfileStory(String mediaUrl, int mediaCount, int type) {
        this.mediaUrl = mediaUrl;
        this.mediaCount = mediaCount;
        this.type = type;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public int getType() {
        return type;
    }
}
