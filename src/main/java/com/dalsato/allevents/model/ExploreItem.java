package com.dalsato.allevents.model;

import java.util.ArrayList;

/**
 * A row of the explore screen: its view type (1 events of a category, 2 top organizers, 3/7/8/9
 * local cards, 4 people, 11 the filter header), its events and what a tap on its header searches
 * for (search key, type such as "featured" or "nearby", sub type).
 */
public class ExploreItem {
    private int viewType;
    private ArrayList<Event> events;
    private String title, city, searchKey, type, subType, category;
    private boolean searchable, collapsible = true;
    private int priority;

    public ExploreItem(int viewType, ArrayList<Event> events, String title, String city, String searchKey,
                       boolean searchable, String type) {
        this.viewType = viewType;
        this.events = events;
        this.title = title;
        this.city = city;
        this.searchKey = searchKey;
        this.searchable = searchable;
        this.type = type;
    }

    public int getViewType() {
        return viewType;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public String getTitle() {
        return title;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getCategory() {
        return category;
    }

    /** Nearby and trending rows, which the explore screen keeps expanded, open their own list screens. */
    public boolean isSearchable() {
        return searchable && !"nearby".equals(type) && !"trending".equals(type);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }
}
