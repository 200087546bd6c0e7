/*
 * Drives the story screen into its location search and back. PublishStories is built with a saved
 * login and the story terms flag already set, and a click on its location field starts
 * SelectLocationActivity. That started intent is reused twice: to build the search screen and to
 * return its result. Typed text must fill the autocomplete adapter with matching places from
 * ApiServer. Clicking a suggestion must finish the search, and after its result is handed back the
 * story's location text must show the picked name.
 */
package com.dalsato.allevents.aestories;

import static com.dalsato.allevents.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.preferences.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiServer;

/** A story's location search suggests the stand-in's places for what is typed; the pick fills the story's place. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void suggestsPlacesForEachTermAndThePickFillsTheStorysPlace() throws Exception {
        ApiServer.startForTests();
        LoginSession.getInstance(app).saveUser("eli@mail.example", "tok-eli", "5");
        // Stored before PublishStories is built, so the flag is already in place when the screen
        // starts.
        PrefsHelper.putBoolean(app, "is_story_terms_accepted", true);
        PublishStories story = Robolectric.buildActivity(PublishStories.class).setup().get();
        shadowOf(app).getNextStartedActivity(); // the photo picker it opens at once, left open
        story.findViewById(R.id.txt_select_location).performClick();
        // Kept for two uses: it builds the search screen and, later, it is the request the result
        // is delivered against.
        Intent pick = shadowOf(app).getNextStartedActivity();
        SelectLocationActivity search = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();

        final AutoCompleteTextView input = search.findViewById(R.id.autocomplete_places);
        input.setText("loft");
        // Whole-list match: exactly these two suggestions in this order. The bars on both sides
        // stop a partial name from matching.
        waitFor(() -> suggestions(input.getAdapter()).equals("|Brooklyn Table Loft, New York|Makers Loft, San Francisco|"));
        input.setText("london");
        // Only the first two suggestions are pinned here; more may follow them.
        waitFor(() -> suggestions(input.getAdapter()).startsWith("|London, England, United Kingdom|South Bank Gallery, London|"));
        // Position 1 is the second suggestion, the gallery. The listener is called directly with
        // null views rather than through a real tap.
        input.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(search::isFinishing);

        // Delivers the search screen's result to the story screen as a reply to the original
        // request intent.
        shadowOf(story).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("South Bank Gallery", ((TextView) story.findViewById(R.id.txt_select_location)).getText().toString());
    }

    /**
     * Joins the adapter's items with a bar before and after each one. For example, items A and B
     * give "|A|B|", and an empty adapter gives "|".
     */
    private static String suggestions(ListAdapter adapter) {
        StringBuilder all = new StringBuilder("|");
        for (int i = 0; i < adapter.getCount(); i++) all.append(adapter.getItem(i)).append('|');
        return all.toString();
    }
}
