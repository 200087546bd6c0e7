/*
 * Carries a small organizer summary, made of an id, a name, an about text and a thumbnail URL,
 * taken from JSON and passed through a Parcel.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OrganizerObjParcl implements Parcelable {
    private String organizerId, name, about, thumbUrl;

    /**
     * optString gives an empty string for a missing key, so a field read this way is empty rather
     * than null when its key is absent.
     */
    public OrganizerObjParcl(JSONObject jsonObject) {
        setOrganizerId(jsonObject.optString("organizer_id"));
        setName(jsonObject.optString("name"));
        setThumbUrl(jsonObject.optString("thumb_url"));
        setAbout(jsonObject.optString("about"));
    }

    /**
     * Reads organizerId, name, about and thumbUrl in the same order writeToParcel uses, which
     * differs from the order the JSON constructor sets them.
     */
    protected OrganizerObjParcl(Parcel in) {
        this.organizerId = in.readString();
        this.name = in.readString();
        this.about = in.readString();
        this.thumbUrl = in.readString();
    }

    /**
     * Lets Android rebuild this type from a parcel through the protected constructor.
     */
    public static final Creator<OrganizerObjParcl> CREATOR = new Creator<OrganizerObjParcl>() {

        @Override
        public OrganizerObjParcl createFromParcel(Parcel parcel) {
            return new OrganizerObjParcl(parcel);
        }


        @Override
        public OrganizerObjParcl[] newArray(int i) {
            return new OrganizerObjParcl[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.organizerId);
        parcel.writeString(this.name);
        parcel.writeString(this.about);
        parcel.writeString(this.thumbUrl);

    }

    public String getOrganizerId() {
        return organizerId;
    }

    public void setOrganizerId(String organizerId) {
        this.organizerId = organizerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
