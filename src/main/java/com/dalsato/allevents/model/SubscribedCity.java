package com.dalsato.allevents.model;

import org.json.JSONObject;

/**
 * A city whose newsletter the user follows. The query is the city's slug, used to follow and
 * unfollow it.
 */
public class SubscribedCity {
    private String city, country, query, regionCode;

    public SubscribedCity(JSONObject json) {
        this.city = json.optString("city");
        this.country = json.optString("country");
        this.query = json.optString("query");
        this.regionCode = json.optString("region_code");
    }

    public SubscribedCity(String city, String country, String query, String regionCode) {
        this.city = city;
        this.country = country;
        this.query = query;
        this.regionCode = regionCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getQuery() {
        return query;
    }
}
