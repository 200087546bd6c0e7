/*
 * Shows the participants of one chat room, given by the "room_id" intent extra, and lets the user
 * remove one. onCreate builds the list and, when online, shows a loading header and calls
 * loadParticipants. That method posts the login email, session token and room id through Volley
 * and fills the adapter, or an empty-state text, from the JSON reply. removeParticipant, called
 * back through ParticipantRemovalListener, asks for confirmation and then runs
 * RemoveParticipantTask, which posts the removal on a background thread and, on success, drops the
 * row at the given position from the shared participants list. The isLoading and isFirstLoad flags
 * are shared between the start-up code and the response handlers.
 */
package com.dalsato.allevents.activities;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.ParticipantsAdapter;
import com.dalsato.allevents.callbacks.ParticipantRemovalListener;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.model.Participant;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatParticipentsActivity extends AppCompatActivity implements ParticipantRemovalListener {
    private ListView listView;
    /**
     * Backing list for the adapter. loadParticipants replaces it with a freshly parsed list, and a
     * successful removal deletes by position from whichever list is current at that moment.
     */
    private List<Participant> participants = new ArrayList<>();
    private ParticipantsAdapter adapter;

    /**
     * Spinner row inflated once in onCreate and shown as a list header only until the first load
     * has been handled.
     */
    private View loadingView;

    /**
     * True from the start of loadParticipants until its success or error handler runs; onCreate
     * checks it before starting a load.
     */
    private boolean isLoading;
    /**
     * Cleared only after a response is handled without an exception, so the loading header is
     * added only while no load has completed.
     */
    private boolean isFirstLoad = true;

    private TextView emptyView;
    private String roomId;

    @Override
    protected void

    onCreate(Bundle saved) {
        super.onCreate(saved);
        // Without a room_id extra the method returns before setContentView, so no views, adapter
        // or load are set up.
        if (getIntent().getStringExtra("room_id") == null)
            return;
        roomId = getIntent().getStringExtra("room_id");
        setContentView(R.layout.activity_chat_room_participents);
        setupToolbar();
        listView = (ListView) findViewById(R.id.list_chat_users);
        emptyView = (TextView) findViewById(R.id.txt_no_rooms_found);
        adapter = new ParticipantsAdapter(participants, this, this);
        listView.setAdapter(adapter);
        // Inflated with the list as parent but attachToRoot false, so it only takes the list's
        // layout params and is attached later through addHeader.
        loadingView = getLayoutInflater().inflate(R.layout.item_loading_bacwhite, listView, false);
        if (!isLoading) {
            NetworkChecker checker = new NetworkChecker(ChatParticipentsActivity.this);
            if (checker.isConnected()) {
                // The header count check keeps the same view from being added twice.
                if (isFirstLoad && listView.getHeaderViewsCount() == 0 && loadingView != null)
                    addHeader(loadingView);
                loadParticipants();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    private String getToken() {
        return LoginSession.getInstance(this).getToken();
    }

    /**
     * Sends one POST with the login email, token and room id to the URL that composeString returns
     * for 123, and handles the JSON reply on the main thread through the two listeners below. A
     * JSONException while building the body is only printed, so the request still goes out with
     * whatever fields were already put.
     */
    public void loadParticipants() {

        isLoading = true;
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("email", getEmail());
            jObj.put("ae_token", getToken());
            jObj.put("room_id", roomId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        BuggyFile allevents = new BuggyFile();
        String url = allevents.composeString(123);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The "error" field is compared as text, so a numeric 0 and the string
                            // "0" both count as success. A missing field throws into the catch
                            // below, which leaves the header in place and isFirstLoad true.
                            if (response.get("error").toString().equals("0")) {
                                if (!response.isNull("data")) {
                                    // The old list is emptied before the field is pointed at the
                                    // new parsed list, which the adapter then receives through
                                    // setData.
                                    participants.clear();
                                    participants = parseParticipants(response.getJSONArray("data"));
                                    // Example: a data array of three objects gives three rows,
                                    // while an empty array hides the list and shows "No users
                                    // found." instead.
                                    if (participants.size() > 0) {
                                        adapter.setData(participants);
                                        setViewVisible(listView, true);
                                        setViewVisible(emptyView, false);
                                    } else {
                                        setViewVisible(listView, false);
                                        setViewVisible(emptyView, true);
                                        emptyView.setText("No users found.");
                                    }
                                } else {
                                    // A null data field only raises a toast; the list and the
                                    // empty view keep their earlier visibility.
                                    Toast.makeText(getApplicationContext(), "No users found.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Any error value other than "0" shows the server's message text
                                // in place of the list.
                                emptyView.setText("" + response.get("message").toString());
                                setViewVisible(listView, false);
                                setViewVisible(emptyView, true);
                            }
                            if (listView.getHeaderViewsCount() > 0)
                                removeHeader(loadingView);
                            isFirstLoad = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        // Reset outside the try, so a parse failure still allows a later load.
                        isLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // On a network or HTTP failure only the spinner header is removed; isFirstLoad
                // stays true.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                if (listView.getHeaderViewsCount() > 0)
                    removeHeader(loadingView);
            }
        });
        // Initial timeout of 50 000 ms with up to 3 retries. Volley grows each retry's timeout by
        // the backoff multiplier, which is 1 by default, so the attempts wait about 50, 100, 200
        // and 400 seconds.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getInstance(ChatParticipentsActivity.this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Switches only between GONE and VISIBLE. A view that is INVISIBLE is left unchanged in both
     * directions, and a view already in the wanted state is not touched.
     */
    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }


    /**
     * The local list shadows the field, so the field changes only through the caller's assignment.
     * Entries that fail to parse are printed and skipped, so the result can be shorter than the
     * array.
     */
    private ArrayList<Participant> parseParticipants(JSONArray response) {
        ArrayList<Participant> participants = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {

                participants.add(new Participant(response.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return participants;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Below API 19 a ListView takes header changes only while no adapter is set, so the adapter is
     * detached around the call and put back. The catch also puts it back, so the list is not left
     * without an adapter.
     */
    private void addHeader(View view) {
        try {
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(null);
            listView.addHeaderView(view);
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
            listView.invalidate();
            listView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
        }
    }

    /**
     * Mirrors addHeader, detaching the adapter below API 19 around the removal.
     */
    private void removeHeader(View view) {
        try {
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(null);
            listView.removeHeaderView(view);
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
            listView.invalidate();
            listView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < 19)
                listView.setAdapter(adapter);
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Participants");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued Volley requests tagged with this activity; onStop runs the same cancel.
        RequestManager.getInstance(ChatParticipentsActivity.this).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RequestManager.getInstance(ChatParticipentsActivity.this).getRequestQueue().cancelAll(this);
    }

    @Override
    public void removeParticipant(final String title, final String id, final String type, final int position) {
        try {
            new ConfirmDialog().show(ChatParticipentsActivity.this, null, "Are you sure you want to remove " + title + " \n", "YES", "NO", new DialogResultListener() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == 1) {
                        try {
                            JSONObject jOBJ = new JSONObject();
                            jOBJ.put("email", getEmail());
                            jOBJ.put("ae_token", getToken());
                            jOBJ.put("room_id", roomId);
                            JSONObject jFrom = new JSONObject();
                            jFrom.put("id", id);
                            jFrom.put("type", type);
                            jOBJ.put("to_account", jFrom);
                            NetworkChecker checker = new NetworkChecker(ChatParticipentsActivity.this);
                            if (checker.isConnected())
                                new RemoveParticipantTask(jOBJ, position).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            else
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a prepared JSON body to the URL that composeString returns for 124 and reports
     * progress through a non-cancelable dialog. position is the list index removed after a
     * successful reply.
     */
    private class RemoveParticipantTask extends AsyncTask<String, String, String> {
        private String url;
        private SweetAlertDialog dialog;
        private JSONObject jObjData;
        private int position;

        public RemoveParticipantTask(JSONObject jsObject, int pos) {
            url = new BuggyFile().composeString(124);
            jObjData = jsObject;
            this.position = pos;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog stays visible for the
            // whole request.
            dialog = new SweetAlertDialog(ChatParticipentsActivity.this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Removing");
            dialog.getProgressHelper().setBarColor(ContextCompat.getColor(ChatParticipentsActivity.this, R.color.success_stroke_color));
            dialog.show();
            dialog.setCancelable(false);
        }

        /**
         * Writes the JSON body as UTF-8, then reads the whole reply, appending the platform line
         * separator after each line. Reading the body of an HTTP error status makes
         * HttpURLConnection throw an IOException, so such replies also end in the catch below.
         */
        protected String doInBackground(String... args) {
            String result = "";
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {

                URL obj = new URL(url);
                conn = (HttpURLConnection) obj.openConnection();

                // Allows 10 s waiting for data and 15 s to connect before an IOException ends the
                // attempt.
                conn.setReadTimeout(10000);// milliseconds
                conn.setConnectTimeout(15000);// milliseconds
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(jObjData.toString());
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder("");
                String line = "";
                String newline = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + newline);
                }

                reader.close();
                result = sb.toString();
            } catch (IOException e) {
                // an empty result is returned on failure

            } finally {
                // Disconnect HttpURLConnection
                if (conn != null)
                    conn.disconnect();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;

        }

        @Override
        protected void onPostExecute(String postData) {
            super.onPostExecute(postData);
            if (postData != null) {
                try {
                    final JSONObject jObj = new JSONObject(postData);
                    if (!jObj.isNull("error")) {
                        if (jObj.opt("error").toString().equals("0")) {
                            if (dialog != null) {
                                // After 300 ms the progress dialog turns into a success dialog
                                // with its button hidden. 1500 ms later it is dismissed, the row
                                // at position is removed from the list, and the adapter is
                                // refreshed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setTitleText("Removed").setConfirmText("OK").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog != null)
                                                    dialog.dismiss();
                                                participants.remove(position);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }, 1500);

                                    }
                                }, 300);
                            }
                            // Returns before the common failure path, so the success sequence is
                            // not followed by a dismiss and a toast.
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (dialog != null)
                dialog.dismiss();
            Toast.makeText(getApplicationContext(), "Could not remove participant.", Toast.LENGTH_SHORT).show();
        }
    }
}
