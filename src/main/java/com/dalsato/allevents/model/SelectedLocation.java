package com.dalsato.allevents.model;

import java.io.Serializable;

/**
 * The place chosen for the stories feed and its radius (km, as text); it travels as the
 * "selected_loc_object" extra.
 */
public class SelectedLocation implements Serializable {
    private String placeName, latitude, longitude, radius;

    public SelectedLocation() {
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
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

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
