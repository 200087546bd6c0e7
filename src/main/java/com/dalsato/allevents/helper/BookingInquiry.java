/*
 * Constructing one is all it takes: the constructor shows the dialog, and only the Send button
 * leads to send, which builds the body and queues one POST on the RequestManager.
 */
package com.dalsato.allevents.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The booking inquiry of an event whose tickets are booked on request: a dialog takes the user's
 * question and sends it, with the user's login, for the event's ticket type (route 90). The
 * server's answer is shown as a toast.
 */
public class BookingInquiry {
    private final Activity activity;

    /**
     * The ids are kept only by the Send listener and reach send once the user taps it.
     */
    public BookingInquiry(Activity activity, final String ticketTypeId, final String eventId) {
        this.activity = activity;
        final EditText message = new EditText(activity);
        message.setHint("Dates, number of people, questions...");
        new AlertDialog.Builder(activity)
                .setTitle("Booking Inquiry")
                .setView(message)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed but not checked, so an empty inquiry is sent too.
                        send(ticketTypeId, eventId, message.getText().toString().trim());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void send(String ticketTypeId, String eventId, String message) {
        LoginSession session = LoginSession.getInstance(activity);
        HashMap<String, String> body = new HashMap<>();
        body.put("event_id", eventId);
        body.put("ticket_type_id", ticketTypeId);
        body.put("message", message);
        // Email and token are read when Send is tapped, not when the dialog opens.
        body.put("email", session.getEmail());
        body.put("ae_token", session.getToken());
        RequestManager.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                new BuggyFile().composeString(90), new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply's "error" is not checked here: any "message" is shown, and the toast
                // is empty if the reply has none.
                Toast.makeText(activity, response.optString("message"), Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures at the network or HTTP level get the shorter toast.
                Toast.makeText(activity, NetworkUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
