package com.dalsato.allevents.detailview;

import java.util.ArrayList;

/**
 * Gets the photos PhotoLoader fetched for an event (possibly none), or hears that the fetch failed.
 */
public interface PhotoLoadListener {
    void onPhotosLoaded(ArrayList<EventPhoto> photos);

    void onPhotosLoadFailed();
}
