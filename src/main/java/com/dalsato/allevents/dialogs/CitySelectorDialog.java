package com.dalsato.allevents.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalsato.allevents.R;
import com.dalsato.allevents.callbacks.ActionListener;

/**
 * Despite its name, the prompt for the user's email address (opened from the city page while the
 * stored address is not verified); it shows itself. A valid address closes it and goes to the
 * listener; an invalid one is marked and the dialog stays open.
 */
public class CitySelectorDialog {
    private final AlertDialog dialog;

    public CitySelectorDialog(final Activity activity, final ActionListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_email, null);
        final EditText emailText = (EditText) view.findViewById(R.id.dlg_email_text);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_email_title)
                .setView(view)
                .setPositiveButton(R.string.dlg_submit, null)
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
        dialog.show();
        // Set after show, so that a tap on Submit does not close the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailText.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailText.setError(activity.getString(R.string.err_invite_email));
                    return;
                }
                dialog.dismiss();
                listener.onSubmit(email);
            }
        });
    }
}
