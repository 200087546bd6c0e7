/*
 * Parses a chat list entry whose JSON nests a room object and a message object, with an account
 * object inside the message, and copies their keys into flat string fields. The JSON constructor
 * looks up the nested object again for every key. It stops at the first JSONException, so fields
 * after a malformed part stay null. The Parcel constructor and writeToParcel carry every field,
 * flags included, in one fixed order, and CREATOR connects them for Android.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room entry that combines the room's own details with its latest message and that message's
 * sender account. The mine, same-sender-as-previous and sending flags are never read from JSON.
 * They start false and change only through their setters or a parcel.
 */
public class Room implements Parcelable {
    /**
     * id, name, avatar, unread count, chat type and chat partner all come from the room object.
     */
    private String id;
    private String name;
    private String avatar;
    /**
     * Holds the unread count as the text optString returns; nothing here converts it to a number.
     */
    private String unreadMessages;
    /**
     * Set from the latest message's created_on, not from the room object.
     */
    private String createdOn;
    private String message;
    private String chatType;
    private String messageId;
    private String messageText;
    private String messageType;
    /**
     * Sender of the latest message, copied from message.account.
     */
    private String accountType, accountName, accountAvatar, accountId;
    private boolean isMine = false, isSameSenderAsPrevious = false, isSending = false;
    private String chatWith;

    public Room() {
    }

    /**
     * Each key is copied only when it is present and not JSON null, so an absent key leaves its
     * field null. getJSONObject throws when room or message.account is present but is not an
     * object. The catch then skips every key that follows, and the fields already set remain.
     */
    public Room(JSONObject jsonObject) {
        try {
            // An absent or JSON-null room leaves all room fields null, but the message part still
            // parses.
            if (!jsonObject.isNull("room")) {

//                id, name, avatar, chat_type, unread_messages
                if (!jsonObject.getJSONObject("room").isNull("id")) {
                    // optString returns the value's text, so a numeric id such as 42 is stored as
                    // "42".
                    setId(jsonObject.getJSONObject("room").optString("id"));
                }
                if (!jsonObject.getJSONObject("room").isNull("name")) {
                    setName(jsonObject.getJSONObject("room").optString("name"));
                }
                if (!jsonObject.getJSONObject("room").isNull("avatar")) {
                    // An empty avatar string is skipped, so avatar stays null in that case rather
                    // than empty.
                    if (!jsonObject.getJSONObject("room").optString("avatar").isEmpty())
                        setAvatar(jsonObject.getJSONObject("room").optString("avatar"));
                }
                if (!jsonObject.getJSONObject("room").isNull("unread_messages")) {
                    setUnreadMessages(jsonObject.getJSONObject("room").optString("unread_messages"));
                }
                if (!jsonObject.getJSONObject("room").isNull("chat_type")) {
                    setChatType(jsonObject.getJSONObject("room").optString("chat_type"));
                }
                if (!jsonObject.getJSONObject("room").isNull("chat_with")) {
                    setChatWith(jsonObject.getJSONObject("room").optString("chat_with"));
                }
            }
            // message is read only when it is a JSON object. A string, an array or any other value
            // there leaves every message and account field null, and no exception is raised.
            if (!jsonObject.isNull("message") && jsonObject.opt("message") instanceof JSONObject) {
                //id,message,type,created_on,account
                if (!jsonObject.getJSONObject("message").isNull("id")) {
                    setMessageId(jsonObject.getJSONObject("message").optString("id"));
                }
                if (!jsonObject.getJSONObject("message").isNull("message")) {
                    setMessageText(jsonObject.getJSONObject("message").optString("message"));
                }
                if (!jsonObject.getJSONObject("message").isNull("type")) {
                    setMessageType(jsonObject.getJSONObject("message").optString("type"));
                }
                if (!jsonObject.getJSONObject("message").isNull("created_on")) {
                    setCreatedOn(jsonObject.getJSONObject("message").optString("created_on"));
                }
                // Without an account object the sender fields stay null, while the message fields
                // read above are kept.
                if (!jsonObject.getJSONObject("message").isNull("account")) {
                    // account must be a JSON object here; any other non-null value makes
                    // getJSONObject throw and ends parsing.
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("type")) {
                        setAccountType(jsonObject.getJSONObject("message").getJSONObject("account").optString("type"));
                    }
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("name")) {
                        setAccountName(jsonObject.getJSONObject("message").getJSONObject("account").optString("name"));
                    }
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("avatar")) {
                        // As with the room avatar, an empty account avatar leaves the field null.
                        if (!jsonObject.getJSONObject("message").getJSONObject("account").optString("avatar").isEmpty())
                            setAccountAvatar(jsonObject.getJSONObject("message").getJSONObject("account").optString("avatar"));
                    }
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("id")) {
                        setAccountId(jsonObject.getJSONObject("message").getJSONObject("account").optString("id"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must mirror writeToParcel exactly: fifteen strings in the same order, then the mine,
     * same-sender-as-previous and sending bytes. Inserting a field on one side only shifts every
     * value after it.
     */
    private Room(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.unreadMessages = in.readString();
        this.createdOn = in.readString();
        this.messageText = in.readString();
        this.chatType = in.readString();
        this.messageId = in.readString();
        this.message = in.readString();
        this.messageType = in.readString();
        this.accountType = in.readString();
        this.accountName = in.readString();
        this.accountAvatar = in.readString();
        this.accountId = in.readString();
        this.chatWith = in.readString();
        this.isMine = in.readByte() != 0;
        this.isSameSenderAsPrevious = in.readByte() != 0;
        this.isSending = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild a Room, or an array of them, from a parcel through the private
     * constructor.
     */
    public static final Creator<Room> CREATOR = new Creator<Room>() {

        @Override
        public Room createFromParcel(Parcel parcel) {
            return new Room(parcel);
        }


        @Override
        public Room[] newArray(int i) {
            return new Room[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(avatar);
        parcel.writeString(unreadMessages);
        parcel.writeString(createdOn);
        parcel.writeString(messageText);
        parcel.writeString(chatType);
        parcel.writeString(messageId);
        parcel.writeString(message);
        parcel.writeString(messageType);
        parcel.writeString(accountType);
        parcel.writeString(accountName);
        parcel.writeString(accountAvatar);
        parcel.writeString(accountId);
        parcel.writeString(chatWith);
        // Each flag becomes a byte of 1 or 0, and the reader treats any non-zero byte as true.
        parcel.writeByte(isMine ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSameSenderAsPrevious ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSending ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(String unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    /**
     * Returns the message field, which the JSON constructor fills from message.message through
     * setMessageText.
     */
    public String getMessageText() {
        return message;
    }

    /**
     * Writes the same message field that getMessageText returns.
     */
    public void setMessageText(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountAvatar() {
        return accountAvatar;
    }

    public void setAccountAvatar(String accountAvatar) {
        this.accountAvatar = accountAvatar;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isSameSenderAsPrevious() {
        return isSameSenderAsPrevious;
    }

    public void setSameSenderAsPrevious(boolean sameSenderAsPrevious) {
        isSameSenderAsPrevious = sameSenderAsPrevious;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public String getChatWith() {
        return chatWith;
    }

    public void setChatWith(String chatWith) {
        this.chatWith = chatWith;
    }
}
