/*
 * Drives LoginDialog on a Robolectric activity and appends every listener callback to one shared
 * list, so the final check covers both which callbacks arrived and their order. One dialog gets a
 * privacy-link click and then the fb option, a second gets the google option, and a third is
 * cancelled to produce the only dismissal.
 */
package com.dalsato.allevents.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalsato.allevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void handsTheChosenOptionToTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        LoginDialogListener listener = new LoginDialogListener() {
            @Override
            public void onOptionSelected(String option) {
                heard.add(option);
            }

            @Override
            public void onDismissed() {
                heard.add("dismissed");
            }
        };
        // ShadowDialog.getLatestDialog picks up whatever this constructor shows, so constructing
        // the dialog is enough to display it.
        new LoginDialog(activity, listener, true, "Login with Facebook to find friends.");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Login with Facebook to find friends.",
                ((TextView) dialog.findViewById(R.id.dlg_login_message)).getText().toString());
        // A page link leaves the chooser open; a login option closes it without a dismissal.
        dialog.findViewById(R.id.dlg_login_privacy).performClick();
        dialog.findViewById(R.id.dlg_login_facebook).performClick();
        // Only the end state is checked here; the final list shows that the earlier privacy click
        // reported "privacy" without closing or dismissing.
        assertFalse(dialog.isShowing());

        new LoginDialog(activity, listener);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_login_google).performClick();
        new LoginDialog(activity, listener);
        ShadowDialog.getLatestDialog().cancel();
        // Dialog cancel and dismiss listeners are delivered as messages on the main looper, so the
        // looper is drained before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order is "privacy" then "fb" from the first dialog, "google" from the
        // second, and "dismissed" only from the cancelled third. No dismissal follows either
        // option click.
        assertEquals(Arrays.asList("privacy", "fb", "google", "dismissed"), heard);
    }
}
