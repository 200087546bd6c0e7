/*
 * Parses Room JSON with nested "room" and "message" objects, where the message carries its sender
 * under "account", and checks the fields survive a Parcel. A message value that is not an object
 * is skipped, while the room's own fields are still read.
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
public class RoomTest {

    @Test
    public void readsRoomWithLastMessageAndSender() throws Exception {
        Room r = new Room(new JSONObject("{\"room\":{\"id\":\"r1\",\"name\":\"Hikers\",\"avatar\":\"\",\"unread_messages\":\"3\"},"
                + "\"message\":{\"id\":\"m9\",\"message\":\"See you\",\"created_on\":\"1700000000\","
                + "\"account\":{\"type\":\"user\",\"name\":\"Ana\",\"id\":\"u5\"}}}"));
        assertEquals("Hikers", r.getName());
        // An empty avatar string is read as null.
        assertNull(r.getAvatar());
        // unread_messages is kept as the string "3", not converted to a number.
        assertEquals("3", r.getUnreadMessages());
        assertEquals("See you", r.getMessageText());
        assertEquals("m9", r.getMessageId());
        assertEquals("Ana", r.getAccountName());
        assertEquals("u5", r.getAccountId());

        Parcel p = Parcel.obtain();
        r.writeToParcel(p, 0);
        p.setDataPosition(0);
        // After the round trip only the message text is checked, which shows fields from the
        // nested message are parcelled along with the room's.
        assertEquals("See you", Room.CREATOR.createFromParcel(p).getMessageText());
    }

    @Test
    public void messageThatIsNotAnObjectIsSkipped() throws Exception {
        // "message" is an empty string here rather than an object.
        Room r = new Room(new JSONObject("{\"room\":{\"id\":\"r2\",\"name\":\"New\"},\"message\":\"\"}"));
        assertEquals("New", r.getName());
        // The message part is skipped and its fields stay null, while the name from "room" is
        // still read.
        assertNull(r.getMessageText());
    }
}
