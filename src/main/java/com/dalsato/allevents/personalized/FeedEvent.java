/*
 * Plain holder for a feed event whose fields are all strings. Each field is filled through its own
 * setter, and nothing here parses or checks a value. Being Serializable with only String fields,
 * an instance can be written and read whole by Java serialization.
 */
package com.dalsato.allevents.personalized;

import java.io.Serializable;

/**
 * An event of the personalized feed, with the venue parts, ranking values and the index of the
 * group (feed block) it belongs to. Times are Unix seconds as text.
 */
public class FeedEvent implements Serializable {
    private String eventId, eventName, thumbUrl, thumbUrlLarge, startTime, startTimeDisplay;
    private String endTime, endTimeDisplay, location, street, city, state;
    private String country, latitude, longitude, fullAddress, label, featured;
    /**
     * Ranking values are strings, so sorting them as text would put "10" before "9"; parse them
     * before comparing.
     */
    private String eventUrl, shareUrl, score, time, distance, rank;
    /**
     * Events with the same groupId belong to the same feed block.
     */
    private String venue, bannerUrl, timezone, category, groupId;

    /**
     * Every field is null until its setter runs.
     */
    public FeedEvent() {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumbUrlLarge(String thumbUrlLarge) {
        this.thumbUrlLarge = thumbUrlLarge;
    }

    /**
     * Unix seconds as text. The readable form is kept apart in startTimeDisplay, so changing one
     * does not change the other.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeDisplay(String startTimeDisplay) {
        this.startTimeDisplay = startTimeDisplay;
    }

    /**
     * Unix seconds as text, like the start time, with its readable form in endTimeDisplay.
     */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeDisplay(String endTimeDisplay) {
        this.endTimeDisplay = endTimeDisplay;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Kept as text, like the longitude. Parse both before using them as a position.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getVenue() {
        return venue;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCategory() {
        return category;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Set by the caller to the block's index as text; nothing here checks that it is a number.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
