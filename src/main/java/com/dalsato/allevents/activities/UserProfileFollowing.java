/*
 * Shows what a user follows in a tabbed pager, with a single organizers tab. onCreate binds views
 * with ButterKnife, copies the user extras into static fields, sets up the toolbar and then
 * attaches the pager adapter. The static fields must be set before setAdapter, because the tab
 * fragments are created from the adapter and read them at that point. The view bindings are
 * released in onDestroy.
 */
package com.dalsato.allevents.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.Fragments.FollowingOrganizerFragment;
import com.dalsato.allevents.R;

/**
 * What a user follows, in tabs (user_id, user_name and the title viewname come as extras). The
 * tab fragments read userId and userName when they are created.
 */
public class UserProfileFollowing extends AppCompatActivity {
    /**
     * Static, so every instance shares these values; opening this screen again for another user
     * replaces them for all instances.
     */
    public static String userId, userName;

    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.followingpager)
    ViewPager viewPager;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_following);
        // Must follow setContentView, or the bound views would not be found.
        unbinder = ButterKnife.bind(this);

        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");
        String title = getIntent().getStringExtra("viewname");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Falls back to "Followings" when no viewname extra is given.
            toolbar.setTitle(title != null ? title : "Followings");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        // FragmentPagerAdapter calls getItem only when no fragment for that position already
        // exists in the fragment manager, so a new fragment is not built on every swipe.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new FollowingOrganizerFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(R.string.profile_tab_organizers);
            }
        });
        // Builds the tabs from the adapter's count and getPageTitle, so this must come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound view references after the activity is destroyed.
        unbinder.unbind();
    }
}
