package com.dalsato.allevents.aestories;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user who viewed a story photo, from an entry of the viewers reply. Serializable: the list
 * travels as the "viewrList" extra.
 */
public class Viewer implements Serializable {
    private String userId, name, userThumb;

    public Viewer(JSONObject json) {
        this.userId = json.optString("user_id");
        this.name = (json.optString("first_name") + " " + json.optString("last_name")).trim();
        if (!json.optString("avatar").isEmpty()) {
            this.userThumb = json.optString("avatar");
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUserThumb() {
        return userThumb;
    }
}
