package com.dalsato.allevents.helper;

/**
 * Hears true after a successful login and false when the login options are dismissed.
 */
public interface LoginResultListener {
    void onLoginResult(boolean success);
}
