package com.dalsato.allevents.helper;

/**
 * Told by a story page that an action needs a logged-in user, so the host shows the login options.
 */
public interface LoginRequiredListener {
    void onLoginRequired();
}
