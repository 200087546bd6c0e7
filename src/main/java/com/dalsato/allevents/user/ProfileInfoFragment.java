/*
 * Fills the profile's info panel from the fragment arguments: two count lines formatted from
 * string resources, and a one-page pager whose page is a UserEventsFragment for this user, linked
 * to a SlidingTabLayout strip. The layout is inflated in onCreateView and filled in onViewCreated,
 * once its views exist.
 */
package com.dalsato.allevents.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.allevents.R;

/**
 * The info panel of UserProfile: the user's followers and followings counts over a tab strip whose
 * page lists the events the user attends and has attended. Its arguments are CharSequences: name,
 * user_id, followers_count, org_following_count, users_following_count, events_attended_count.
 */
public class ProfileInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // String.valueOf turns a missing argument into the text "null" rather than failing; these
        // three are final because the anonymous adapter below reads them.
        final String name = String.valueOf(args.getCharSequence("name"));
        final String userId = String.valueOf(args.getCharSequence("user_id"));
        final String eventsCount = String.valueOf(args.getCharSequence("events_attended_count"));

        TextView followers = (TextView) view.findViewById(R.id.profile_info_followers);
        // The count goes into the resource's format string as its only argument; the followings
        // line passes two, organizations followed then users followed.
        followers.setText(getString(R.string.profile_info_followers, args.getCharSequence("followers_count")));
        TextView followings = (TextView) view.findViewById(R.id.profile_info_followings);
        followings.setText(getString(R.string.profile_info_followings, args.getCharSequence("org_following_count"),
                args.getCharSequence("users_following_count")));

        ViewPager pager = (ViewPager) view.findViewById(R.id.profile_info_pager);
        // The child fragment manager is used because the page fragments live inside this fragment.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The tab's title doubles as the page fragment's first argument, so both carry the
                // same text.
                return UserEventsFragment.newInstance(getPageTitle(position), userId, "Following", name);
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Bold tags wrap the count: a count of 12 gives "<b>12</b> Events".
                return "<b>" + eventsCount + "</b> Events";
            }
        });
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.profile_info_tabs);
        tabs.setViewPager(pager);
    }
}
