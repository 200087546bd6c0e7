/*
 * The constructor builds and shows the AlertDialog itself and keeps no reference to it. Each way
 * out reaches the listener once: accepting sends "1", and declining or cancelling calls
 * onDismissed.
 */
package com.dalsato.allevents.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalsato.allevents.R;

/**
 * The stories terms; it shows itself. Accepting hands the listener the code of accepted terms,
 * "1" (the stories_toc_accepted value); declining or closing the dialog calls onDismissed.
 */
public class TermsDialog {

    public TermsDialog(Activity activity, final LoginDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_terms_title)
                .setMessage(R.string.dlg_terms_text)
                .setPositiveButton(R.string.dlg_terms_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOptionSelected("1");
                    }
                })
                .setNegativeButton(R.string.dlg_terms_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDismissed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside cancels the dialog instead of clicking a button,
                        // so the button handlers never see it; this path reports onDismissed too.
                        listener.onDismissed();
                    }
                })
                .show();
    }
}
