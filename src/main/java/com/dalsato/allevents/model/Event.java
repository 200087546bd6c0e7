/*
 * Holds one event as it moves between screens. It is built from a server JSON object or from a
 * Parcel, and written back to a Parcel for intents and saved state. The JSON constructor fills
 * only the id, name, times, tags, images, label, share and coordinate fields; every other field
 * keeps its default. The Parcel constructor and writeToParcel copy the same fields in the same
 * fixed order, so the two methods must change together.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for events
 */
public class Event implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an Event from an intent or a Bundle, using the
     * protected Parcel constructor.
     */
    public final static Parcelable.Creator<Event> CREATOR = new Creator<Event>() {


        @SuppressWarnings({
                "unchecked"
        })
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return (new Event[size]);
        }

    };
    /**
     * Most strings start as "" so getters return empty text for unset fields. thumbUrl,
     * thumbUrlLarge, shareMessage, shareMessageWa, venue, timezone and eventUrl start as null.
     */
    private String location = "";
    private String tags = "";
    private String thumbUrl, thumbUrlLarge = null, bannerUrl = "", shareUrl = "",
            description = "", label = "", eventId = "", eventName = "";

    private String latitude = "", longitude = "";
    private int status = 0;

    private String shareMessage, shareMessageWa = null;

    private long startTime = 0, endTime = 0;
    private String startTimeDisplay = "", dateNote = "", timeNote = "";
    private String category = "";
    private String address = "";
    private boolean saved = false;

    private String price = "", ticketInfo = "", summary = "";
    private String extraInfo2 = "";

    /**
     * Returns the text flag, "false" unless set through setFeatured or a parcel. The JSON
     * constructor never sets it; a non-zero "featured" there changes label instead.
     */
    public String isFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String isFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String isPromoted() {
        return promoted;
    }

    public void setPromoted(String promoted) {
        this.promoted = promoted;
    }

    /**
     * These flags are strings, not booleans, and default to "false". extraInfo defaults to the
     * four-letter text "null", not to a null reference.
     */
    private String featured = "false", free = "false", promoted = "false", extraInfo = "null";

    public Event() {

    }

    /**
     * Constructor for reading an event from a parcel
     */
    protected Event(Parcel in) {
        this.location = in.readString();
        this.tags = in.readString();
        this.thumbUrl = in.readString();
        this.thumbUrlLarge = in.readString();
        this.bannerUrl = in.readString();
        this.shareUrl = in.readString();
        this.description = in.readString();
        this.label = in.readString();
        this.eventId = in.readString();
        this.eventName = in.readString();
        this.startTime = in.readLong();
        this.startTimeDisplay = in.readString();
        this.endTime = in.readLong();
        this.dateNote = in.readString();
        this.timeNote = in.readString();
        this.category = in.readString();
        this.address = in.readString();
        this.ticketInfo = in.readString();
        this.summary = in.readString();
        this.price = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.extraInfo2 = in.readString();
        this.featured = in.readString();
        this.free = in.readString();
        this.promoted = in.readString();
        this.extraInfo = in.readString();
        this.shareMessage = in.readString();
        this.shareMessageWa = in.readString();
        // saved travels as one byte, 1 for true and 0 for false.
        this.saved = in.readByte() != 0;
        this.status = in.readInt();
    }

    public Event(JSONObject src) {
        try {

            eventId = src.optString("event_id");

            try {
                // optJSONObject returns null for a plain string, so optString throws
                // NullPointerException and the catch reads the plain value instead.
                eventName = src.optJSONObject("eventname").optString("@cdata");
            } catch (Exception e) {
                eventName = src.optString("eventname");
            }

            try {
                // getJSONObject throws JSONException when share_url is not an object, which
                // selects the plain-string fallback.
                shareUrl = src.getJSONObject("share_url").getString("@cdata");
            } catch (JSONException e) {
                shareUrl = src.optString("share_url");
            }
            try {
                location = src.getJSONObject("location").getString("@cdata");
            } catch (JSONException e) {
                location = src.optString("location");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // optLong gives 0 when start_time or end_time is missing or is not a number.
        startTime = src.optLong("start_time");
        startTimeDisplay = src.optString("start_time_display");
        endTime = src.optLong("end_time");
        tags = src.optString("tags");
        thumbUrl = src.optString("thumb_url");
        bannerUrl = src.optString("banner_url");
        label = src.optString("label");
        // A featured value of 1 or "yes" replaces the label with "Featured"; 0, "0", JSON null or
        // a missing key keeps the server label.
        if (!src.isNull("featured")
                && !(src.opt("featured").toString().equals("0"))) {
            label = "Featured";
        }

        // isNull is true for a missing key or a JSON null, so the share messages keep their null
        // defaults in those cases.
        if (!src.isNull("share_message")) {
            shareMessage = src.opt("share_message").toString();
        }

        if (!src.isNull("share_message_wa")) {
            shareMessageWa = src.opt("share_message_wa").toString();
        }

        // Without this key, latitude (and longitude below) stays "", not null.
        if (!src.isNull("latitude")) {
            latitude = src.optString("latitude");
        }

        if (!src.isNull("longitude")) {
            longitude = src.optString("longitude");
        }

        if (!src.isNull("thumb_url_large")) {
            thumbUrlLarge = src.optString("thumb_url_large");
        }


    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean isSaved) {
        this.saved = isSaved;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getThumbUrlLarge() {
        return thumbUrlLarge;
    }

    public void setThumbUrlLarge(String thumbUrl) {
        this.thumbUrlLarge = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeDisplay() {
        return startTimeDisplay;
    }

    public void setStartTimeDisplay(String startTimeDisplay) {
        this.startTimeDisplay = startTimeDisplay;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getShareMessageWa() {
        return shareMessageWa;
    }

    public void setShareMessageWa(String shareMessageWa) {
        this.shareMessageWa = shareMessageWa;
    }

    // Venue, time zone, event URL and favorite are set only on events copied from the
    // personalized feed; they are not parcelled.
    private String venue, timezone, eventUrl, favorite = "false";

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(location);
        out.writeString(tags);
        out.writeString(thumbUrl);
        out.writeString(thumbUrlLarge);
        out.writeString(bannerUrl);
        out.writeString(shareUrl);
        out.writeString(description);
        out.writeString(label);
        out.writeString(eventId);
        out.writeString(eventName);
        out.writeLong(startTime);
        out.writeString(startTimeDisplay);
        out.writeLong(endTime);
        out.writeString(dateNote);
        out.writeString(timeNote);
        out.writeString(category);
        out.writeString(address);
        out.writeString(ticketInfo);
        out.writeString(summary);
        out.writeString(price);
        out.writeString(longitude);
        out.writeString(latitude);
        out.writeString(extraInfo2);
        out.writeString(featured);
        out.writeString(free);
        out.writeString(promoted);
        out.writeString(extraInfo);
        out.writeString(shareMessage);
        out.writeString(shareMessageWa);
        out.writeByte((byte) (saved ? 1 : 0));
        out.writeInt(status);

    }


}
