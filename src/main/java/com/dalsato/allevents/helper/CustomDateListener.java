package com.dalsato.allevents.helper;

/**
 * Gets the custom date range picked in CalenderDialogActivity, with its display text; the end
 * fields are 0 for a single day.
 */
public interface CustomDateListener {
    void onDateSet(String displayText, int startYear, int startMonth, int startDay,
                   int endYear, int endMonth, int endDay);
}
