package com.dalsato.allevents.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the home screen: 0 the personalized feed, 1 explore, 2 (when shown) stories. It
 * reads the caller's own list, so a page the caller adds shows after notifyDataSetChanged.
 */
public class CityPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private CharSequence[] titles = new CharSequence[]{"FOR YOU", "EXPLORE", "STORIES"};

    public CityPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Pages can be removed, so the pager must look each one up again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Takes the page out of the shared list and redraws the pager.
     */
    public void removePage(int position) {
        fragments.remove(position);
        notifyDataSetChanged();
    }
}
