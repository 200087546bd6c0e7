package com.dalsato.allevents.model;

import org.json.JSONObject;

/**
 * The signed-in user's profile, from the profile reply (or its cached copy).
 */
public class UserProfile2 {
    private String userId, name, imageUrl;

    public UserProfile2() {
    }

    /**
     * The name is "first last"; a missing key leaves its field null.
     */
    public UserProfile2(JSONObject json) {
        if (!json.isNull("user_id")) {
            this.userId = json.optString("user_id");
        }
        if (!json.isNull("first_name")) {
            this.name = (json.optString("first_name") + " " + json.optString("last_name")).trim();
        }
        if (!json.isNull("avatar")) {
            this.imageUrl = json.optString("avatar");
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
