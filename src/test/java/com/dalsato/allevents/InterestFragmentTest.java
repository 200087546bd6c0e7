/*
 * Checks UserIntrest when it is opened with interestClick. Picking music and pressing next saves
 * it under user_interests as a JSON array of tag_text objects and finishes the screen. With no
 * server running, next leaves interests saved earlier unchanged.
 */
package com.dalsato.allevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalsato.allevents.prefs.PrefsHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InterestFragmentTest {

    @Test
    public void pickedInterestsAreSaved() throws Exception {
        ApiServer.startForTests();
        Intent intent = new Intent().putExtra("interestClick", true);
        UserIntrest activity = Robolectric.buildActivity(UserIntrest.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.interest_list);
        // Polls for up to ten seconds of real time, idling the main looper so the list loaded off
        // the main thread can be delivered.
        long deadline = System.currentTimeMillis() + 10_000;
        while (list.getCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        int music = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // List items are plain strings matched by equals; music stays -1 if it isn't offered.
            if (list.getItemAtPosition(i).equals("music")) music = i;
        }
        list.setItemChecked(music, true);
        activity.findViewById(R.id.interest_next).performClick();

        // The saved value is parsed as a JSON array, so the test fails when nothing was saved.
        JSONArray saved = new JSONArray(PrefsHelper.getString(activity, "user_interests", null));
        assertEquals(1, saved.length());
        assertEquals("music", saved.getJSONObject(0).getString("tag_text"));
        // Opened from an interest click, the flow ends after this step.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextWithNoInterestsLoadedKeepsTheSavedOnes() throws Exception {
        // No stand-in: the interests can't be loaded.
        Intent intent = new Intent().putExtra("interestClick", true);
        UserIntrest activity = Robolectric.buildActivity(UserIntrest.class, intent).setup().get();
        // The interests are written after the screen is built, so only the next click could change
        // them.
        PrefsHelper.putString(activity, "user_interests", "[{\"tag_text\":\"music\"}]");
        // Lets the load that can't reach a server finish before next is pressed.
        Screens.settle();
        activity.findViewById(R.id.interest_next).performClick();

        // The stored text must match exactly, byte for byte.
        assertEquals("[{\"tag_text\":\"music\"}]", PrefsHelper.getString(activity, "user_interests", null));
    }
}
