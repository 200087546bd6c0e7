package com.dalsato.allevents.utill;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    @Test
    public void storesListsAndCleansEvents() {
        CalendarHelper helper = new CalendarHelper(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;
        helper.addEvent("1", "Past", "u", "l", "b", "t", "tl", "Mon", String.valueOf(now - 60));
        helper.addEvent("2", "Coming", "u", "l", "b", "t", "tl", "Tue", String.valueOf(now + 86400));
        helper.addRecentEvent("1", "Past", "u", "l", "b", "t", "tl", "Mon", String.valueOf(now - 60));
        helper.cleanUp();
        assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "events"));
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "recent_events"));

        helper.saveAttendingEvent("2", String.valueOf(now + 200), "{\"event_id\":\"2\"}");
        helper.saveAttendingEvent("3", String.valueOf(now + 100), "{\"event_id\":\"3\"}");
        assertEquals(Arrays.asList("{\"event_id\":\"3\"}", "{\"event_id\":\"2\"}"), helper.getAttendingEvents());
        helper.clearAttendingEvents();
        assertEquals(0, helper.getAttendingEvents().size());
    }
}
