/*
 * Builds Event objects from small JSON strings and checks how fields are read. A text field may be
 * a plain string or an object holding an "@cdata" string. "featured" replaces the label with
 * "Featured" only for a non-zero value. Fields and the saved flag must survive a Parcel round
 * trip.
 */
package com.dalsato.allevents.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Test
    public void nameIsReadAsStringOrCdata() throws Exception {
        assertEquals("Jazz Night", new Event(new JSONObject("{\"eventname\":\"Jazz Night\"}")).getEventName());
        // Both eventname and location are wrapped objects here, and their getters return the inner
        // "@cdata" string.
        Event e = new Event(new JSONObject("{\"eventname\":{\"@cdata\":\"Food Fair\"},\"location\":{\"@cdata\":\"Pier 3\"}}"));
        assertEquals("Food Fair", e.getEventName());
        assertEquals("Pier 3", e.getLocation());
    }

    @Test
    public void featuredReplacesLabelUnlessZero() throws Exception {
        assertEquals("Featured", new Event(new JSONObject("{\"label\":\"Music\",\"featured\":1}")).getLabel());
        // A string "0" and, on the next line, a JSON null both leave the label as given.
        assertEquals("Music", new Event(new JSONObject("{\"label\":\"Music\",\"featured\":\"0\"}")).getLabel());
        assertEquals("Music", new Event(new JSONObject("{\"label\":\"Music\",\"featured\":null}")).getLabel());
    }

    @Test
    public void survivesParcel() throws Exception {
        // start_time is a JSON number read into a long, while latitude and longitude are strings
        // and stay strings.
        Event e = new Event(new JSONObject("{\"event_id\":\"7\",\"eventname\":\"Run\",\"start_time\":1700000000,"
                + "\"latitude\":\"12.5\",\"longitude\":\"77.1\",\"share_message\":\"Join\"}"));
        e.setSaved(true);
        Parcel p = Parcel.obtain();
        e.writeToParcel(p, 0);
        // Rewinds the parcel so reading starts where writing began.
        p.setDataPosition(0);
        Event back = Event.CREATOR.createFromParcel(p);
        assertEquals("7", back.getEventId());
        assertEquals(1700000000L, back.getStartTime());
        assertEquals("12.5", back.getLatitude());
        assertEquals("77.1", back.getLongitude());
        assertEquals("Join", back.getShareMessage());
        // share_message_wa was never in the JSON and comes back null, not empty.
        assertNull(back.getShareMessageWa());
        // saved is set after construction, so this shows the flag itself is written into the
        // parcel.
        assertEquals(true, back.isSaved());
    }
}
