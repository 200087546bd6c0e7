package com.dalsato.allevents.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.DateSelectionListener;

/**
 * The "START" tab of the calendar dialog: a month calendar from today on. A picked day goes to the
 * listener as the start date (position 1), with the month 0-based.
 */
public class StartDateFragment extends Fragment {

    private DateSelectionListener dateListener;

    public StartDateFragment() {
    }

    public StartDateFragment(DateSelectionListener dateListener) {
        this.dateListener = dateListener;
    }

    /** The date this tab sets: 1 the start, 2 the end (EndDateFragment). */
    protected int position() {
        return 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (dateListener == null) {
            if (getParentFragment() instanceof DateSelectionListener) {
                dateListener = (DateSelectionListener) getParentFragment();
            } else if (getActivity() instanceof DateSelectionListener) {
                dateListener = (DateSelectionListener) getActivity();
            }
        }
        View view = inflater.inflate(R.layout.fragment_date_select, container, false);
        CalendarView calendar = (CalendarView) view.findViewById(R.id.date_select_calendar);
        calendar.setMinDate(System.currentTimeMillis() - 1000);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                if (dateListener != null) {
                    dateListener.onDateSet(position(), year, month, dayOfMonth);
                }
            }
        });
        return view;
    }
}
