package com.dalsato.allevents.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalsato.allevents.R;

/**
 * The login chooser; it shows itself. Facebook and Google close it and hand "fb" or "google" to
 * the listener; the terms and privacy links hand "terms" or "privacy" and leave it open. Closing
 * it without a login option (back, a tap outside) calls onDismissed. With showMessage set, the
 * caller's message says above the buttons why a login is needed.
 */
public class LoginDialog {
    private final LoginDialogListener listener;
    private final AlertDialog dialog;

    public LoginDialog(Activity activity, LoginDialogListener listener) {
        this(activity, listener, false, null);
    }

    public LoginDialog(Activity activity, final LoginDialogListener listener, boolean showMessage, String message) {
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_login, null);
        if (showMessage && message != null) {
            TextView messageView = (TextView) view.findViewById(R.id.dlg_login_message);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_login_title)
                .setView(view)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        listener.onDismissed();
                    }
                })
                .create();
        bind(view, R.id.dlg_login_facebook, "fb", true);
        bind(view, R.id.dlg_login_google, "google", true);
        bind(view, R.id.dlg_login_terms, "terms", false);
        bind(view, R.id.dlg_login_privacy, "privacy", false);
        dialog.show();
    }

    private void bind(View view, int id, final String option, final boolean closes) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closes) {
                    dialog.dismiss();
                }
                listener.onOptionSelected(option);
            }
        });
    }
}
