/*
 * Holds one message from a discussion thread, with its author and its replies. It is filled from a
 * server JSON object or a Parcel and written back to a Parcel. Fields whose keys are missing or
 * JSON null stay null. Replies are parsed as SubMessage objects and kept in a list that starts
 * empty.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Message implements Parcelable {

    private String messageId, message, mediaId;
    private String userId, repliesCount, updatedOn, userName, avatarUrl;
    /**
     * Starts as an empty list, so a message without a "replies" key returns an empty list rather
     * than null.
     */
    private ArrayList<SubMessage> replies = new ArrayList<SubMessage>();

    public Message() {

    }


    /**
     * Android calls createFromParcel to rebuild a Message through the Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @SuppressWarnings({
                "unchecked"
        })
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return (new Message[size]);
        }
    };

    public Message(Parcel source) {
        this.messageId = source.readString();
        this.message = source.readString();
        this.mediaId = source.readString();
        this.userId = source.readString();
        this.repliesCount = source.readString();
        this.updatedOn = source.readString();
        this.userName = source.readString();
        this.avatarUrl = source.readString();
        // Reads the reply list written by writeList, resolving element classes with this class's
        // loader.
        this.replies = source.readArrayList(Message.class.getClassLoader());
    }

    public Message(JSONObject src){

        if(!src.isNull("message_id")){
            this.messageId = src.optString("message_id");
        }

        if(!src.isNull("message")){
            this.message = src.optString("message");
        }

        if(!src.isNull("media_id")){
            this.mediaId = src.optString("media_id");
        }

        if(!src.isNull("user_id")){
            this.userId = src.optString("user_id");
        }

        if(!src.isNull("updated_on")){
            this.updatedOn = src.optString("updated_on");
        }
        if(!src.isNull("counters")){
            // The reply count is taken from the nested counters.replies value.
            this.repliesCount = src.optJSONObject("counters").optString("replies");
        }

        if(!src.isNull("user")){
            if(!src.optJSONObject("user").isNull("first_name")){
                if(!src.optJSONObject("user").isNull("last_name")){
                    // For example, first_name "Jane" and last_name "Doe" give "Jane Doe". With no
                    // last name the first name is used alone, and with no first name userName
                    // stays null.
                    this.userName  = src.optJSONObject("user").optString("first_name")+ " "+src.optJSONObject("user").optString("last_name");
                }else{
                    this.userName  = src.optJSONObject("user").optString("first_name");
                }
            }
            if(!src.optJSONObject("user").isNull("avatar")){
                // An empty avatar string leaves avatarUrl null instead of "".
                if(!src.optJSONObject("user").opt("avatar").toString().isEmpty()) {
                    this.avatarUrl = src.optJSONObject("user").optString("avatar");
                }
            }
        }


        if(!src.isNull("replies")){
            try {
                // The catch ends parsing at the first failure; replies added before it stay in the
                // list.
                for (int i = 0; i <= src.getJSONArray("replies").length(); i++) {
                    replies.add(new SubMessage(
                            ((JSONObject) src.getJSONArray("replies").get(i))));
                }
            } catch (Exception ignored) {
            }

        }



    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; both sides must change together.
        dest.writeString(messageId);
        dest.writeString(message);
        dest.writeString(mediaId);
        dest.writeString(userId);
        dest.writeString(repliesCount);
        dest.writeString(updatedOn);
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeList(replies);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ArrayList<SubMessage> getReplies() {
        return replies;
    }
}
