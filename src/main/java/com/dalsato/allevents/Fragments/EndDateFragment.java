package com.dalsato.allevents.Fragments;

import com.dalsato.allevents.helper.DateSelectionListener;

/**
 * The "END" tab of the calendar dialog: as StartDateFragment, but a picked day goes to the listener
 * as the end date (position 2).
 */
public class EndDateFragment extends StartDateFragment {

    public EndDateFragment() {
    }

    public EndDateFragment(DateSelectionListener dateListener) {
        super(dateListener);
    }

    @Override
    protected int position() {
        return 2;
    }
}
