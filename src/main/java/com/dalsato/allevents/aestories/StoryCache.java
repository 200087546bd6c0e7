package com.dalsato.allevents.aestories;

import java.io.Serializable;

/**
 * The raw JSON array of the stories a feed has fetched, handed to MediaPhotosActivity (extra
 * "storyData") so that it can rebuild the stories without loading them again.
 */
public class StoryCache implements Serializable {
    private String data;

    public StoryCache() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
