package com.dalsato.allevents.helper;

/**
 * Hears a login or terms dialog: onOptionSelected with the option chosen ("fb", "google", "terms",
 * "privacy", or the code of accepted terms), onDismissed when it is closed without one.
 */
public interface LoginDialogListener {
    void onOptionSelected(String option);

    void onDismissed();
}
