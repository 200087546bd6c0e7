package com.dalsato.allevents.helper;

import android.os.AsyncTask;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.callback.TaskResultListener;
import com.dalsato.allevents.utill.ApiClient;

import org.json.JSONObject;

/**
 * Takes the user out of a chat room (route 88). The request names the user (email, ae_token), the
 * room (room_id) and, under "to_account", the user's own account. The listener hears 0 with the
 * server's message once the user has left, and 1 with the message when not.
 */
public class LeaveRoomTask extends AsyncTask<Void, Void, JSONObject> {
    private final JSONObject request;
    private final TaskResultListener listener;

    public LeaveRoomTask(JSONObject request, TaskResultListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return ApiClient.postJson(new BuggyFile().composeString(88), request);
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) {
            listener.onResult(1, "Couldn't Connect to the network.");
        } else if (reply.optInt("error", 1) == 0) {
            listener.onResult(0, reply.optString("message"));
        } else {
            listener.onResult(1, reply.optString("message"));
        }
    }
}
