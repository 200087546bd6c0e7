/*
 * Parses one STORY JSON into StoryObj and checks fields drawn from the nested location, counters
 * and user objects and from the media array, then round-trips the object through a Parcel. The
 * media array holds two objects, then the number 5, then a third object, which shows parsing stops
 * at the first entry that is not an object. The parcel test changes the done flag and a media
 * label first, so it checks edited state as well as parsed state.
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
public class StoryObjTest {

    /**
     * The location has no longitude, the second media entry has no urls or counters, and
     * booking_url is an empty string.
     */
    private static final String STORY = "{\"story_id\":\"s1\",\"mark_as_done\":1,"
            + "\"location\":{\"name\":\"Goa\",\"latitude\":\"15.3\",\"place_id\":\"p9\"},"
            + "\"counters\":{\"views\":\"12\",\"pageviews\":\"30\",\"messages\":\"4\"},"
            + "\"user\":{\"first_name\":\"Ana\",\"last_name\":\"Lee\",\"avatar\":\"a.png\"},"
            + "\"media\":[{\"media_id\":\"m1\",\"media_urls\":{\"w300\":\"w.jpg\"},\"counters\":{\"views\":\"2\"}},"
            + "{\"media_id\":\"m2\",\"caption\":\"Beach\"}, 5, {\"media_id\":\"m3\"}],"
            + "\"booking_url\":\"\"}";

    @Test
    public void readsStoryWithMediaAndCounters() throws Exception {
        StoryObj s = new StoryObj(new JSONObject(STORY));
        // mark_as_done is the number 1 in the JSON and is read back as the string "1".
        assertEquals("1", s.getMarkAsDone());
        assertEquals("Goa", s.getLocationName());
        assertEquals("p9", s.getPlaceId());
        assertEquals("30", s.getPageViews());
        assertEquals("4", s.getMessages());
        // first_name and last_name from "user" are joined with a space.
        assertEquals("Ana Lee", s.getUserName());
        assertEquals("a.png", s.getAvatar());
        // The empty booking_url becomes null.
        assertNull(s.getBookingUrl());
        // A media entry that is not an object ends the list; the ones before it stay.
        assertEquals(2, s.getMediaList().size());
        StoryMediaClass first = s.getMediaList().get(0);
        assertEquals("w.jpg", first.getW300Url());
        // The first media entry's counters have no "messages" key, which is read as an empty
        // string rather than null.
        assertEquals("", first.getMessages());
        assertEquals("Beach", s.getMediaList().get(1).getCaption());
    }

    @Test
    public void survivesParcelWithMedia() throws Exception {
        StoryObj s = new StoryObj(new JSONObject(STORY));
        s.setDone(true);
        // The label is set on the second media entry after parsing, so reading it back shows media
        // entries carry their label through the parcel.
        s.getMediaList().get(1).setLabel("/sdcard/x.jpg");
        Parcel p = Parcel.obtain();
        s.writeToParcel(p, 0);
        p.setDataPosition(0);
        StoryObj back = StoryObj.CREATOR.createFromParcel(p);
        assertEquals("s1", back.getStoryId());
        assertEquals("Ana Lee", back.getUserName());
        assertEquals(true, back.isDone());
        // The parcel keeps the two-entry list that parsing produced, so m3 is not recovered.
        assertEquals(2, back.getMediaList().size());
        assertEquals("/sdcard/x.jpg", back.getMediaList().get(1).getLabel());
    }
}
