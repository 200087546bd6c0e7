package com.dalsato.allevents.images;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalsato.allevents.helper.DialogResultListener;

/**
 * A two-button question. The listener gets 1 for the positive button and 0 for the negative one
 * or when the dialog is closed without an answer. A null title shows none.
 */
public class ConfirmDialog {

    public void show(Activity activity, String title, String message, String positive, String negative,
                     final DialogResultListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(1);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onResult(0);
                    }
                })
                .show();
    }
}
