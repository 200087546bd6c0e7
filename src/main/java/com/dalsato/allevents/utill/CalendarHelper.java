/*
 * Wraps one SQLiteOpenHelper database of six tables, each read and written through its own
 * methods. Event and chat rows are written from positional value arrays whose order must match the
 * column-name arrays, and the cursor readers take columns by index in that same order. Most writes
 * replace on a clashing key, so storing an item again overwrites it; unread notifications instead
 * get a fresh autoincrement row on each add. Notification rows carry a source that separates the
 * server listing from push-received ones, and clearStale and the two loaders select by it.
 */
package com.dalsato.allevents.utill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsato.allevents.chat.ChatMessage;
import com.dalsato.allevents.notification.NotificationItem;
import com.dalsato.allevents.notification.UnreadNotification;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's local SQLite store: events added to the calendar, recently opened events, the
 * user's attending events as the server last listed them, notifications, the unread notifications
 * shown for grouping and 1:1 chat messages.
 */
public class CalendarHelper extends SQLiteOpenHelper {
    /**
     * Order matters: getUnreadNotifications reads each field by its index in this array.
     */
    private static final String[] UNREAD_COLUMNS = {"id", "notification_id", "event_id", "type", "user_name",
            "organizer_name", "main_title", "sub_title", "recent_count", "issue_id", "sub_count", "bold_text"};
    /**
     * insertMessage pairs these names with its values array by index, and getMessages reads the
     * cursor by the same indexes.
     */
    private static final String[] CHAT_COLUMNS = {"id", "conversation_id", "with_user_id", "sender", "message",
            "sent_time", "has_seen", "visible_to", "thumb_url"};
    /**
     * insert pairs these names with its varargs by position, so callers must pass values in this
     * order.
     */
    private static final String[] EVENT_COLUMNS = {"id", "name", "share_url", "location", "banner_url", "thumb_url",
            "thumb_url_large", "start_time", "end_time"};

