package com.dalsato.allevents.dialogs;

import android.content.Context;

/**
 * dialog.LoadingDialog, under the name these screens import.
 */
public class LoadingDialog extends com.dalsato.allevents.dialog.LoadingDialog {

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context, message, cancelable);
    }
}
