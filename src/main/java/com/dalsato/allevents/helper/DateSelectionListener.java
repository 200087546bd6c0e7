package com.dalsato.allevents.helper;

/**
 * Gets a date picked on a calendar tab: position 1 is the start tab and 2 the end tab; the month
 * is 0-based.
 */
public interface DateSelectionListener {
    void onDateSet(int position, int year, int month, int dayOfMonth);
}
