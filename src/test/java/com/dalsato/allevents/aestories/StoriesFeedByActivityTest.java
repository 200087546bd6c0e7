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
        ApiServer.startForTests();
        // As StoriesAdapter opens it from a story's title: Kayaking (801) at Pier 40.
        StoryActivity kayaking = new StoryActivity();
        kayaking.setName("Kayaking");
        kayaking.setId("801");
        kayaking.setLatitude("40.7290");
        kayaking.setLongitude("-74.0120");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoriesFeedByActivity.class).putExtra("activity", kayaking);
        StoriesFeedByActivity activity = Robolectric.buildActivity(StoriesFeedByActivity.class, intent).setup().get();

        View list = activity.findViewById(R.id.recycler_stories);
        StringBuilder texts = new StringBuilder();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!texts.toString().contains("Pier 40") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            texts.setLength(0);
            collect(list, texts);
        }
        assertTrue(texts.toString(), texts.toString().contains("Pier 40"));
        assertFalse(texts.toString(), texts.toString().contains("Smorgasburg"));
    }

    @Test
    public void anActivityWithNoStoriesAroundOpens() throws Exception {
        ApiServer.startForTests();
        StoryActivity sailing = new StoryActivity();
        sailing.setName("Sailing");
        sailing.setId("899");
        sailing.setLatitude("40.7290");
        sailing.setLongitude("-74.0120");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoriesFeedByActivity.class).putExtra("activity", sailing);
        StoriesFeedByActivity activity = Robolectric.buildActivity(StoriesFeedByActivity.class, intent).setup().get();
        Screens.settle();
        assertFalse(activity.isFinishing());
    }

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
