package com.dalsato.allevents.chat;

import org.json.JSONObject;

/**
 * Someone a new chat can be opened with, from an entry of the chat users reply: a user, a group
 * or an organizer (chat type).
 */
public class ChatUser {
    private String userId, name, chatType, imageUrl, avatarUrl;

    /**
     * With withAvatar the entry's avatar is kept as the avatar URL; the image URL is the entry's
     * thumb_url, null when it has none.
     */
    public ChatUser(JSONObject json, boolean withAvatar) {
        this.userId = json.optString("user_id");
        this.name = json.optString("name");
        this.chatType = json.optString("type", null);
        if (!json.isNull("thumb_url")) {
            this.imageUrl = json.optString("thumb_url");
        }
        if (withAvatar && !json.isNull("avatar")) {
            this.avatarUrl = json.optString("avatar");
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getChatType() {
        return chatType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
