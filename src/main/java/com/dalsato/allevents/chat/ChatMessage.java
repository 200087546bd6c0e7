package com.dalsato.allevents.chat;

/**
 * One message of a 1:1 chat. Times are "yyyy-MM-dd HH:mm:ss" GMT. The push receiver's names
 * (messageId, senderType, createdTime) set the same fields as the chat screen's.
 */
public class ChatMessage {
    private String id, conversationId, withUserId, sender, message, sentTime, displayTime, hasSeen, visibleTo,
            thumbUrl, status, updatedTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setMessageId(String messageId) { this.id = messageId; }
    public String getConversationId() { return conversationId; }
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }
    public String getWithUserId() { return withUserId; }
    public void setWithUserId(String withUserId) { this.withUserId = withUserId; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public void setSenderType(String senderType) { this.sender = senderType; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSentTime() { return sentTime; }
    public void setSentTime(String sentTime) { this.sentTime = sentTime; }
    public void setCreatedTime(String createdTime) { this.sentTime = createdTime; }
    public void setUpdatedTime(String updatedTime) { this.updatedTime = updatedTime; }
    public String getDisplayTime() { return displayTime; }
    public void setDisplayTime(String displayTime) { this.displayTime = displayTime; }
    public String getHasSeen() { return hasSeen; }
    public void setHasSeen(String hasSeen) { this.hasSeen = hasSeen; }
    public String getVisibleTo() { return visibleTo; }
    public void setVisibleTo(String visibleTo) { this.visibleTo = visibleTo; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public void setStatus(String status) { this.status = status; }
}
