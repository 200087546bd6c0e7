package com.dalsato.allevents.callbacks;

/**
 * Gets the email address submitted in CitySelectorDialog.
 */
public interface ActionListener {
    void onSubmit(String email);
}
