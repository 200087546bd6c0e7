/*
 * Shows ConfirmDialog twice on one activity, pressing the positive button the first time and the
 * negative button the second, and collects each result the listener receives. The list must read 1
 * then 0, which maps yes to one and no to zero in click order.
 */
package com.dalsato.allevents.images;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dalsato.allevents.helper.DialogResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void givesOneForYesAndZeroForNo() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<Integer> results = new ArrayList<>();
        DialogResultListener listener = new DialogResultListener() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }
        };
        // Buttons are pressed in this order and results arrive in the same order, so the expected
        // list lines up with this array.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each round shows a fresh dialog, so getLatestDialog returns the one just shown.
            new ConfirmDialog().show(activity, "Confirm", "Close this page?", "Yes", "No", listener);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Drains the main looper so any result delivered by a posted message arrives before
            // the next dialog opens.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly two entries, so the dismissal that follows a button click adds no third result.
        assertEquals(Arrays.asList(1, 0), results);
    }
}
