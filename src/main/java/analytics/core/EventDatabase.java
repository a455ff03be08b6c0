/*
 * Persists events in a SQLite table of auto-numbered rows, each holding the event's params as JSON
 * text and a creation timestamp. insertEvent writes one row inside a transaction. loadEvents reads
 * the oldest rows back into an EventBatch, and trimOldest deletes the oldest rows. Loading and
 * trimming by the same count therefore both work from the oldest end of the table.
 */
package analytics.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class EventDatabase extends SQLiteOpenHelper {
    private static final String createTableSql =
            String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s BLOB, %s DATETIME DEFAULT CURRENT_TIMESTAMP);",
                    "events", "EventId", "EventBody", "createdTime");

    private final SQLiteDatabase database;
    private final Context context;

    public EventDatabase(Context context) {
        super(context, "ora.db", null, 1);
        this.context = context;
        // The writable database is opened once, here in the constructor, and every method below
        // uses this handle.
        database = getWritableDatabase();
    }

    public EventBatch loadEvents(long limit) {
        EventBatch eventBatch = new EventBatch(context);

        Cursor cursor = null;
        try {
            cursor = database.query("events", null, null, null, null, null,
                    "createdTime", String.valueOf(limit));

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("EventId"));

                Event2 event = new Event2();
                String eventBody = cursor.getString(cursor.getColumnIndex("EventBody"));
                JSONObject j;
                try {
                    j = new JSONObject(eventBody);
                    Iterator<String> keys = j.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // JSON nulls are kept as null values, so they are not turned into text by
                        // getString.
                        event.setParam(key, j.isNull(key) ? null : j.getString(key));
                    }
                } catch (JSONException e) {
                    Logger2.error("ORAEventDatabaseAccesso", "JSONException: Unable to parse json ", e);
                }

                // If the body failed to parse or was an empty object, the event has no params and
                // is skipped. The row itself stays in the table.
                if (event.getParams().size() != 0)
                    eventBatch.addEvent(id, event);

            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return eventBatch;
    }

    public int getEventCount() {
        return (int) DatabaseUtils.queryNumEntries(database, "events");
    }

    public void insertEvent(Event2 event2) {
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {
            String json = ConfigUtils.toJson(event2.getParams()).toString();
            values.put("EventBody", json);

            if (-1 == database.insert("events", null, values)) {
                // Throwing skips setTransactionSuccessful, so endTransaction rolls the insert
                // back.
                throw new IllegalStateException("Unable to insert parameter into database.");
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    public void trimOldest(long count) {
        // The count is formatted straight into the SQL; a count of 0 deletes nothing.
        String statement = String.format("DELETE FROM %s WHERE %s IN (SELECT %s FROM %s ORDER BY %s LIMIT %s);",
                "events",
                "EventId", "EventId", "events",
                "createdTime",
                count);
        database.execSQL(statement);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
