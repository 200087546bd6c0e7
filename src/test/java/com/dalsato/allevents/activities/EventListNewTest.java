package com.dalsato.allevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventListNewTest {

    @Test
    public void listsTheCitysEventsAndOneOpensToBeAttended() throws Exception {
        ApiServer.startForTests();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ben@mail.example", "tok-ben", "2");

        // As the search screen's nearby-city tap opens it.
        Intent intent = new Intent().putExtra("city", "San Francisco").putExtra("query", "San Francisco");
        EventListNew list = Robolectric.buildActivity(EventListNew.class, intent).setup().get();
        settle();
        ListView events = (ListView) list.findViewById(R.id.EventList);
        Event first = (Event) events.getItemAtPosition(2); // after the list's two headers
        assertEquals("Founders Mixer", first.getEventName()); // featured first
        assertEquals("Bay Sunset Sessions", ((Event) events.getItemAtPosition(3)).getEventName());
        assertEquals(2 + 4, events.getCount() - events.getFooterViewsCount()); // its four upcoming events only

        events.performItemClick(null, 2, 2);
        Intent opened = shadowOf(list).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(EventDetailSinglePage.class, opened).setup().get();
        settle();
        assertEquals("Founders Mixer", ((TextView) page.findViewById(R.id.dtl_tv_title)).getText().toString());
        assertEquals("ARE YOU ATTENDING?", ((TextView) page.findViewById(R.id.dtl_tv_attendevent_text)).getText().toString());
        page.findViewById(R.id.dtl_bt_attendevent).performClick();
        settle();

        page = Robolectric.buildActivity(EventDetailSinglePage.class, opened).setup().get();
        settle();
        assertEquals("You are attending this event", ((TextView) page.findViewById(R.id.dtl_tv_attendevent_text)).getText().toString());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }
}
