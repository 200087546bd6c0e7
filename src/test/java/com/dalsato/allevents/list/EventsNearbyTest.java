package com.dalsato.allevents.list;

import static com.dalsato.allevents.Screens.shown;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalsato.allevents.R;
import com.dalsato.allevents.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiServer;

/** With the device in San Francisco the page lists the events near it; the radius bar reloads them. */
@RunWith(RobolectricTestRunner.class)
public class EventsNearbyTest {

    @Test
    public void listsTheEventsNearTheDeviceWithinTheChosenRadius() throws Exception {
        ApiServer.startForTests();
        new AppStart().locate("37.77,-122.42");
        EventsNearby page = Robolectric.buildActivity(EventsNearby.class).setup().get();
        new AppStart().settle(page);
        String within10 = shown(page.getWindow().getDecorView());
        assertTrue(within10, within10.contains("|Founders Mixer|") && within10.contains("|Bay Sunset Sessions|"));

        // Dragged to a fifth of the bar, it snaps to 5 km: Crissy Field (5.4 km away) drops out.
        View bar = page.findViewById(R.id.event_nearby_seekbar);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.getWidth() * 0.2f, bar.getHeight() / 2f, 0));
        }
        new AppStart().settle(page);
        String within5 = shown(page.getWindow().getDecorView());
        assertTrue(within5, within5.contains("|Founders Mixer|") && !within5.contains("|Bay Sunset Sessions|"));
    }
}
