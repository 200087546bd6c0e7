package com.dalsato.allevents.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trending tag on the search screen, from an entry of the trending-tags reply.
 */
public class Tag {
    private String name;

    public Tag(JSONObject json) throws JSONException {
        this.name = json.getString("tag_text");
    }

    public String getName() {
        return name;
    }
}
