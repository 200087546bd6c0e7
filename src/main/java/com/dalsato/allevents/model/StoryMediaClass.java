/*
 * Describes one media item of a story, read from a JSON object and passed between Android
 * components through a Parcel. The JSON constructor copies the ids, URLs, type, caption, counters
 * and update time it finds. label and enabled never come from JSON and keep their defaults until a
 * setter or a parcel sets them. writeToParcel and the private Parcel constructor must use the same
 * field order, and CREATOR links them for Android.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StoryMediaClass implements Parcelable {
    /**
     * label starts as an empty string, while every other string field starts null.
     */
    private String mediaId, mediaUrl, mediaType, caption, views, messages, updatedOn, label = "",
            url, pageViews, w300Url;
    private boolean enabled = false;


    public StoryMediaClass() {
    }

    /**
     * A key is copied only when it is present and not JSON null. An exception stops the reading of
     * every key after it and keeps the fields already set. This happens, for example, when
     * media_urls or counters is present but is not an object.
     */
    public StoryMediaClass(JSONObject jsonObject) {
        try {


            if (!jsonObject.isNull("media_id")) {
                setMediaId(jsonObject.optString("media_id"));
            }
            if (!jsonObject.isNull("media_url")) {
                setMediaUrl(jsonObject.optString("media_url"));
            }
            if (!jsonObject.isNull("media_urls")) {
                if (!jsonObject.getJSONObject("media_urls").isNull("w300")) {
                    // get(...).toString() stores any JSON value as text, so a w300 value that is
                    // not a string is still kept.
                    setW300Url(jsonObject.getJSONObject("media_urls").get("w300").toString());
                }
            }
            if (!jsonObject.isNull("url")) {
                this.setUrl(jsonObject.optString("url"));
            }
            if (!jsonObject.isNull("media_type")) {
                setMediaType(jsonObject.optString("media_type"));
            }
            if (!jsonObject.isNull("caption")) {
                setCaption(jsonObject.optString("caption"));
            }
            if (!jsonObject.isNull("counters")) {
                // optJSONObject returns null when counters is not an object, so the isNull call
                // that follows throws, and the outer catch absorbs the exception.
                if (!jsonObject.optJSONObject("counters").isNull("views"))
                    setViews(jsonObject.optJSONObject("counters").optString("views"));
                if (!jsonObject.optJSONObject("counters").isNull("pageviews"))
                    setPageViews(jsonObject.optJSONObject("counters").optString("pageviews"));
            }
            if (!jsonObject.isNull("counters")) {
                // messages has no isNull check of its own. A counters object without it therefore
                // stores the empty string that optString returns, instead of leaving the field
                // null.
                setMessages(jsonObject.optJSONObject("counters").optString("messages"));
            }
            if (!jsonObject.isNull("updated_on")) {
                setUpdatedOn(jsonObject.optString("updated_on"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields in writeToParcel's order, with w300Url third, url fourth and the enabled
     * byte last. This order, not the JSON one, is the one that must stay in step.
     */
    private StoryMediaClass(Parcel in) {
        mediaId = in.readString();
        mediaUrl = in.readString();
        w300Url = in.readString();
        url = in.readString();
        mediaType = in.readString();
        caption = in.readString();
        views = in.readString();
        pageViews = in.readString();
        messages = in.readString();
        updatedOn = in.readString();
        label = in.readString();
        enabled = in.readByte() != 0;
    }

    public static final Creator<StoryMediaClass> CREATOR = new Creator<StoryMediaClass>() {

        @Override
        public StoryMediaClass createFromParcel(Parcel parcel) {
            return new StoryMediaClass(parcel);
        }


        @Override
        public StoryMediaClass[] newArray(int i) {
            return new StoryMediaClass[i];
        }
    };

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPageViews() {
        return pageViews;
    }

    public void setPageViews(String pageViews) {
        this.pageViews = pageViews;
    }

    public String getW300Url() {
        return w300Url;
    }

    public void setW300Url(String w300Url) {
        this.w300Url = w300Url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mediaId);
        parcel.writeString(mediaUrl);
        parcel.writeString(w300Url);
        parcel.writeString(url);
        parcel.writeString(mediaType);
        parcel.writeString(caption);
        parcel.writeString(views);
        parcel.writeString(pageViews);
        parcel.writeString(messages);
        parcel.writeString(updatedOn);
        parcel.writeString(label);
        // enabled becomes a byte of 1 or 0, and it reads back as true for any non-zero value.
        parcel.writeByte((byte) (enabled ? 1 : 0));
    }
}
