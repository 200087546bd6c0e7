/*
 * Plain Serializable holder of a story about to be published. It is created empty, filled through
 * setters and read back through the matching getters. Every field is a String except the list of
 * MediaItem photos.
 */
package com.dalsato.allevents.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A story being published: its activity, place, caption, photos and the sender's session, handed
 * to the uploader (extra "story").
 */
public class Story implements Serializable {
    private String activityId, activityName, eventId, caption, userEmail, aeToken, status;
    /**
     * Coordinates are kept as text, as in SelectedLocation and StoryActivity; every field starts
     * null until its setter runs.
     */
    private String imagePath, placeName, placeId, latitude, longitude, locationObject;
    /**
     * Null until setMediaItems is called; ArrayList and MediaItem are both Serializable, so the
     * photos and their user tags are written along with the story.
     */
    private ArrayList<MediaItem> mediaItems;

    public Story() {
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getAeToken() {
        return aeToken;
    }

    public void setAeToken(String aeToken) {
        this.aeToken = aeToken;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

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

    public String getLocationObject() {
        return locationObject;
    }

    public void setLocationObject(String locationObject) {
        this.locationObject = locationObject;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in the
     * story.
     */
    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }
}
