/*
 * Opens AttendeesList the way the event page does, with a one-person attendee list in its extras
 * plus the event id, share link and name. It checks that, once ApiServer has answered, the list
 * holds two attendees in a set order. The login singleton is reset and a user saved first, so the
 * screen has a logged-in user.
 */
package com.dalsato.allevents.detailview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AttendeesListTest {

    @Test
    public void listsEveryoneGoingToTheEvent() throws Exception {
        ApiServer.startForTests();
        // Clears any session a previous test left in the static singleton before saving this
        // test's user.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveUser("ava@mail.example", "tok-ava", "1");

        // As the event page opens it: the attendees it had loaded (here an older list), the event and its link.
        HashMap<String, String> ava = new HashMap<>();
        ava.put("user_id", "1");
        ava.put("name", "Ava Stone");
        ArrayList<HashMap<String, String>> users = new ArrayList<>();
        users.add(ava);
        // An ArrayList of HashMaps is Serializable, so the whole list travels as a single extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendeesList.class).putExtra("users", users)
                .putExtra("event_id", "1001").putExtra("share_url", "http://app.example/e/1001")
                .putExtra("event_name", "Jazz on the Pier");
        AttendeesList activity = Robolectric.buildActivity(AttendeesList.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.attendees_listview);

        long deadline = System.currentTimeMillis() + 10_000;
        // Compares against 2 because the extras already supply one row. The loop stops at two rows
        // or after 10 s.
        while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getCount());
        // Rows are the HashMaps themselves, read by their "name" key. The first row must still be
        // the attendee passed in.
        assertEquals("Ava Stone", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("name"));
        assertEquals("Ben Okafor", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("name"));
    }
}
