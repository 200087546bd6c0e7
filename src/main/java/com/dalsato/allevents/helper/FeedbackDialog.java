package com.dalsato.allevents.helper;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;

import org.json.JSONObject;

/**
 * The "Send feedback" dialog of the profile menu; it shows itself. The text typed goes to the
 * server (route 97) with the user's login, if any. The server's message is shown as a toast; the
 * dialog closes once the server took the feedback, and stays open with the text after a failure.
 */
public class FeedbackDialog {
    private final Activity activity;
    private final AlertDialog dialog;
    private final EditText feedbackText;

    public FeedbackDialog(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback, null);
        feedbackText = (EditText) view.findViewById(R.id.dlg_feedback_text);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_feedback_title)
                .setView(view)
                .setPositiveButton(R.string.dlg_send, null)
                .setNegativeButton(R.string.dlg_cancel, null)
                .create();
        dialog.show();
        // Set after show, so that a tap on Send does not close the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send((Button) v);
            }
        });
    }

    private void send(final Button sendButton) {
        String feedback = feedbackText.getText().toString().trim();
        if (feedback.isEmpty()) {
            feedbackText.setError(activity.getString(R.string.dlg_feedback_empty));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            LoginSession session = LoginSession.getInstance(activity);
            body.put("email", session.getEmail());
            body.put("ae_token", session.getAeToken());
            body.put("feedback", feedback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendButton.setEnabled(false);
        new ApiRequest(activity, new ApiRequest.MessageReply() {
            @Override
            public void onSuccess(int status, String message) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(int status, String message) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                sendButton.setEnabled(true);
            }
        }).post(body, new BuggyFile().getUrl(97));
    }
}
