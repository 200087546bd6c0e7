/*
 * Types a keyword into the search pager's box against ApiServer and checks that the pager then
 * shows the matching event's title but not an unmatched one.
 */
package com.dalsato.allevents.search;

import static com.dalsato.allevents.Screens.settle;
import static com.dalsato.allevents.Screens.shown;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AllSearchPagerTest {

    @Test
    public void typingAKeywordFindsItsEvents() throws Exception {
        ApiServer.startForTests();
        // As the home screen's search button opens it.
        AllSearchPager search = Robolectric.buildActivity(AllSearchPager.class).setup().get();
        settle();
        ((EditText) search.findViewById(R.id.pager_search_box)).setText("woodwork");
        Thread.sleep(1500); // the box waits a second (on a Timer) after the last keystroke
        settle();

        // shown is passed as each assertion's message, so a failure prints what the pager held;
        // titles are matched with their bars so part of a longer title does not count.
        String shown = shown(search.findViewById(R.id.general_viewpager));
        assertTrue(shown, shown.contains("|Intro to Woodworking|"));
        assertTrue(shown, !shown.contains("|Jazz on the Pier|"));
    }
}
