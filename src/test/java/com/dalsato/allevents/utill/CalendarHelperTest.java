/*
 * Exercises CalendarHelper's database on this test's application: the event and recent-event
 * tables with cleanUp, the attending list's order and clearing, notifications with their seen
 * flag, and chat messages by conversation.
 */
package com.dalsato.allevents.utill;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import com.dalsato.allevents.chat.ChatMessage;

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
        // Times are seconds since the epoch, so now - 60 is a minute ago and now + 86400 a day
        // ahead.
        long now = System.currentTimeMillis() / 1000;
        helper.addEvent("1", "Past", "u", "l", "b", "t", "tl", "Mon", String.valueOf(now - 60));
        helper.addEvent("2", "Coming", "u", "l", "b", "t", "tl", "Tue", String.valueOf(now + 86400));
        helper.addRecentEvent("1", "Past", "u", "l", "b", "t", "tl", "Mon", String.valueOf(now - 60));
        helper.cleanUp();
        // After cleanUp only the future event stays in events, and the past recent event is gone
        // from recent_events.
        assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "events"));
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "recent_events"));

        helper.saveAttendingEvent("2", String.valueOf(now + 200), "{\"event_id\":\"2\"}");
        helper.saveAttendingEvent("3", String.valueOf(now + 100), "{\"event_id\":\"3\"}");
        // Returned by time, not insertion order: event 3 at now + 100 comes before event 2 at now
        // + 200.
        assertEquals(Arrays.asList("{\"event_id\":\"3\"}", "{\"event_id\":\"2\"}"), helper.getAttendingEvents());
        helper.clearAttendingEvents();
        assertEquals(0, helper.getAttendingEvents().size());
    }

    @Test
    public void storesNotificationsAndChatMessages() throws Exception {
        CalendarHelper helper = new CalendarHelper(RuntimeEnvironment.getApplication());
        // sqlEscapeString wraps the JSON in single quotes before it is stored.
        helper.insertNotification(5, "0", "100", "0", DatabaseUtils.sqlEscapeString("{\"type\":\"new-follower\"}"),
                "external");
        helper.insertNotification(6, "0", "200", "0", DatabaseUtils.sqlEscapeString("{\"id\":\"6\"}"), "internal");
        assertEquals("new-follower", helper.loadPendingJson().get(0).getType());
        // Row 5 (external) comes back in the pending list and row 6 (internal) in the recent list,
        // still wrapped in the quotes added above.
        assertEquals(Arrays.asList("'{\"id\":\"6\"}'"), helper.loadRecentJson());
        helper.markAsRead("6");
        assertEquals("1", helper.getHasSeenStatus("6"));
        // Marking row 6 leaves row 5 unseen.
        assertEquals("0", helper.getHasSeenStatus("5"));

        ChatMessage message = new ChatMessage();
        message.setMessageId("9");
        message.setConversationId("c1");
        message.setWithUserId("u2");
        message.setMessage("hi");
        helper.saveChatMessage(message);
        assertEquals("hi", helper.getMessages("c1", "u2").get(0).getMessage());
        helper.deleteConversation("c1");
        // Deleting by conversation id empties the messages read back for it.
        assertEquals(0, helper.getMessages("c1", "u2").size());
    }
}
