package com.dalsato.allevents.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalsato.allevents.Fragments.OrganizerPastEvent;
import com.dalsato.allevents.Fragments.OrganizerUpcomingEvents;

/**
 * The two tabs of an organizer's events: page 0 the upcoming events, page 1 the past ones. Each
 * page gets the organizer id as its "org_id" argument.
 */
public class OrganizerPagerAdapter extends FragmentStatePagerAdapter {

    private String organizerId;

    public OrganizerPagerAdapter(FragmentManager fm, String organizerId) {
        super(fm);
        this.organizerId = organizerId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new OrganizerUpcomingEvents() : new OrganizerPastEvent();
        Bundle args = new Bundle();
        args.putString("org_id", organizerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "UPCOMING" : "PAST";
    }
}
