package com.dalsato.allevents.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.DialogResultListener;

/**
 * The location prompt for when the city page has no location: it offers to pick the city by
 * hand and shows itself. The listener gets 1 for "Select city", 0 for "Not now" or when the
 * dialog is closed.
 */
public class PermissionDialog {

    public PermissionDialog(Activity activity, final DialogResultListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_permission_title)
                .setMessage(R.string.dlg_permission_text)
                .setPositiveButton(R.string.dlg_permission_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(1);
                    }
                })
                .setNegativeButton(R.string.dlg_not_now, new DialogInterface.OnClickListener() {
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
