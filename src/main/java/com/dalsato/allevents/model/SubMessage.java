/*
 * Builds a reply from a JSON object, leaving each field null when its key is absent or JSON null.
 * The five strings go into a Parcel and come back out in one fixed order.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A reply to a story comment, read like Message from the same keys.
 */
public class SubMessage implements Parcelable {
    private String messageId, message, userName, avatarUrl, updatedOn;

    public SubMessage(JSONObject src) {
        // isNull is true both for a missing key and for a JSON null, so in either case the field
        // stays null.
        if (!src.isNull("message_id")) {
            this.messageId = src.optString("message_id");
        }
        if (!src.isNull("message")) {
            this.message = src.optString("message");
        }
        if (!src.isNull("updated_on")) {
            this.updatedOn = src.optString("updated_on");
        }
        JSONObject user = src.optJSONObject("user");
        if (user != null) {
            if (!user.isNull("first_name")) {
                // A missing last_name gives "" from optString, and trim then drops the trailing
                // space: "Ann" + " " + "" becomes "Ann".
                this.userName = (user.optString("first_name") + " " + user.optString("last_name")).trim();
            }
            // An empty or missing avatar leaves avatarUrl null rather than "".
            if (!user.optString("avatar").isEmpty()) {
                this.avatarUrl = user.optString("avatar");
            }
        }
    }

    /**
     * Must read in the same order writeToParcel writes: id, text, name, avatar, time.
     */
    protected SubMessage(Parcel in) {
        this.messageId = in.readString();
        this.message = in.readString();
        this.userName = in.readString();
        this.avatarUrl = in.readString();
        this.updatedOn = in.readString();
    }

    public static final Creator<SubMessage> CREATOR = new Creator<SubMessage>() {
        @Override
        public SubMessage createFromParcel(Parcel in) {
            return new SubMessage(in);
        }

        @Override
        public SubMessage[] newArray(int size) {
            return new SubMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(message);
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeString(updatedOn);
    }

    public String getMessage() {
        return message;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }
}
