package com.dalsato.allevents.callbacks;

/**
 * Gets the list name typed in ListNameDialog; create is false when an existing list is renamed.
 */
public interface NameCallback {
    void onNameEntered(boolean create, String listName);
}
