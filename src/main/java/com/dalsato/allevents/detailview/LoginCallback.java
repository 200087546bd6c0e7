package com.dalsato.allevents.detailview;

/**
 * Hears how a login started by a screen ended: true when it finished, false when it was
 * cancelled or failed.
 */
public interface LoginCallback {
    void onLoginResult(boolean success);
}
