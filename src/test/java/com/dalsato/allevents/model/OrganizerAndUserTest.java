/*
 * Checks JSON parsing rules for OrganizerObjNew and NetworkUser. is_following counts only for the
 * value 1, an empty "about" becomes null, first and last names are joined, and the events array is
 * kept.
 */
package com.dalsato.allevents.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrganizerAndUserTest {

    @Test
    public void organizerIsFollowedOnlyForOne() throws Exception {
        assertEquals(true, new OrganizerObjNew(new JSONObject("{\"is_following\":1}")).isFollowing());
        // A JSON true is not accepted as following; only the number 1 is.
        assertEquals(false, new OrganizerObjNew(new JSONObject("{\"is_following\":true}")).isFollowing());
        OrganizerObjNew o = new OrganizerObjNew(new JSONObject("{\"name\":\"Club\",\"about\":\"\",\"followers_count\":\"8\"}"));
        // An empty "about" string is stored as null.
        assertNull(o.getAbout());
        assertEquals("8", o.getFollowersCount());
    }

    @Test
    public void networkUserJoinsNamesAndKeepsEvents() throws Exception {
        NetworkUser u = new NetworkUser(new JSONObject("{\"first_name\":\"Ana\",\"last_name\":\"Lee\",\"is_following\":1,\"events\":[11,12]}"));
        assertEquals("Ana Lee", u.getName());
        // The numeric is_following 1 comes back from NetworkUser as the string "1".
        assertEquals("1", u.getFollowing());
        assertEquals(2, u.getEvents().size());
        // With no last_name, the name is the first name alone, with no trailing space.
        assertEquals("Ana", new NetworkUser(new JSONObject("{\"first_name\":\"Ana\"}")).getName());
    }
}