    public CalendarHelper(Context context) {
        // Version 1: SQLiteOpenHelper runs onCreate when the file has no schema yet, and onUpgrade
        // only if this number is raised.
        super(context, "allevents.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The events and recent_events tables share this column list, which is why one insert
        // method serves both.
        String columns = " (id TEXT PRIMARY KEY, name TEXT, share_url TEXT, location TEXT, banner_url TEXT, "
                + "thumb_url TEXT, thumb_url_large TEXT, start_time TEXT, end_time INTEGER)";
        db.execSQL("CREATE TABLE events" + columns);
        db.execSQL("CREATE TABLE recent_events" + columns);
        // Attending events keep their whole JSON, keyed by event_id.
        db.execSQL("CREATE TABLE attending_events (event_id TEXT PRIMARY KEY, start_time INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY, has_seen TEXT, unix_time INTEGER, "
                + "status TEXT, json TEXT, source TEXT)");
        // With an AUTOINCREMENT id, adding the same notification twice gives two rows.
        db.execSQL("CREATE TABLE unread_notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER, "
                + "event_id TEXT, type TEXT, user_name TEXT, organizer_name TEXT, main_title TEXT, sub_title TEXT, "
                + "recent_count INTEGER, issue_id INTEGER, sub_count INTEGER, bold_text TEXT)");
        db.execSQL("CREATE TABLE chat_messages (id TEXT PRIMARY KEY, conversation_id TEXT, with_user_id TEXT, "
                + "sender TEXT, message TEXT, sent_time TEXT, has_seen TEXT, visible_to TEXT, thumb_url TEXT)");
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
            // Values beyond the ninth are ignored; fewer than nine throws an
            // ArrayIndexOutOfBoundsException.
            row.put(EVENT_COLUMNS[i], values[i]);
        }
        // Replace on a clashing id: adding an event already stored overwrites the whole row.
        getWritableDatabase().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the events that have ended (end times are Unix seconds).
     */
    public void cleanUp() {
        // Milliseconds become whole seconds, e.g. 90500 ms becomes "90".
        String[] now = {String.valueOf(System.currentTimeMillis() / 1000)};
        SQLiteDatabase db = getWritableDatabase();
        // Rows with a null end_time are kept, since a comparison with null is never true.
        db.delete("events", "end_time < ?", now);
        db.delete("recent_events", "end_time < ?", now);
    }

    public void saveAttendingEvent(String eventId, String startTime, String json) {
        ContentValues row = new ContentValues();
        row.put("event_id", eventId);
        row.put("start_time", startTime);
        row.put("json", json);
        // One row per event_id, so saving an event again replaces its start time and JSON.
        getWritableDatabase().insertWithOnConflict("attending_events", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The saved attending events' JSON, soonest first.
     */
    public ArrayList<String> getAttendingEvents() {
        ArrayList<String> events = new ArrayList<>();
        // start_time has INTEGER affinity, so numeric start times sort as numbers.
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

    /**
     * Stores a notification. json is the sqlEscapeString form (NetworkUtils.decodeRecord undoes it);
     * source is "internal" for the server's listing and "external" for one received by push.
     */
    public void insertNotification(int id, String hasSeen, String unixTime, String status, String json,
                                   String source) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("has_seen", hasSeen);
        row.put("unix_time", unixTime);
        row.put("status", status);
        row.put("json", json);
        row.put("source", source);
        // Replacing on id also replaces source, so a push row stored again from the listing under
        // the same id becomes internal and drops out of loadPendingJson.
        getWritableDatabase().insertWithOnConflict("notifications", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the rows of the previous listing before a fresh first page is stored.
     */
    public void clearStale() {
        // Push rows (external) survive this, so ones not yet in the listing stay available.
        getWritableDatabase().delete("notifications", "source = ?", new String[]{"internal"});
    }

    public void deleteAll() {
        // Unlike clearStale, this removes rows of both sources.
        getWritableDatabase().delete("notifications", null, null);
    }

    /**
     * The stored seen flag, or null when the notification is not stored.
     */
    public String getHasSeenStatus(String id) {
        Cursor cursor = getReadableDatabase().query("notifications", new String[]{"has_seen"}, "id = ?",
                new String[]{id}, null, null, null);
        // moveToFirst is false when no row matched, which gives null.
        String hasSeen = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return hasSeen;
    }

    public void markAsRead(String id) {
        ContentValues row = new ContentValues();
        // Stored as the text "1", which getHasSeenStatus then returns.
        row.put("has_seen", "1");
        getWritableDatabase().update("notifications", row, "id = ?", new String[]{id});
    }

    /**
     * The stored JSON of the server's listing, newest first.
     */
    public ArrayList<String> loadRecentJson() {
        ArrayList<String> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("notifications", new String[]{"json"}, "source = ?",
                new String[]{"internal"}, null, null, "unix_time DESC");
        while (cursor.moveToNext()) {
            records.add(cursor.getString(0));
        }
        cursor.close();
        return records;
    }

    /**
     * The notifications received by push that the server's listing has not returned yet, newest
     * first.
     */
    public ArrayList<NotificationItem> loadPendingJson() throws JSONException {
        ArrayList<NotificationItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("notifications", new String[]{"id", "has_seen", "unix_time",
                "json"}, "source = ?", new String[]{"external"}, null, null, "unix_time DESC");
        while (cursor.moveToNext()) {
            // Each row's JSON is first decoded from its stored escaped form; a row that still
            // doesn't parse throws JSONException out of this method.
            JSONObject message = new JSONObject(NetworkUtils.decodeRecord(cursor.getString(3)));
            NotificationItem item = new NotificationItem();
            // getString reads the integer id and time columns back as text.
            item.setId(cursor.getString(0));
            item.setHasSeen(cursor.getString(1));
            item.setUnixTime(cursor.getString(2));
            // optString gives an empty string for a missing key, so absent fields don't throw.
            item.setType(message.optString("type"));
            item.setTitle(message.optString("title"));
            item.setMainTitle(message.optString("main_title"));
            item.setSubTitle(message.optString("sub_title"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public ArrayList<UnreadNotification> getUnreadNotifications() {
        ArrayList<UnreadNotification> list = new ArrayList<>();
        // No ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = getReadableDatabase().query("unread_notifications", UNREAD_COLUMNS, null, null, null, null,
                null);
        while (cursor.moveToNext()) {
            UnreadNotification n = new UnreadNotification();
            n.setId(cursor.getInt(0));
            n.setNotificationId(cursor.getInt(1));
            n.setEventId(cursor.getString(2));
            n.setType(cursor.getString(3));
            n.setUserName(cursor.getString(4));
            n.setOrganizerName(cursor.getString(5));
            n.setMainTitle(cursor.getString(6));
            n.setSubTitle(cursor.getString(7));
            n.setRecentCount(cursor.getInt(8));
            n.setIssueId(cursor.getInt(9));
            n.setSubCount(cursor.getInt(10));
            n.setBoldText(cursor.getString(11));
            list.add(n);
        }
        cursor.close();
        return list;
    }

    public void addUnreadNotification(UnreadNotification n) {
        ContentValues row = new ContentValues();
        row.put("notification_id", n.getNotificationId());
        row.put("event_id", n.getEventId());
        row.put("type", n.getType());
        row.put("user_name", n.getUserName());
        row.put("organizer_name", n.getOrganizerName());
        row.put("main_title", n.getMainTitle());
        row.put("sub_title", n.getSubTitle());
        row.put("recent_count", n.getRecentCount());
        row.put("issue_id", n.getIssueId());
        row.put("sub_count", n.getSubCount());
        row.put("bold_text", n.getBoldText());
        // No id is put, so SQLite assigns the next autoincrement value.
        getWritableDatabase().insert("unread_notifications", null, row);
    }

    /**
     * Same as insertMessage.
     */
    public void saveChatMessage(ChatMessage message) {
        insertMessage(message);
    }

    public void insertMessage(ChatMessage m) {
        String[] values = {m.getId(), m.getConversationId(), m.getWithUserId(), m.getSender(), m.getMessage(),
                m.getSentTime(), m.getHasSeen(), m.getVisibleTo(), m.getThumbUrl()};
        ContentValues row = new ContentValues();
        for (int i = 0; i < CHAT_COLUMNS.length; i++) {
            row.put(CHAT_COLUMNS[i], values[i]);
        }
        // Replacing on the message id keeps one row per message when a conversation is stored
        // again.
        getWritableDatabase().insertWithOnConflict("chat_messages", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The messages of the conversation or with the partner, newest first.
     */
    public ArrayList<ChatMessage> getMessages(String conversationId, String partnerId) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        // Matches either id, so messages stored with only the partner's id show up alongside those
        // keyed by conversation.
        Cursor cursor = getReadableDatabase().query("chat_messages", CHAT_COLUMNS,
                "conversation_id = ? OR with_user_id = ?", new String[]{conversationId, partnerId}, null, null,
                "sent_time DESC");
        while (cursor.moveToNext()) {
            ChatMessage m = new ChatMessage();
            m.setId(cursor.getString(0));
            m.setConversationId(cursor.getString(1));
            m.setWithUserId(cursor.getString(2));
            m.setSender(cursor.getString(3));
            m.setMessage(cursor.getString(4));
            m.setSentTime(cursor.getString(5));
            // The display time starts out as the raw sent time.
            m.setDisplayTime(cursor.getString(5));
            m.setHasSeen(cursor.getString(6));
            m.setVisibleTo(cursor.getString(7));
            m.setThumbUrl(cursor.getString(8));
            messages.add(m);
        }
        cursor.close();
        return messages;
    }

    /**
     * Empties the conversation before the server's copy of it is stored again.
     */
    public void clearMessages(String conversationId) {
        // Only rows with this conversation_id go; rows that getMessages matches by with_user_id
        // alone stay.
        getWritableDatabase().delete("chat_messages", "conversation_id = ?", new String[]{conversationId});
    }

    public void deleteConversation(String conversationId) {
        // Delegates to clearMessages, so it removes only the local rows.
        clearMessages(conversationId);
    }
}
