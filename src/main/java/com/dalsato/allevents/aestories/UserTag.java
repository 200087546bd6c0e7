package com.dalsato.allevents.aestories;

import org.json.JSONObject;

/**
 * A user tagged on a story photo, from a user search result, with the point tapped on the image
 * (in pixels of the shown image, and in percent of its size for the upload).
 */
public class UserTag extends TaggedPerson {
    private String userId, imageUrl, tagXPercent, tagYPercent;
    private int tagX, tagY;

    public UserTag(JSONObject json) {
        this.userId = json.optString("user_id");
        this.name = json.optString("name");
        this.imageUrl = json.optString("avatar");
    }

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTagX() {
        return tagX;
    }

    public void setTagX(int tagX) {
        this.tagX = tagX;
    }

    public int getTagY() {
        return tagY;
    }

    public void setTagY(int tagY) {
        this.tagY = tagY;
    }

    public String getTagXPercent() {
        return tagXPercent;
    }

    public void setTagXPercent(String tagXPercent) {
        this.tagXPercent = tagXPercent;
    }

    public String getTagYPercent() {
        return tagYPercent;
    }

    public void setTagYPercent(String tagYPercent) {
        this.tagYPercent = tagYPercent;
    }
}
