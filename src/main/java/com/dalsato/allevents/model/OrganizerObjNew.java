/*
 * Holds one organizer's profile, built from a server JSON object or rebuilt from a Parcel so it
 * can pass between Android components. The JSON constructor fills only the keys that are present
 * and not null, so every other field keeps its default. writeToParcel and the Parcel constructor
 * move all thirteen fields in one fixed order. The category, verified and featured values never
 * come from JSON; they arrive only through their setters or a parcel.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OrganizerObjNew implements Parcelable {

    private String name, thumbUrl, handle, facebookId, followersCount, organizerId, organizerUrl, category, about;
    private String bannerUrl;
    private boolean following;
    /**
     * verified and featured are text flags that stay "false" unless a setter or a parcel replaces
     * them; the JSON constructor never touches them.
     */
    private String verified = "false";
    private String featured = "false";

    public OrganizerObjNew() {
    }

    /**
     * Each key is read only when it is present and not JSON null, so an absent key leaves its
     * field null, or false for following. getString turns numbers into text, so followers_count
     * 120 becomes "120". Any exception stops the remaining keys from being read but keeps the
     * fields already set.
     */
    public OrganizerObjNew(JSONObject jsonObject) {
        try {

            if (!jsonObject.isNull("name")) {
                name = jsonObject.getString("name");
            }
            if (!jsonObject.isNull("thumb_url")) {
                thumbUrl = jsonObject.getString("thumb_url");
            }
            if (!jsonObject.isNull("banner_url")) {
                this.bannerUrl = jsonObject.getString("banner_url");
            }
            if (!jsonObject.isNull("handle")) {
                handle = jsonObject.getString("handle");
            }
            if (!jsonObject.isNull("facebook_id")) {
                this.facebookId = jsonObject.getString("facebook_id");
            }
            if (!jsonObject.isNull("followers_count")) {
                followersCount = jsonObject.getString("followers_count");
            }
            if (!jsonObject.isNull("is_following")) {
                // Only a value whose text is "1" sets the flag, so both 1 and "1" count. A 0 or
                // any other value leaves following false.
                if (jsonObject.get("is_following").toString().equals("1")) {
                    following = true;
                }
            }
            if (!jsonObject.isNull("organizer_id")) {
                organizerId = jsonObject.getString("organizer_id");
            }
            if (!jsonObject.isNull("organizer_url")) {
                organizerUrl = jsonObject.getString("organizer_url");
            }
            if (!jsonObject.isNull("about")) {
                // An empty about string is skipped, so about stays null rather than empty.
                if (!jsonObject.opt("about").toString().isEmpty()) {
                    about = jsonObject.getString("about");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with following as a single
     * byte between followersCount and organizerId. Any change on one side must be made on the
     * other, or every later value shifts.
     */
    public OrganizerObjNew(Parcel in) {
        this.name = in.readString();
        this.thumbUrl = in.readString();
        this.bannerUrl = in.readString();
        this.handle = in.readString();
        this.facebookId = in.readString();
        this.followersCount = in.readString();
        // Any non-zero byte reads as true.
        this.following = in.readByte() != 0;
        this.organizerId = in.readString();
        this.organizerUrl = in.readString();
        this.category = in.readString();
        this.verified = in.readString();
        this.featured = in.readString();
        this.about = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays of this class when unparceling.
     */
    public static final Creator<OrganizerObjNew> CREATOR = new Creator<OrganizerObjNew>() {

        @Override
        public OrganizerObjNew createFromParcel(Parcel parcel) {
            return new OrganizerObjNew(parcel);
        }


        @Override
        public OrganizerObjNew[] newArray(int i) {
            return new OrganizerObjNew[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.thumbUrl);
        parcel.writeString(this.bannerUrl);
        parcel.writeString(this.handle);
        parcel.writeString(this.facebookId);
        parcel.writeString(this.followersCount);
        parcel.writeByte((byte) (following ? 1 : 0));
        parcel.writeString(this.organizerId);
        parcel.writeString(this.organizerUrl);
        parcel.writeString(this.category);
        parcel.writeString(this.verified);
        parcel.writeString(this.featured);
        parcel.writeString(this.about);

    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getOrganizerId() {
        return organizerId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getAbout() {
        return about;
    }
}
