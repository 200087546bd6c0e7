package com.dalsato.allevents.model;

import com.dalsato.allevents.aestories.UserTag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo picked for a story: its file path ("button" marks the add-photo tile), whether it is
 * ready for upload, its size and the users tagged on it.
 */
public class MediaItem implements Serializable {
    private String path;
    private boolean uploaded;
    private int width, height;
    private ArrayList<UserTag> tags = new ArrayList<>();

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ArrayList<UserTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<UserTag> tags) {
        this.tags = tags;
    }
}
