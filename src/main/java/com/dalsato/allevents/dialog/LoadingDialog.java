/*
 * A ProgressDialog built with its message and cancel behaviour already set, ready to show in one
 * call.
 */
package com.dalsato.allevents.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
    }
}
