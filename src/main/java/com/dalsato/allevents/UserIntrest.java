/*
 * Hosts the interest-selection flow: InterestFragment first, then optionally CategoryFragment,
 * with both fragments calling back through the two listener interfaces. The "interestClick" extra,
 * kept in fromInterestClick, decides whether the interest step ends the activity or moves on to
 * categories. Opening the activity also saves a preference flag marking interests as selected.
 */
package com.dalsato.allevents;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dalsato.allevents.prefs.PrefsHelper;

public class UserIntrest extends FragmentActivity implements InterestFragment.OnInterestActionListener, CategoryFragment.OnCategoryActionListener {

    private boolean fromInterestClick = false;

    @Override
    public void onBackPressed() {
        // The back-stack count is read before super.onBackPressed pops an entry. If there was
        // nothing to pop, the activity is finished explicitly.
        boolean hadBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        super.onBackPressed();

        if (!hadBackStack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_interest);

        // The flag is written as true each time the activity is created, before the user picks
        // anything.
        PrefsHelper.putBoolean(this,"isUserInterestSelected",true);

        fromInterestClick = getIntent().getBooleanExtra("interestClick", false);


        if (findViewById(R.id.ui_frame_container) != null) {
            // After recreation the fragment manager restores the existing fragment, so a second
            // one is not added.
            if (savedInstanceState != null) {
                return;
            }

            try {

                InterestFragment firstFragment = new InterestFragment(fromInterestClick);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.ui_frame_container, firstFragment);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onInterestFinished() {
        this.finish();
    }

    @Override
    public void showCategoryOrFinish() {
        if ( fromInterestClick ) {
            this.finish();
        } else {
            CategoryFragment categoryFrag = new CategoryFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

            // The back-stack entry makes back return from categories to the interest fragment
            // instead of closing the activity.
            ft.addToBackStack((String) null);

            ft.replace(R.id.ui_frame_container, categoryFrag);
            ft.commit();


        }
    }


}
