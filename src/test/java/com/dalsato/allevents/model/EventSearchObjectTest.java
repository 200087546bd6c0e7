package com.dalsato.allevents.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventSearchObjectTest {

    @Test
    public void filtersReachTheList() {
        // As the explore row's tap builds it: city, keywords, category tag and type.
        EventSearchObject search = new EventSearchObject();
        search.setCity("Boston");
        search.setKeywords("concert,live,gig,jazz");
        search.setCategoryTag("music");
        search.setType("featured");
        search.setStartDate("2026-12-18");
        Intent intent = new Intent().putExtra("event_search_obj", search);

        // startActivity sends the intent through a parcel.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(getClass().getClassLoader());

        // As EventListNew reads it.
        EventSearchObject read = (EventSearchObject) received.getParcelableExtra("event_search_obj");
        assertEquals("Boston", read.getCity());
        assertEquals("concert,live,gig,jazz", read.getKeywords());
        assertEquals("music", read.getCategoryTag());
        assertEquals("2026-12-18", read.getStartDate());
        // What was not chosen keeps its default: all events, no venue, no end date.
        assertEquals("All Events", read.getCategoryName());
        assertEquals("", read.getVenue());
        assertEquals("", read.getEndDate());
    }
}
