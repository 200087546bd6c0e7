package com.dalsato.allevents.detailview;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalsato.allevents.R;

/**
 * A question with the caller's positive button and Cancel; it shows itself. The listener hears
 * true for the positive button, false for Cancel or when the dialog is closed without an answer.
 */
public class ConfirmDialog {

    public ConfirmDialog(Activity activity, String message, String title, String positive,
                         final ConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(true);
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onResult(false);
                    }
                })
                .show();
    }
}
