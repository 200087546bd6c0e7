package com.dalsato.allevents.model;

import org.json.JSONObject;

/**
 * A member of a chat room, from a "data" entry of the participants reply. id and type are what a
 * removal sends back as to_account.
 */
public class Participant {
    private String id, name, type, avatarUrl;
    private boolean me;

    public Participant(JSONObject json) {
        this.id = json.optString("user_id");
        this.name = (json.optString("first_name") + " " + json.optString("last_name")).trim();
        this.type = json.optString("type");
        this.avatarUrl = json.optString("avatar");
        this.me = "1".equals(json.optString("is_me"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isMe() {
        return me;
    }
}
