/*
 * Opens StoriesFeedByActivity for a StoryActivity pinned to Pier 40's coordinates and checks what
 * it shows from ApiServer. One test polls the visible text of the stories list until a Pier 40
 * story appears, then checks that a story from elsewhere is absent. The other opens an activity
 * with no stories there and checks the screen stays open. openAtPier40 starts the server and
 * builds the intent both tests share, and collect flattens a view tree into text.
 */
package com.dalsato.allevents.aestories;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.Screens;
import com.dalsato.allevents.model.StoryActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StoriesFeedByActivityTest {

    @Test
    public void listsTheStoriesOfTheActivityAroundItsPlace() throws Exception {
        // As StoriesAdapter opens it from a story's title: Kayaking (801) at Pier 40.
        StoriesFeedByActivity activity = openAtPier40("Kayaking", "801");

        View list = activity.findViewById(R.id.recycler_stories);
        StringBuilder texts = new StringBuilder();
        // A 10-second limit means a feed that never loads fails the assertion below instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!texts.toString().contains("Pier 40") && System.currentTimeMillis() < deadline) {
            // Moves the main looper's clock 100 ms per round so posted and delayed UI work runs.
            // The short sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Cleared before each pass so the text reflects only what the list shows now.
            texts.setLength(0);
            collect(list, texts);
        }
        assertTrue(texts.toString(), texts.toString().contains("Pier 40"));
        // This absence check runs only after the presence check, so the list has already loaded.
        assertFalse(texts.toString(), texts.toString().contains("Smorgasburg"));
    }

    @Test
    public void anActivityWithNoStoriesAroundOpens() throws Exception {
        StoriesFeedByActivity activity = openAtPier40("Sailing", "899");
        // After Screens.settle returns, an empty result must not have closed the screen.
        Screens.settle();
        assertFalse(activity.isFinishing());
    }

    /** Starts the stand-in and opens the screen for the named activity at Pier 40. */
    private static StoriesFeedByActivity openAtPier40(String name, String id) {
        ApiServer.startForTests();
        StoryActivity activity = new StoryActivity();
        activity.setName(name);
        activity.setId(id);
        activity.setLatitude("40.7290");
        activity.setLongitude("-74.0120");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoriesFeedByActivity.class).putExtra("activity", activity);
        return Robolectric.buildActivity(StoriesFeedByActivity.class, intent).setup().get();
    }

    /**
     * Walks the tree depth-first in child order and appends each visible TextView's text followed
     * by a bar. Hidden TextViews are skipped, but a ViewGroup's children are visited whatever the
     * group's own visibility.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
