package com.dalsato.allevents;

import static com.dalsato.allevents.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalsato.allevents.start.AppStart;

import apistandin.ApiServer;

/** From the launcher the app reaches the city page and shows the stand-in's events of its city. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherReachesCityPageShowingTheCitysEvents() throws Exception {
        // No device city is known (the prompt was declined), so the page shows New York's events (seed.json).
        assertTrue(shown(cityPage().getWindow().getDecorView()).contains("|Jazz on the Pier|"));
    }

    /** Granted, with the device in San Francisco, the start opens on the nearest seed city. */
    @Test
    public void withLocationGrantedTheStartOpensOnTheDevicesCity() throws Exception {
        System.setProperty("start.grant", "true");
        new AppStart().locate("37.77,-122.42");
        String shown = shown(cityPage().getWindow().getDecorView());
        System.clearProperty("start.grant");
        assertTrue(shown, shown.contains("|San Francisco|") && shown.contains("|Founders Mixer|"));
    }

    private Activity cityPage() throws Exception {
        ApiServer.startForTests();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashTransparent.class.getName(), launch.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(SplashTransparent.class, launch).setup().get();
        Activity launcher = shown;
        for (int screen = 0; screen < 3 && !(shown instanceof EventsCitypage); screen++) {
            Intent next = new AppStart().settle(shown); // the start driver's host part; it answers the prompt
            assertTrue("stopped at " + shown.getClass().getSimpleName(), next != null);
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        assertTrue(shown instanceof EventsCitypage);
        assertTrue("the launcher stays under the app", launcher.isFinishing());
        new AppStart().settle(shown);
        return shown;
    }
}
