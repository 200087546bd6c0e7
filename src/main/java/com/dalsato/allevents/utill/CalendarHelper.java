package com.dalsato.allevents.utill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's local SQLite store: events added to the calendar, recently opened events and the
 * user's attending events as the server last listed them.
 */
public class CalendarHelper extends SQLiteOpenHelper {
    private static final String[] EVENT_COLUMNS = {"id", "name", "share_url", "location", "banner_url", "thumb_url",
            "thumb_url_large", "start_time", "end_time"};

    public CalendarHelper(Context context) {
        super(context, "allevents.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String columns = " (id TEXT PRIMARY KEY, name TEXT, share_url TEXT, location TEXT, banner_url TEXT, "
                + "thumb_url TEXT, thumb_url_large TEXT, start_time TEXT, end_time INTEGER)";
        db.execSQL("CREATE TABLE events" + columns);
        db.execSQL("CREATE TABLE recent_events" + columns);
        db.execSQL("CREATE TABLE attending_events (event_id TEXT PRIMARY KEY, start_time INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addEvent(String id, String name, String shareUrl, String location, String bannerUrl, String thumbUrl,
                         String thumbUrlLarge, String startTime, String endTime) {
        insert("events", id, name, shareUrl, location, bannerUrl, thumbUrl, thumbUrlLarge, startTime, endTime);
    }

    public void addRecentEvent(String id, String name, String shareUrl, String location, String bannerUrl,
                               String thumbUrl, String thumbUrlLarge, String startTime, String endTime) {
        insert("recent_events", id, name, shareUrl, location, bannerUrl, thumbUrl, thumbUrlLarge, startTime, endTime);
    }

    private void insert(String table, String... values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < EVENT_COLUMNS.length; i++) {
            row.put(EVENT_COLUMNS[i], values[i]);
        }
        getWritableDatabase().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the events that have ended (end times are Unix seconds).
     */
    public void cleanUp() {
        String[] now = {String.valueOf(System.currentTimeMillis() / 1000)};
        SQLiteDatabase db = getWritableDatabase();
        db.delete("events", "end_time < ?", now);
        db.delete("recent_events", "end_time < ?", now);
    }

    public void saveAttendingEvent(String eventId, String startTime, String json) {
        ContentValues row = new ContentValues();
        row.put("event_id", eventId);
        row.put("start_time", startTime);
        row.put("json", json);
        getWritableDatabase().insertWithOnConflict("attending_events", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The saved attending events' JSON, soonest first.
     */
    public ArrayList<String> getAttendingEvents() {
        ArrayList<String> events = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("attending_events", new String[]{"json"}, null, null, null, null,
                "start_time");
        while (cursor.moveToNext()) {
            events.add(cursor.getString(0));
        }
        cursor.close();
        return events;
    }

    public void clearAttendingEvents() {
        getWritableDatabase().delete("attending_events", null, null);
    }
}
