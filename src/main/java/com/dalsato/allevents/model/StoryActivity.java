/*
 * Builds an activity either from a JSON object or empty and then filled through setters; being
 * Serializable lets it ride in an Intent.
 */
package com.dalsato.allevents.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A story activity ("Kayaking"), from the activities replies or a story of the feed; it travels
 * as the "activity" extra.
 */
public class StoryActivity implements Serializable {
    private String id, name, count, latitude, longitude;

    public StoryActivity() {
    }

    /**
     * optString gives "" for a missing key, so absent fields become empty strings, not null; count
     * stays text.
     */
    public StoryActivity(JSONObject json) {
        this.id = json.optString("activity_id");
        this.name = json.optString("activity_name");
        this.count = json.optString("stories_count");
        this.latitude = json.optString("latitude");
        this.longitude = json.optString("longitude");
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

    public void setCount(String count) {
        this.count = count;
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
}
