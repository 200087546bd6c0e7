package com.dalsato.allevents.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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

        String shown = texts(search.findViewById(R.id.general_viewpager), new StringBuilder()).toString();
        assertTrue(shown, shown.contains("|Intro to Woodworking|"));
        assertTrue(shown, !shown.contains("|Jazz on the Pier|"));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.append('|').append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
