package com.dalsato.allevents.model;

import org.json.JSONObject;

/**
 * A follower of a user, from a "data" entry of the followers reply. The follow status is "1" when
 * the signed-in user follows this one, else "0".
 */
public class UserobjectN {
    private String userId, name, thumb, followStatus;

    public UserobjectN(JSONObject json) {
        this.userId = json.optString("user_id");
        this.name = (json.optString("first_name") + " " + json.optString("last_name")).trim();
        this.thumb = json.optString("avatar");
        this.followStatus = json.optString("is_following", "0");
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }
}
