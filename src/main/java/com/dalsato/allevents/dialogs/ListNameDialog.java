package com.dalsato.allevents.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalsato.allevents.R;
import com.dalsato.allevents.callbacks.NameCallback;

/**
 * Asks for the name of a curated list: a new one, or, with isRename, a list whose current title
 * fills the field. It shows itself. A non-empty name closes it and goes to the callback, with
 * create true for a new list; an empty one is marked and the dialog stays open.
 */
public class ListNameDialog {
    private final AlertDialog dialog;

    public ListNameDialog(final Activity activity, String currentTitle, final boolean isRename,
                          final NameCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_list_name, null);
        final EditText nameText = (EditText) view.findViewById(R.id.dlg_list_name_text);
        if (currentTitle != null) {
            nameText.setText(currentTitle);
            nameText.setSelection(currentTitle.length());
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(isRename ? R.string.dlg_list_name_rename : R.string.dlg_list_name_create)
                .setView(view)
                .setPositiveButton(R.string.dlg_save, null)
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
        dialog.show();
        // Set after show, so that a tap on Save does not close the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString().trim();
                if (name.isEmpty()) {
                    nameText.setError(activity.getString(R.string.dlg_list_name_empty));
                    return;
                }
                dialog.dismiss();
                callback.onNameEntered(!isRename, name);
            }
        });
    }
}
