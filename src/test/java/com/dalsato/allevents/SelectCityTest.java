/*
 * Drives one path through a first login. The home screen starts login, and the test plays the
 * login screen's part by saving a user and returning RESULT_OK. The test then checks that
 * SelectCity is started next, and builds SelectCity from that same intent. It types a partial city
 * name, lets replies from the server started by ApiServer.startForTests arrive, and taps the first
 * result. Last, it checks the stored city and the screen opened after it. Each
 * getNextStartedActivity call takes one started intent off the application's queue, so the calls
 * must follow the order in which the screens start each other.
 */
package com.dalsato.allevents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apistandin.ApiServer;

/** After a first login from the home page, SelectCity finds and stores the city, then opens UserIntrest. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLoginPicksACityAndGoesOnToInterests() throws Exception {
        ApiServer.startForTests();
        EventsCitypage home = Robolectric.buildActivity(EventsCitypage.class).setup().get();
        new AppStart().settle(home);
        // startLogin gets null and "fb"; the intent it starts is the one answered below through
        // receiveResult.
        home.startLogin(null, "fb");
        // The login screen's side: the user is logged in at the stand-in and it returns OK.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(app).saveUser("ava@mail.example", "tok-ava", "1");
        // The result is delivered against the intent the home screen just started, so the home
        // screen handles it as the answer to its own login request.
        shadowOf(home).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectCity.class.getName(), next.getComponent().getClassName());

        SelectCity picker = Robolectric.buildActivity(SelectCity.class, next).setup().get();
        ((EditText) picker.findViewById(R.id.sc_et)).setText("Lon");
        new AppStart().settle(picker);
        ListView cities = (ListView) picker.findViewById(R.id.sc_lv_citynames);
        cities.performItemClick(null, 1, 1); // the row under the list's header
        // The chosen city is read back from PrefsHelper under "local_city"; the null default makes
        // a missing value fail the comparison with "London".
        assertEquals("London", PrefsHelper.getString(app, "local_city", null));
        assertEquals(UserIntrest.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
