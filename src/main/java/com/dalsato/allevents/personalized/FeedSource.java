package com.dalsato.allevents.personalized;

import java.io.Serializable;

/**
 * Why a group of the personalized feed is shown: the source kind (organizer, invites,
 * featured_city_events, popular_city_events, newsletter_events, friends, followers, categories),
 * its summary and the person, organizer or category behind it.
 */
public class FeedSource implements Serializable {
    private String sourceType, summaryText, summaryHtml, name, thumbUrl, type;
    private long id;

    public FeedSource() {
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setSummaryHtml(String summaryHtml) {
        this.summaryHtml = summaryHtml;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
