/*
 * Runs AttendanceTask to mark a user as attending an event, then reads the RSVP status back from
 * ApiServer by posting straight to its route 11 until it reports attending and the task has
 * finished.
 */
package com.dalsato.allevents.utill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTaskTest {

    @Test
    public void marksAttending() throws Exception {
        ApiServer server = ApiServer.startForTests();
        // Creates the RequestManager singleton with this test's application before the task runs,
        // since the task is built without a Context.
        RequestManager.getInstance(RuntimeEnvironment.getApplication());

        AttendanceTask task = new AttendanceTask("1003", "ava@mail.example", AttendanceTask.Status.ATTENDING);
        task.execute(new String[0]);

        // The RSVP status the event page reads (route 11).
        String status = "";
        long deadline = System.currentTimeMillis() + 10_000;
        // Until the task has its reply too: it holds AsyncTask's serial executor while it waits.
        while ((!status.contains("attending") || task.getStatus() != AsyncTask.Status.FINISHED) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Each round posts the event and email straight to the server's port on the loopback
            // address, outside the app's code.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/allevents/api/11").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("{\"event_id\":\"1003\",\"email\":\"ava@mail.example\"}".getBytes(StandardCharsets.UTF_8));
            }
            // Reads the whole body, because the \A delimiter matches only at the start of input,
            // and keeps its data member as text.
            status = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).get("data").toString();
        }
        assertEquals("attending", new JSONObject(status).getString("status"));
    }
}
