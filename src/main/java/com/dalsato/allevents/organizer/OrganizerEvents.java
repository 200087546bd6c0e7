/*
 * Shows an organizer's events in a tabbed pager. onCreate inflates the layout, binds the tab and
 * pager views, then reads the title, organizer id and a start-page flag from the launching intent.
 * readIntentExtras must run before setupToolbar, which uses the title, and before the adapter is
 * built with the organizer id. Tabs are linked to the pager, and the flag then picks the first
 * page.
 */
package com.dalsato.allevents.organizer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.OrganizerPagerAdapter;

public class OrganizerEvents extends AppCompatActivity {

    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.orgpager)
    ViewPager viewPager;

    /**
     * Overwritten in readIntentExtras; true opens page 0 and false opens page 1.
     */
    private boolean showUpcoming = false;
    private String title = "", organizerId;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title);

            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organizer_profile_events);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.app_theme_background));

        ButterKnife.bind(this);

        readIntentExtras();
        setupToolbar();

        OrganizerPagerAdapter pagerAdapter = new OrganizerPagerAdapter(getSupportFragmentManager(), organizerId);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are built from the adapter set just above, so this has to follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        // When the intent has no "type" extra, getBooleanExtra returns true, so the pager opens on
        // page 0.
        if (showUpcoming) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }

    } // end OnCreate()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app's own R.id.home and the platform's android.R.id.home both act as back
        // navigation.
        switch (item.getItemId()) {
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void readIntentExtras() {
        // The title is read as a serializable extra and turned into text with toString; with no
        // "titlestring" key it falls back to "Events".
        if (getIntent().getExtras().containsKey("titlestring")) {
            title = getIntent().getSerializableExtra("titlestring").toString();
        } else {
            title = "Events";
        }
        organizerId = getIntent().getStringExtra("organizer_id");
        showUpcoming = getIntent().getBooleanExtra("type", true);
    }


}
