/*
 * Checks that LoginActivityForAll starts EventsCitypage and finishes itself during create alone.
 * The Facebook SDK gets an application id and is initialized before the activity is built. Only
 * create runs, so the start and the finish must both happen in onCreate.
 */
package com.dalsato.allevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityForAllTest {

    @Test
    public void opensTheCityPageAndCloses() {
        FacebookSdk.setApplicationId("1");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        LoginActivityForAll login = Robolectric.buildActivity(LoginActivityForAll.class).create().get();
        assertEquals(EventsCitypage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
