package com.dalsato.allevents.helper;

/**
 * Told when the "select city" header is tapped, to open the city selector.
 */
public interface CityChangeListener {
    void openCitySelector();
}
