/*
 * Checks the city event list and the event page it opens, against the server started by
 * ApiServer.startForTests, with Ben (id "2") logged in. The first test reads list positions and
 * opens the first event. It then taps attend and rebuilds the page from the same intent, to see
 * that the attendance was kept by the server. The second test opens two events by name through
 * open and compares which sections each page shows, and what the interested toggle does. settle
 * follows each build or tap, so replies and delayed work have run before the assertions.
 */
package com.dalsato.allevents.activities;

import static com.dalsato.allevents.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventListNewTest {

    @Test
    public void listsTheCitysEventsAndOneOpensToBeAttended() throws Exception {
        ApiServer.startForTests();
        // The Facebook SDK's init provider is set up before any screen is built.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // Clears the cached session so Ben's login below is the one every screen sees.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ben@mail.example", "tok-ben", "2");

        // As the search screen's nearby-city tap opens it.
        Intent intent = new Intent().putExtra("city", "San Francisco").putExtra("query", "San Francisco");
        EventListNew list = Robolectric.buildActivity(EventListNew.class, intent).setup().get();
        settle();
        ListView events = (ListView) list.findViewById(R.id.EventList);
        // getItemAtPosition counts header rows, so index 2 is the first event; the cast fails if a
        // header is found there instead.
        Event first = (Event) events.getItemAtPosition(2); // after the list's two headers
        assertEquals("Founders Mixer", first.getEventName()); // featured first
        assertEquals("Bay Sunset Sessions", ((Event) events.getItemAtPosition(3)).getEventName());
        // getCount includes headers and footers. Subtracting the footers leaves two headers plus
        // four events, so 6 is expected.
        assertEquals(2 + 4, events.getCount() - events.getFooterViewsCount()); // its four upcoming events only

        events.performItemClick(null, 2, 2);
        // The page's intent is taken from the list screen's shadow, so the page is built exactly
        // as the tap asked.
        Intent opened = shadowOf(list).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(EventDetailSinglePage.class, opened).setup().get();
        settle();
        assertEquals("Founders Mixer", ((TextView) page.findViewById(R.id.dtl_tv_title)).getText().toString());
        assertEquals("ARE YOU ATTENDING?", ((TextView) page.findViewById(R.id.dtl_tv_attendevent_text)).getText().toString());
        page.findViewById(R.id.dtl_bt_attendevent).performClick();
        settle();

        // A new page built from the same intent loads the event again, so the changed text must
        // come from what the server kept after the attend tap.
        page = Robolectric.buildActivity(EventDetailSinglePage.class, opened).setup().get();
        settle();
        assertEquals("You are attending this event", ((TextView) page.findViewById(R.id.dtl_tv_attendevent_text)).getText().toString());
    }

    @Test
    public void bookingInquiryShowsOnlyOnEventsTakingThemNoEmptyAttendeesCardAndInterestedIsConfirmed() throws Exception {
        ApiServer.startForTests();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ben@mail.example", "tok-ben", "2");
        EventListNew list = Robolectric.buildActivity(EventListNew.class, new Intent().putExtra("city", "San Francisco").putExtra("query", "San Francisco")).setup().get();
        settle();
        // open is called for each name in turn; each call taps the row and builds its own page, so
        // both pages exist side by side.
        Activity mixer = open(list, "Founders Mixer"), workshop = open(list, "Intro to Woodworking"); // the workshop sells tickets and takes inquiries
        assertEquals(View.GONE, mixer.findViewById(R.id.dtl_lay_booking_inqury).getVisibility());
        assertEquals(View.VISIBLE, workshop.findViewById(R.id.dtl_lay_booking_inqury).getVisibility());
        // The workshop page hides its attendees card.
        assertEquals(View.GONE, workshop.findViewById(R.id.dtl_lay_attendeslist).getVisibility());

        workshop.findViewById(R.id.dtl_relative_interested).performClick(); // the ticketed event's toggle
        settle();
        // After the toggle the interested choice card is hidden and the value text reads
        // "Interested". isShown also requires every ancestor of the text to be visible.
        assertEquals(View.GONE, workshop.findViewById(R.id.card_interested_or_not).getVisibility());
        assertTrue(workshop.findViewById(R.id.txt_interested_value).isShown());
        assertEquals("Interested", ((TextView) workshop.findViewById(R.id.txt_interested_value)).getText().toString());
    }

    /**
     * Scans every position, headers included, and clicks each Event whose name equals the given
     * one. The page is built from the first intent the list screen started; with no match that
     * intent is null.
     */
    private static Activity open(EventListNew list, String name) throws InterruptedException {
        ListView events = (ListView) list.findViewById(R.id.EventList);
        for (int i = 0; i < events.getCount(); i++) {
            if (events.getItemAtPosition(i) instanceof Event && name.equals(((Event) events.getItemAtPosition(i)).getEventName())) events.performItemClick(null, i, i);
        }
        Activity page = Robolectric.buildActivity(EventDetailSinglePage.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        return page;
    }
}
