package com.dalsato.allevents.detailview;

/**
 * One photo of an event's gallery: its large and thumbnail images, and who shared it with what
 * caption (its Facebook photo id when it came from Facebook).
 */
public class EventPhoto {
    private String largeImageUrl;
    private String thumbImageUrl;
    private String avatar;
    private String name;
    private String message;
    private String facebookPhotoId;

    public EventPhoto() {
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFacebookPhotoId() {
        return facebookPhotoId;
    }

    public void setFacebookPhotoId(String facebookPhotoId) {
        this.facebookPhotoId = facebookPhotoId;
    }
}
