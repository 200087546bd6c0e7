/*
 * Holds one notification's fields as strings, plus the event it refers to. Every value is set by a
 * caller, and nothing is parsed or checked here.
 */
package com.dalsato.allevents.notification;

/**
 * One row of the notification list.
 */
public class NotificationItem {
    /**
     * Flags such as hasSeen and isJoin, and the times, are kept as text, so "0" and "1" are
     * strings here, not numbers or booleans.
     */
    private String id, userId, hasSeen, scheduledOn, unixTime, type, title, mainTitle, subTitle, isJoin, avatar,
            thumbUrl, userName;
    /**
     * Null until setEvent runs, so code reading getEvent must allow for a row without an event.
     */
    private NotificationEvent event;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getHasSeen() { return hasSeen; }
    public void setHasSeen(String hasSeen) { this.hasSeen = hasSeen; }
    public void setScheduledOn(String scheduledOn) { this.scheduledOn = scheduledOn; }
    public String getUnixTime() { return unixTime; }
    public void setUnixTime(String unixTime) { this.unixTime = unixTime; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMainTitle() { return mainTitle; }
    public void setMainTitle(String mainTitle) { this.mainTitle = mainTitle; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public void setIsJoin(String isJoin) { this.isJoin = isJoin; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public NotificationEvent getEvent() { return event; }
    public void setEvent(NotificationEvent event) { this.event = event; }
}
