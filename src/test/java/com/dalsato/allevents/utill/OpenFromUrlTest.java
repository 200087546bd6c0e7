/*
 * Opens the URL handler with VIEW intents for an event link, an organizer link and a list link
 * against ApiServer, and checks which screen each one starts and the id it passes on. The event's
 * screen also receives the loaded Event in its eventListData extra.
 */
package com.dalsato.allevents.utill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalsato.allevents.CuratedListEvents;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.organizer.OrganizerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OpenFromUrlTest {

    @Test
    public void siteLinksOpenTheirScreens() throws Exception {
        ApiServer.startForTests();

        // The id each link ends with shows up in the started intent: the event named for 1001,
        // organizer_id 201 and list_id 301.
        Intent event = follow("https://outingsapp.example/new-york/jazz-on-the-pier/1001");
        assertEquals(EventDetailSinglePage.class.getName(), event.getComponent().getClassName());
        Event loaded = event.<Event>getParcelableArrayListExtra("eventListData").get(0);
        assertEquals("Jazz on the Pier", loaded.getEventName());

        Intent organizer = follow("https://outingsapp.example/org/201");
        assertEquals(OrganizerProfile.class.getName(), organizer.getComponent().getClassName());
        assertEquals("201", organizer.getStringExtra("organizer_id"));

        Intent list = follow("https://outingsapp.example/list/301");
        assertEquals(CuratedListEvents.class.getName(), list.getComponent().getClassName());
        assertEquals("301", list.getStringExtra("list_id"));
    }

    /** Opens the link as the manifest's filter hands it over and returns the screen it starts. */
    private static Intent follow(String link) throws InterruptedException {
        // The controller is dropped; only the intent the screen starts is used.
        Robolectric.buildActivity(OpenFromUrl.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent started = null;
        // Up to 200 rounds of 50 ms looper time plus a 20 ms sleep; if nothing starts, null is
        // returned and the caller's getComponent throws.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            // Takes the intent off the application's started queue, so the next follow sees only
            // its own.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }
}
