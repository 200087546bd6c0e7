package com.dalsato.allevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalsato.allevents.start.AppStart;

import apistandin.ApiServer;

/** Issue 10: from the launcher the app reaches the city page and shows the stand-in's events of its city. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherReachesCityPageShowingTheCitysEvents() throws Exception {
        ApiServer.startForTests();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashTransparent.class.getName(), launch.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(SplashTransparent.class, launch).setup().get();
        for (int screen = 0; screen < 3 && !(shown instanceof EventsCitypage); screen++) {
            Intent next = new AppStart().settle(shown); // the start driver's host part; it declines the prompt
            assertTrue("stopped at " + shown.getClass().getSimpleName(), next != null);
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        assertTrue(shown instanceof EventsCitypage);
        new AppStart().settle(shown);
        // No device city is known (the prompt was declined), so the page shows New York's events (seed.json).
        assertTrue(texts(shown.getWindow().getDecorView(), new StringBuilder()).toString().contains("|Jazz on the Pier|"));
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.append('|').append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
