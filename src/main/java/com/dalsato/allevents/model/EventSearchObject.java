/*
 * Holds every search filter as a String and moves it between screens through Android's Parcel
 * mechanism. writeToParcel writes the thirty fields in a fixed order, and the Parcel constructor
 * reads them back in that same order, so the two lists must always change together. CREATOR is the
 * hook the platform uses to rebuild an instance from a Parcel. The no-argument constructor keeps
 * the field initialisers, while a parceled copy takes whatever was written, null included. Getters
 * return fields as stored, except getCityQuery, which falls back to the city.
 */
package com.dalsato.allevents.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filters of an event search (city, category, keywords, venue, date range and the older list
 * filters), carried from the explore screen to the event list as the "event_search_obj" extra.
 * Before any choice the category is "All Events" with no tag, no keywords and no dates.
 */
public class EventSearchObject implements Parcelable {
    /**
     * With categoryName and categoryLabel at "All Events" and categoryTag at "", a fresh object
     * already describes the unfiltered search; categoryId has no default and stays null until set.
     */
    private String categoryName = "All Events";
    private String categoryTag = "";
    private String categoryId;
    private String categoryLabel = "All Events";
    private String city;
    private String cityQuery;
    private String region;
    /**
     * venue, keywords, startDate and endDate start as "", so on a fresh object an unset value
     * reads as an empty string rather than null.
     */
    private String venue = "";
    private String keywords = "";
    private String dateFilterName;
    private String dateLabel;
    private String startDate = "";
    private String endDate = "";
    /**
     * The dates are also held split into day, month and year strings, each null until its setter
     * runs; nothing here keeps them in step with startDate and endDate.
     */
    private String startDay;
    private String startMonth;
    private String startYear;
    private String endDay;
    private String endMonth;
    private String endYear;
    private String type;
    private String subType;
    private String dateFilter;
    private String priceFilter;
    /**
     * dateRange starts as "All Dates" and the age, price, time and distance filters as "0", all
     * held as text rather than numbers.
     */
    private String dateRange = "All Dates";
    private String ageFilterMin = "0";
    private String ageFilterMax = "0";
    private String priceFilterMin = "0";
    private String priceFilterMax = "0";
    private String timeFilter = "0";
    private String distanceFilter = "0";

    public EventSearchObject() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it, since readString simply takes
     * the next string; swapping two lines, for example venue and keywords, would put the venue
     * text into keywords and the keywords into venue. The field initialisers run before this body,
     * but every field is reassigned here, so a null that was written comes back as null, not as
     * its default.
     */
    protected EventSearchObject(Parcel in) {
        categoryName = in.readString();
        categoryTag = in.readString();
        categoryId = in.readString();
        categoryLabel = in.readString();
        city = in.readString();
        cityQuery = in.readString();
        region = in.readString();
        venue = in.readString();
        keywords = in.readString();
        dateFilterName = in.readString();
        dateLabel = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        startDay = in.readString();
        startMonth = in.readString();
        startYear = in.readString();
        endDay = in.readString();
        endMonth = in.readString();
        endYear = in.readString();
        type = in.readString();
        subType = in.readString();
        dateFilter = in.readString();
        priceFilter = in.readString();
        dateRange = in.readString();
        ageFilterMin = in.readString();
        ageFilterMax = in.readString();
        priceFilterMin = in.readString();
        priceFilterMax = in.readString();
        timeFilter = in.readString();
        distanceFilter = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds objects from a
     * Parcel; createFromParcel hands straight to the Parcel constructor.
     */
    public static final Creator<EventSearchObject> CREATOR = new Creator<EventSearchObject>() {
        @Override
        public EventSearchObject createFromParcel(Parcel in) {
            return new EventSearchObject(in);
        }

        @Override
        public EventSearchObject[] newArray(int size) {
            // Only allocates the array; its slots stay null for the platform to fill.
            return new EventSearchObject[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor: add, remove or move a field
        // in both places at once.
        dest.writeString(categoryName);
        dest.writeString(categoryTag);
        dest.writeString(categoryId);
        dest.writeString(categoryLabel);
        dest.writeString(city);
        dest.writeString(cityQuery);
        dest.writeString(region);
        dest.writeString(venue);
        dest.writeString(keywords);
        dest.writeString(dateFilterName);
        dest.writeString(dateLabel);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(startDay);
        dest.writeString(startMonth);
        dest.writeString(startYear);
        dest.writeString(endDay);
        dest.writeString(endMonth);
        dest.writeString(endYear);
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(dateFilter);
        dest.writeString(priceFilter);
        dest.writeString(dateRange);
        dest.writeString(ageFilterMin);
        dest.writeString(ageFilterMax);
        dest.writeString(priceFilterMin);
        dest.writeString(priceFilterMax);
        dest.writeString(timeFilter);
        dest.writeString(distanceFilter);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityQuery() {
        // The explore screen sets only the city; its query is then the city itself.
        return cityQuery != null ? cityQuery : city;
    }

    public void setCityQuery(String cityQuery) {
        this.cityQuery = cityQuery;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getVenue() {
        return venue;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDateFilterName() {
        return dateFilterName;
    }

    public void setDateFilterName(String dateFilterName) {
        this.dateFilterName = dateFilterName;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public String getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(String startMonth) {
        this.startMonth = startMonth;
    }

    public String getStartYear() {
        return startYear;
    }

    public void setStartYear(String startYear) {
        this.startYear = startYear;
    }

    public String getEndDay() {
        return endDay;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    public String getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(String endMonth) {
        this.endMonth = endMonth;
    }

    public String getEndYear() {
        return endYear;
    }

    public void setEndYear(String endYear) {
        this.endYear = endYear;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getDateFilter() {
        return dateFilter;
    }

    public String getPriceFilter() {
        return priceFilter;
    }

    /**
     * This class has no setter for dateRange or for the date, price, age, time and distance
     * filters below, so each getter returns the default or the value a Parcel carried.
     */
    public String getDateRange() {
        return dateRange;
    }

    public String getAgeFilterMin() {
        return ageFilterMin;
    }

    public String getAgeFilterMax() {
        return ageFilterMax;
    }

    public String getPriceFilterMin() {
        return priceFilterMin;
    }

    public String getPriceFilterMax() {
        return priceFilterMax;
    }

    public String getTimeFilter() {
        return timeFilter;
    }

    public String getDistanceFilter() {
        return distanceFilter;
    }
}
