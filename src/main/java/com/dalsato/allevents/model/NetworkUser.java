/*
 * Holds a user profile from the server: name, ids, avatars, follow state and the ids of the user's
 * events. It is built from a JSON object or a Parcel, and writeToParcel writes the fields in the
 * order the Parcel constructor reads them. JSON keys that are missing or JSON null leave their
 * fields null, and events starts as an empty list.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * User model class
 */
public class NetworkUser implements Parcelable {


    // Parcelable stuff
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @SuppressWarnings({
                "unchecked"
        })
        @Override
        public NetworkUser createFromParcel(Parcel in) {
            // Rebuilds a user through the Parcel constructor when Android unpacks an intent or
            // Bundle.
            return new NetworkUser(in);
        }

        @Override
        public NetworkUser[] newArray(int size) {
            return (new NetworkUser[size]);
        }
    };
    /**
     * All of these are stored as text, including is_following, so getFollowing returns the server
     * value in string form.
     */
    private String userId, gender, location, hometown, avatar,
            timezone, query, following;
    private String name, bigAvatar;
    private ArrayList<String> events = new ArrayList<>();

    public NetworkUser() {

    }


    /**
     * Reads the fields in the order writeToParcel writes them, ending with the event list.
     */
    public NetworkUser(Parcel src) {

        this.userId = src.readString();
        this.name = src.readString();
        this.gender = src.readString();
        this.location = src.readString();
        this.hometown = src.readString();
        this.avatar = src.readString();
        this.timezone = src.readString();
        this.query = src.readString();
        this.following = src.readString();
        this.bigAvatar = src.readString();
        // A fresh list is filled by readList, so a parcelled user never shares its event list with
        // the original.
        this.events = new ArrayList<String>();
        src.readList(this.events, String.class.getClassLoader());

    }


    public NetworkUser(JSONObject src){
        try {
            if (!src.isNull("first_name")) {
                // For example, first_name "Jane" with last_name "Doe" gives name "Jane Doe". A
                // null or missing last name leaves only "Jane".
                if (src.opt("first_name") != null && !src.isNull("last_name")) {
                    this.setName(src.opt("first_name").toString()
                            + " " + src.opt("last_name"));
                } else {
                    this.setName(src.opt("first_name").toString());
                }
            }
            if (!src.isNull("user_id")) {
                // Each field is set only when its key is present and not JSON null; otherwise it
                // keeps its null default.
                this.setUserId(src.opt("user_id").toString());
            }

            if (!src.isNull("gender")) {
                this.setGender(src.opt("gender").toString());
            }

            if (!src.isNull("location")) {
                this.setLocation(src.opt("location").toString());
            }

            if (!src.isNull("hometown")) {
                this.setHometown(src.opt("hometown").toString());
            }

            if (!src.isNull("avatar")) {
                this.setAvatar(src.opt("avatar").toString());
            }

            if (!src.isNull("timezone")) {
                this.setTimezone(src.opt("timezone").toString());
            }

            if (!src.isNull("query")) {
                this.setQuery(src.opt("query").toString());
            }

            if (!src.isNull("is_following")) {
                this.setFollowing(src.opt("is_following").toString());
            }

            if (!src.isNull("big_avatar")) {
                this.setBigAvatar(src.opt("big_avatar").toString());
            }

            if (!src.isNull("events")) {

                try {
                    for (int i = 0; i < src.getJSONArray("events").length(); i++) {

                        // Each array element is stored through toString, so numeric ids become
                        // strings, for example 42 becomes "42".
                        this.events.add(src.getJSONArray("events").get(i)
                                .toString());

                    }

                } catch (Exception e) {
                    // Event ids added before the failing element stay in the list.
                    System.out.println("networking data exceptio "
                            + e.getLocalizedMessage());
                    e.printStackTrace();
                }


            }
        }catch(Exception e){
            // A failure outside the events block stops the constructor there; fields already set
            // stay set.
            e.printStackTrace();
        }


    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel src, int flags) {
        src.writeString(userId);
        src.writeString(name);
        src.writeString(gender);
        src.writeString(location);
        src.writeString(hometown);
        src.writeString(avatar);
        src.writeString(timezone);
        src.writeString(query);
        src.writeString(following);
        src.writeString(bigAvatar);
        src.writeList(events);

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBigAvatar() {
        return bigAvatar;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    /**
     * Returns the internal list itself, so changes by a caller alter this user's events.
     */
    public ArrayList<String> getEvents() {
        return events;
    }


}
