package com.dalsato.allevents.callbacks;

import android.location.Location;

/**
 * Gets one location fix, or null when there is none.
 */
public interface LocationCallback {
    void onLocation(Location location);
}
