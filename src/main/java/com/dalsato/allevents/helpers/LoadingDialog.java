package com.dalsato.allevents.helpers;

import android.app.Activity;
import android.app.Dialog;

/**
 * One progress overlay, shown over whichever screen is busy.
 */
public class LoadingDialog {
    private static LoadingDialog instance;
    private Dialog dialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void show(Activity activity) {
        dismiss();
        dialog = new com.dalsato.allevents.dialog.LoadingDialog(activity, null, false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
