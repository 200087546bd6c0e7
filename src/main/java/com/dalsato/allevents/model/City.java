package com.dalsato.allevents.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A nearby city on the search screen, from a city row of the nearby-cities reply.
 */
public class City {
    private String name;
    private String query;

    public City(JSONObject json) throws JSONException {
        this.name = json.getString("city");
        this.query = json.getString("query");
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }
}
