/*
 * Holds an organizer. The key fields name JSON keys, and the info constructor reads six of its
 * fields through them and four through fixed key names. The follow flag, myProfile, the counts and
 * notifyUser are never read from JSON here; they start false or 0 until their setters run. Cover
 * image, share URL and about have no setters, so only the JSON constructor fills them.
 */
package com.dalsato.allevents.organizer;

import org.json.JSONObject;

/**
 * An organizer: a row of the top-organizers list (filled by its caller through the key names
 * below) or the "info" object of an organizer's profile.
 */
public class Organizer {
    /**
     * The key fields are public and non-final so a caller can change them. The JSON constructor
     * always sees these starting values, because field initializers run before its body.
     */
    public String nameKey = "name";
    public String thumbUrlKey = "thumb_url";
    public String locationKey = "location";
    public String categoryKey = "category";
    public String descriptionKey = "description";
    public String idKey = "organizer_id";
    public String followingKey = "is_following";

    private String id, name, thumbUrl, location, category, description, followersCount;
    private String coverImage, shareUrl, about;
    private boolean following, myProfile;
    private int upcomingCount, pastCount, notifyUser;

    public Organizer() {
    }

    /**
     * From the profile's "info" object; a missing key leaves its field null.
     */
    public Organizer(JSONObject info) {
        // A fallback of null means an absent key leaves the field null instead of an empty string.
        this.id = info.optString(idKey, null);
        this.name = info.optString(nameKey, null);
        this.thumbUrl = info.optString(thumbUrlKey, null);
        this.location = info.optString(locationKey, null);
        this.category = info.optString(categoryKey, null);
        this.description = info.optString(descriptionKey, null);
        // The followers count stays text, exactly as the reply gives it.
        this.followersCount = info.optString("followers_count", null);
        this.coverImage = info.optString("cover_image", null);
        this.shareUrl = info.optString("share_url", null);
        this.about = info.optString("about", null);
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

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getUpcomingCount() {
        return upcomingCount;
    }

    public void setUpcomingCount(int upcomingCount) {
        this.upcomingCount = upcomingCount;
    }

    public int getPastCount() {
        return pastCount;
    }

    public void setPastCount(int pastCount) {
        this.pastCount = pastCount;
    }

    public boolean isMyProfile() {
        return myProfile;
    }

    public void setMyProfile(boolean myProfile) {
        this.myProfile = myProfile;
    }

    public int getNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(int notifyUser) {
        this.notifyUser = notifyUser;
    }

    /**
     * With the no-argument constructor this stays null, as no setter exists for it.
     */
    public String getCoverImage() {
        return coverImage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getAbout() {
        return about;
    }
}
