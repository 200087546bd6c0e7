/*
 * Holds the event fields of a notification as strings, set one by one through setters by whoever
 * reads the notification's data; it does no parsing of its own. Nothing is checked or converted,
 * so each field is null until its setter runs, and a value set twice keeps the last one.
 */
package com.dalsato.allevents.notification;

/**
 * The event a notification is about, as its "data" object carries it.
 */
public class NotificationEvent {
    /**
     * All fields are text, so ids, times and flags such as featured stay as strings and are never
     * compared as numbers or booleans here.
     */
    private String eventId, eventName, description, affiliateId, bannerUrl, buyTicket, categories, endTime, eventUrl,
            featured, hashtag, html, label, location, createdTime, profileUrl, organizerUrl, userName, organizerName,
            object, originUrl, shareUrl, startTimeDisplay, tags, thumbUrl, videoUrl, endpoint;

    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public void setDescription(String description) { this.description = description; }
    public String getAffiliateId() { return affiliateId; }
    public void setAffiliateId(String affiliateId) { this.affiliateId = affiliateId; }
    public String getBannerUrl() { return bannerUrl; }
    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
    public String getBuyTicket() { return buyTicket; }
    public void setBuyTicket(String buyTicket) { this.buyTicket = buyTicket; }
    public String getCategories() { return categories; }
    public void setCategories(String categories) { this.categories = categories; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public void setEventUrl(String eventUrl) { this.eventUrl = eventUrl; }
    public void setFeatured(String featured) { this.featured = featured; }
    public String getHashtag() { return hashtag; }
    public void setHashtag(String hashtag) { this.hashtag = hashtag; }
    public String getHtml() { return html; }
    public void setHtml(String html) { this.html = html; }
    public void setLabel(String label) { this.label = label; }
    public void setLocation(String location) { this.location = location; }
    public String getCreatedTime() { return createdTime; }
    public void setCreatedTime(String createdTime) { this.createdTime = createdTime; }
    public void setProfileUrl(String profileUrl) { this.profileUrl = profileUrl; }
    public void setOrganizerUrl(String organizerUrl) { this.organizerUrl = organizerUrl; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getOrganizerName() { return organizerName; }
    public void setOrganizerName(String organizerName) { this.organizerName = organizerName; }
    public String getObject() { return object; }
    public void setObject(String object) { this.object = object; }
    public String getOriginUrl() { return originUrl; }
    public void setOriginUrl(String originUrl) { this.originUrl = originUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public void setStartTimeDisplay(String startTimeDisplay) { this.startTimeDisplay = startTimeDisplay; }
    public void setTags(String tags) { this.tags = tags; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getEndpoint() { return endpoint; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
}
