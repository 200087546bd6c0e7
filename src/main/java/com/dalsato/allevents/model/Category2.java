package com.dalsato.allevents.model;

import org.json.JSONObject;

/**
 * A category of the explore filter, from an "item" entry of the explore tags reply. Callers put an
 * "All Events" entry built with the setters first.
 */
public class Category2 {
    private String id, name, displayName, keywords, tag;

    public Category2() {
    }

    public Category2(JSONObject json) {
        this.id = json.optString("tag_slug", null);
        this.name = json.optString("title", null);
        this.displayName = json.optString("title", null);
        this.keywords = json.optString("tag_keywords", null);
        this.tag = json.optString("tag_text", null);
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

    public String getDisplayName() {
        return displayName;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTag() {
        return tag;
    }
}
