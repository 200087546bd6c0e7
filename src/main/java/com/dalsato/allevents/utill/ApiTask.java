package com.dalsato.allevents.utill;

import android.os.AsyncTask;

import com.dalsato.allevents.BuggyFile;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts a JSON body to an API route off the main thread, for the tasks that are made without a
 * Context; the reply is not read.
 */
abstract class ApiTask extends AsyncTask<String, Void, Void> {
    private final int route;
    private final JSONObject body;

    ApiTask(int route, String... keysAndValues) {
        this.route = route;
        HashMap<String, String> fields = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        body = new JSONObject(fields);
    }

    @Override
    protected Void doInBackground(String... params) {
        ApiClient.postJson(new BuggyFile().composeString(route), body);
        return null;
    }
}
