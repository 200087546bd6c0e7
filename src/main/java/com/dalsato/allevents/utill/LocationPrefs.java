/*
 * Reads and writes the user's chosen place as strings in the app's settings through PrefsHelper.
 * Each getter returns null when its key was never written. saveCity and saveCountry both go
 * through saveCoordinates, so whichever runs last decides local_lat and local_lon.
 */
package com.dalsato.allevents.utill;

import android.content.Context;

import com.dalsato.allevents.preferences.PrefsHelper;

/**
 * The chosen city and its coordinates, kept in the app's settings under the keys the city
 * screens write ("local_city", "query", "local_lat", ...).
 */
public class LocationPrefs {
    private final Context context;

    /**
     * The context is kept for every settings call that follows.
     */
    public LocationPrefs(Context context) {
        this.context = context;
    }

    public String getCity() {
        return PrefsHelper.getString(context, "local_city", null);
    }

    public String getCityQuery() {
        return PrefsHelper.getString(context, "query", null);
    }

    public String getRegion() {
        return PrefsHelper.getString(context, "local_region_code", null);
    }

    public String getLatitude() {
        // Coordinates are kept as text, exactly as given to saveCity or saveCountry, and are not
        // parsed here.
        return PrefsHelper.getString(context, "local_lat", null);
    }

    public String getLongitude() {
        return PrefsHelper.getString(context, "local_lon", null);
    }

    public void saveCity(String city, String query, String latitude, String longitude, String regionCode,
                         String country) {
        PrefsHelper.putString(context, "local_city", city);
        PrefsHelper.putString(context, "query", query);
        PrefsHelper.putString(context, "local_region_code", regionCode);
        // The country goes under local_country here, while saveCountry writes country and
        // country_code; no getter in this class reads any of these.
        PrefsHelper.putString(context, "local_country", country);
        saveCoordinates(latitude, longitude);
    }

    public void saveCountry(String countryName, String countryCode, String latitude, String longitude) {
        PrefsHelper.putString(context, "country", countryName);
        PrefsHelper.putString(context, "country_code", countryCode);
        saveCoordinates(latitude, longitude);
    }

    private void saveCoordinates(String latitude, String longitude) {
        PrefsHelper.putString(context, "local_lat", latitude);
        PrefsHelper.putString(context, "local_lon", longitude);
    }
}
