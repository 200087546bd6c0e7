/*
 * Shows the events the user recently opened, newest first, loaded from the local database off the
 * main thread. onCreate binds an EventListAdapter to the activity's own events list and then
 * starts LoadRecentTask. The task builds a new list in the background, and onPostExecute copies it
 * into that same shared list on the main thread, notifies the adapter and shows or hides the
 * empty-state text. The click handler reads the same list, so a tap always maps to the row as
 * currently displayed.
 */
package com.dalsato.allevents;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.CalendarHelper;

import java.util.ArrayList;

/**
 * The recent events: the events the user opened from notifications, as CalendarHelper keeps them
 * (NotificationListX.saveRecentEvent), the last opened first. Ended events are dropped before the
 * list is read. A tap opens the event page.
 */
public class Profile_Events extends AppCompatActivity {
    /**
     * Shared by reference with the adapter, so it must be changed in place (clear/addAll) and
     * never reassigned, or the adapter would keep drawing the old list.
     */
    private final ArrayList<Event> events = new ArrayList<>();
    private EventListAdapter adapter;
    private TextView noEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_events);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.recent_events_title);
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        noEvents = (TextView) findViewById(R.id.recent_events_noevents_txt);
        ListView listView = (ListView) findViewById(R.id.recent_events_listview);
        adapter = new EventListAdapter(this, events);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped event is packed into the parcelable list sent to the detail
                // page.
                ArrayList<Event> data = new ArrayList<>();
                data.add(events.get(position));
                Intent intent = new Intent(Profile_Events.this, EventDetailSinglePage.class);
                intent.putParcelableArrayListExtra("eventListData", data);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        // Running on the thread pool lets this load start at once instead of queueing behind other
        // AsyncTasks on the default serial executor.
        new LoadRecentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Inner non-static class, so it can write the activity's events, adapter and noEvents fields
     * once the load finishes.
     */
    private class LoadRecentTask extends AsyncTask<Void, Void, ArrayList<Event>> {
        @Override
        protected ArrayList<Event> doInBackground(Void... params) {
            ArrayList<Event> recent = new ArrayList<>();
            CalendarHelper helper = new CalendarHelper(Profile_Events.this);
            try {
                helper.cleanUp();
                // A re-opened event is stored again, so the newest row is the last opened.
                Cursor cursor = helper.getReadableDatabase().query("recent_events", new String[]{"id", "name",
                        "share_url", "location", "banner_url", "thumb_url", "thumb_url_large", "start_time", "end_time"},
                        null, null, null, null, "rowid DESC");
                // Columns are read by index in the order of the projection array above; reordering
                // that array means changing every index here.
                while (cursor.moveToNext()) {
                    Event event = new Event();
                    event.setEventId(cursor.getString(0));
                    event.setEventName(cursor.getString(1));
                    event.setShareUrl(cursor.getString(2));
                    event.setLocation(cursor.getString(3));
                    event.setBannerUrl(cursor.getString(4));
                    event.setThumbUrl(cursor.getString(5));
                    event.setThumbUrlLarge(cursor.getString(6));
                    // start_time is kept as ready-to-show text, while end_time is read as a long.
                    event.setStartTimeDisplay(cursor.getString(7));
                    event.setEndTime(cursor.getLong(8));
                    recent.add(event);
                }
                cursor.close();
            } finally {
                // The helper is closed even when the query throws; the exception then propagates
                // and no list is returned.
                helper.close();
            }
            return recent;
        }

        @Override
        protected void onPostExecute(ArrayList<Event> result) {
            // Runs on the main thread, so clearing and refilling the list here cannot race with
            // the adapter drawing rows.
            events.clear();
            events.addAll(result);
            adapter.notifyDataSetChanged();
            // An empty result, e.g. no rows left after the clean-up, shows the no-events text; any
            // rows hide it.
            noEvents.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
