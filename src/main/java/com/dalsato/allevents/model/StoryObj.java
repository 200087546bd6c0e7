/*
 * Models a story built around an activity: its ids, location, counters, author name and avatar, a
 * few URLs and a list of StoryMediaClass items. The JSON constructor copies each present, non-null
 * key and builds one media item for each entry of the media array. The Parcel constructor and
 * writeToParcel move the same data in a fixed order, with the media list last. The done flag never
 * comes from JSON and changes only through setDone or a parcel.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class StoryObj implements Parcelable {
    private String storyId, activityId, activityName, userId, locationName, latitude, longitude, userName, avatar;
    private String views, messages, pageViews, updatedOn, mediaCount, placeId, storyUrl, activityUrl, bookingUrl;
    /**
     * Never null: both public constructors create it, and the Parcel constructor gets it through
     * this().
     */
    private ArrayList<StoryMediaClass> mediaList;
    private boolean done = false;
    /**
     * A text flag that stays "-1" unless mark_as_done is present. A numeric value such as 1 is
     * stored as "1" through toString.
     */
    private String markAsDone = "-1";

    public StoryObj() {
        mediaList = new ArrayList<>();
    }

    /**
     * Fields whose keys are missing or JSON null stay null. An exception from a nested part ends
     * parsing, so later fields such as the URLs stay null while earlier ones remain. This happens,
     * for example, when location is present but is not an object.
     */
    public StoryObj(JSONObject jsonObject) {
        mediaList = new ArrayList<>();
        try {
            if (!jsonObject.isNull("story_id")) {
                storyId = jsonObject.optString("story_id");
            }
            if (!jsonObject.isNull("activity_id")) {
                activityId = jsonObject.optString("activity_id");
            }
            if (!jsonObject.isNull("activity_name")) {
                activityName = jsonObject.optString("activity_name");
            }
            if (!jsonObject.isNull("user_id")) {
                userId = jsonObject.optString("user_id");
            }
            if (!jsonObject.isNull("user_id")) {
                userId = jsonObject.optString("user_id");
            }
            if (!jsonObject.isNull("mark_as_done")) {
                markAsDone = jsonObject.opt("mark_as_done").toString();
            }
            // Each part of location is optional. Coordinates are kept as text, so 12.5 becomes
            // "12.5".
            if (!jsonObject.isNull("location")) {
                if (!jsonObject.getJSONObject("location").isNull("name")) {
                    locationName = jsonObject.getJSONObject("location").optString("name");
                }
                if (!jsonObject.getJSONObject("location").isNull("latitude")) {
                    latitude = jsonObject.getJSONObject("location").optString("latitude");
                }
                if (!jsonObject.getJSONObject("location").isNull("longitude")) {
                    longitude = jsonObject.getJSONObject("location").optString("longitude");
                }
                if (!jsonObject.getJSONObject("location").isNull("place_id")) {
                    placeId = jsonObject.getJSONObject("location").optString("place_id");
                }
            }
            // mediaCount is the server's count as text and is not checked against the size of
            // mediaList.
            if (!jsonObject.isNull("media_count")) {
                mediaCount = jsonObject.optString("media_count");
            }
            if (!jsonObject.isNull("counters")) {
                // optJSONObject returns null when counters is not an object, so isNull then throws
                // and parsing stops here.
                if (!jsonObject.optJSONObject("counters").isNull("views"))
                    views = jsonObject.optJSONObject("counters").optString("views");
                if (!jsonObject.optJSONObject("counters").isNull("pageviews"))
                    pageViews = jsonObject.optJSONObject("counters").optString("pageviews");
            }
            if (!jsonObject.isNull("counters")) {
                if (!jsonObject.optJSONObject("counters").isNull("messages"))
                    messages = jsonObject.optJSONObject("counters").optString("messages");
            }
            if (!jsonObject.isNull("updated_on")) {
                updatedOn = jsonObject.optString("updated_on");
            }
            if (!jsonObject.isNull("user")) {
                // get throws when first_name is missing, which aborts the rest of
                // parsing, including avatar, media and the URLs. When both are present, "Ana" and
                // "Lee" give "Ana Lee".
                if (jsonObject.optJSONObject("user").opt("first_name") != null && jsonObject.optJSONObject("user").opt("last_name") != null) {
                    userName = jsonObject.optJSONObject("user").get("first_name").toString() + " " + jsonObject.optJSONObject("user").get("last_name");
                } else {
                    userName = jsonObject.optJSONObject("user").get("first_name").toString();
                }
            }
            if (!jsonObject.isNull("user")) {
                // optString gives an empty string when avatar is missing, so avatar can be empty
                // rather than null, unlike the other fields.
                avatar = jsonObject.optJSONObject("user").optString("avatar");
            }
            if (!jsonObject.isNull("media")) {
                // The inner try keeps a bad media entry from stopping the URL parsing below, and
                // entries added before the failure stay in the list. A non-object entry fails the
                // JSONObject cast and ends the loop.
                try {
                    for (int i = 0; i < jsonObject.getJSONArray("media").length(); i++) {
                        // Each StoryMediaClass catches its own parse errors, so a malformed item
                        // is still added with partial fields.
                        mediaList.add(new StoryMediaClass((JSONObject) jsonObject.getJSONArray("media").get(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!jsonObject.isNull("activity_url")) {
                activityUrl = jsonObject.optString("activity_url");
            }
            if (!jsonObject.isNull("story_url")) {
                storyUrl = jsonObject.optString("story_url");
            }
            if (!jsonObject.isNull("booking_url")) {
                // An empty booking_url is skipped, so bookingUrl stays null in that case.
                if (!jsonObject.opt("booking_url").toString().isEmpty()) {
                    bookingUrl = jsonObject.opt("booking_url").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order must match the Parcel constructor exactly: nineteen strings, then the done byte,
     * then the typed media list. StoryMediaClass.CREATOR reads that list back item by item.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(storyId);
        parcel.writeString(activityId);
        parcel.writeString(activityName);
        parcel.writeString(userId);
        parcel.writeString(markAsDone);
        parcel.writeString(locationName);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(placeId);
        parcel.writeString(mediaCount);
        parcel.writeString(views);
        parcel.writeString(pageViews);
        parcel.writeString(messages);
        parcel.writeString(updatedOn);
        parcel.writeString(userName);
        parcel.writeString(storyUrl);
        parcel.writeString(activityUrl);
        parcel.writeString(avatar);
        parcel.writeString(bookingUrl);
        parcel.writeByte((byte) (done ? 1 : 0));
        parcel.writeTypedList(mediaList);
    }

    private StoryObj(Parcel in) {
        // readTypedList at the end appends into mediaList, so the list must exist before the reads
        // start.
        this();
        storyId = in.readString();
        activityId = in.readString();
        activityName = in.readString();
        userId = in.readString();
        markAsDone = in.readString();
        locationName = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        placeId = in.readString();
        mediaCount = in.readString();
        views = in.readString();
        pageViews = in.readString();
        messages = in.readString();
        updatedOn = in.readString();
        userName = in.readString();
        storyUrl = in.readString();
        activityUrl = in.readString();
        avatar = in.readString();
        bookingUrl = in.readString();
        done = in.readByte() != 0;
        in.readTypedList(mediaList, StoryMediaClass.CREATOR);
    }

    public static final Creator<StoryObj> CREATOR = new Creator<StoryObj>() {

        @Override
        public StoryObj createFromParcel(Parcel parcel) {
            return new StoryObj(parcel);
        }


        @Override
        public StoryObj[] newArray(int i) {
            return new StoryObj[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMessages() {
        return messages;
    }

    /**
     * Returns the list itself, so a caller that adds or removes items changes this story's media.
     */
    public ArrayList<StoryMediaClass> getMediaList() {
        return mediaList;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPlaceId() {
        return placeId;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getPageViews() {
        return pageViews;
    }

    public String getMarkAsDone() {
        return markAsDone;
    }

    public void setMarkAsDone(String markAsDone) {
        this.markAsDone = markAsDone;
    }

    public String getBookingUrl() {
        return bookingUrl;
    }

    public String getStoryUrl() {
        return storyUrl;
    }
}
