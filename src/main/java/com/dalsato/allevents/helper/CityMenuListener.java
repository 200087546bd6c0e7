package com.dalsato.allevents.helper;

import android.view.View;

/**
 * Told when a filter of the explore header is tapped: "category_filter", "city_name", "search" or
 * "date_filter", with the view to anchor a popup to and the listener that gets the chosen text
 * (both may be null).
 */
public interface CityMenuListener {
    void onFilterClicked(String filterName, View anchor, FilterSelectListener listener);
}
