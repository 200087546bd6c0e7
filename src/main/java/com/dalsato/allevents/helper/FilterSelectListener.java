package com.dalsato.allevents.helper;

/**
 * Gets the filter chosen from a popup menu: a category name, a date label or a city.
 */
public interface FilterSelectListener {
    void onFilterSelected(String filterName);
}
