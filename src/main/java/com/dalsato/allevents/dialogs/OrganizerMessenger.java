package com.dalsato.allevents.dialogs;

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
import com.dalsato.allevents.helper.ApiRequest;

import org.json.JSONObject;

/**
 * Lets the logged-in user write to an organizer, about one event when an event id is given (it
 * may be null); it shows itself. The message goes to the server (route 98) with the
 * user's login. The server's message is shown as a toast; the dialog closes once the message is
 * sent and stays open with the text after a failure. An empty organizer name gives a plain title.
 */
public class OrganizerMessenger {
    private final Activity activity;
    private final String orgId;
    private final String eventId;
    private final AlertDialog dialog;
    private final EditText messageText;

    public OrganizerMessenger(Activity activity, String orgId, String orgName, String eventId) {
        this.activity = activity;
        this.orgId = orgId;
        this.eventId = eventId;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_organizer_message, null);
        messageText = (EditText) view.findViewById(R.id.dlg_org_message_text);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(orgName == null || orgName.isEmpty()
                        ? activity.getString(R.string.dlg_org_message_organizer)
                        : activity.getString(R.string.dlg_org_message_title, orgName))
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
        String message = messageText.getText().toString().trim();
        if (message.isEmpty()) {
            messageText.setError(activity.getString(R.string.dlg_org_message_empty));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            LoginSession session = LoginSession.getInstance(activity);
            body.put("email", session.getEmail());
            body.put("ae_token", session.getAeToken());
            body.put("org_id", orgId);
            body.put("event_id", eventId);
            body.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendButton.setEnabled(false);
        new ApiRequest(activity, new ApiRequest.MessageReply() {
            @Override
            public void onSuccess(int status, String reply) {
                Toast.makeText(activity, reply, Toast.LENGTH_LONG).show();
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(int status, String reply) {
                Toast.makeText(activity, reply, Toast.LENGTH_LONG).show();
                sendButton.setEnabled(true);
            }
        }).post(body, new BuggyFile().getUrl(98));
    }
}
