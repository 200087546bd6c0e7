/*
 * Opens EventsCitypage against ApiServer and checks two paths. With location permission granted,
 * the city picker's current-location row moves the page to the nearest city once a device fix
 * arrives. A Google login cancelled from the add-story button's login dialog must not lead to the
 * story publishing screen. AppStart.settle lets the page finish loading between steps, and click
 * finds a view by its text and taps it.
 */
package com.dalsato.allevents;

import static com.dalsato.allevents.Screens.shown;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.allevents.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import apistandin.ApiServer;

/** The city picker's current-location row moves the home page to the device's nearest city. */
@RunWith(RobolectricTestRunner.class)
public class EventsCitypageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void currentLocationRowMovesThePageToTheNearestCity() throws Exception {
        ApiServer.startForTests();
        // The permission is granted before the page is built, so the page finds it in place from
        // the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventsCitypage page = Robolectric.buildActivity(EventsCitypage.class).setup().get();
        new AppStart().settle(page);
        // The device had no fix yet: the page shows New York and offers to pick a city. Now it is in London.
        new AppStart().locate("51.51,-0.12");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the confirm lets the city picker open and fill its rows before they are
        // searched.
        new AppStart().settle(page);
        assertTrue(click(page.getWindow().getDecorView(), "Use current location"));
        new AppStart().settle(page);
        String shown = shown(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|London|") && shown.contains("|Late at the Gallery|"));
    }

    @Test
    public void aCancelledLoginPostsNoStory() throws Exception {
        ApiServer.startForTests();
        EventsCitypage page = Robolectric.buildActivity(EventsCitypage.class).setup().get();
        new AppStart().settle(page);
        // currentPage is set straight to index 2, the page whose add-story button the test uses;
        // the field name must match the activity's.
        ReflectionHelpers.setField(page, "currentPage", 2);
        // Drains the activities started so far, so the next one read is the one the Google option
        // starts.
        while (shadowOf(page).getNextStartedActivity() != null) { }
        page.findViewById(R.id.fab_add_story).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_login_google).performClick();
        // The started sign-in comes back cancelled with no data, as when the user backs out.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(page).getNextStartedActivity();
        // Passes when nothing was started or the started screen isn't PublishStories; the message
        // shows the intent.
        assertTrue(String.valueOf(next), next == null || !next.getComponent().getClassName().endsWith("PublishStories"));
    }

    /**
     * Depth-first search for a TextView whose whole text equals text. From a match it walks up the
     * parents to the first view with a click listener and clicks that, since a row's label need
     * not be clickable itself. It returns false when no view matches or a match has no clickable
     * ancestor.
     */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View row = v; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                if (row.hasOnClickListeners()) return row.performClick();
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
