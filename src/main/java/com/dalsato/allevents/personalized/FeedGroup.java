package com.dalsato.allevents.personalized;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One block of the personalized feed: its sources and its events.
 */
public class FeedGroup implements Serializable {
    private String title;
    private ArrayList<FeedSource> sources = new ArrayList<>();
    private ArrayList<FeedEvent> events = new ArrayList<>();

    public FeedGroup() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<FeedSource> getSources() {
        return sources;
    }

    public void setSources(ArrayList<FeedSource> sources) {
        this.sources = sources;
    }

    public ArrayList<FeedEvent> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<FeedEvent> events) {
        this.events = events;
    }
}
