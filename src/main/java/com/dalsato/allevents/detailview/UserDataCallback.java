package com.dalsato.allevents.detailview;

/**
 * Hears that UserDataLoader finished, and whether the user data was loaded.
 */
public interface UserDataCallback {
    void onDataLoaded(boolean loaded);
}
