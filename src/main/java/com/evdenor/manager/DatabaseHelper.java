/*
 * SQLite store in "EvdeNorManager.db" at schema version 3, with tables for events, batches, inbox
 * messages and form links. Its public methods are generic: table and column names, and for some
 * methods SQL text, come from the caller. Writes run inside a transaction that is marked
 * successful only after the statement succeeds and is always ended through endTransactionSafely.
 * Reads copy each cursor row into a ContentValues, add it to a new list, and always close the
 * cursor.
 */
package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import core.PushLogger;
import util.ExceptionUtils;
import util.StringUtils;

/**
 * Process-wide helper for "EvdeNorManager.db". Every public data method is synchronized on this
 * instance and catches its own exceptions, so callers get an empty list or false rather than an
 * exception. Because of this, a failure looks the same as "no rows".
 */
class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Lazily created singleton. Later calls ignore their context argument.
     */
    private static DatabaseHelper dbHelperInstance = null;
    /**
     * The timestamp default fills in the insertion time whenever a row is inserted without one.
     */
    private final String eventsTableSql =
            "CREATE TABLE IF NOT EXISTS 'events' " +
            "(eventID TEXT PRIMARY KEY, eventName TEXT, extra BLOB, " +
            "sessionID TEXT, timestamp INTEGER DEFAULT CURRENT_TIMESTAMP)";
    private final String batchesTableSql =
            "CREATE TABLE  IF NOT EXISTS 'batches' " +
            "(batchID INTEGER PRIMARY KEY , " +
            "retryCount INTEGER, sendTimestamp INTEGER DEFAULT CURRENT_TIMESTAMP, " +
            "startEventID TEXT, endEventID TEXT)";


    /**
     * This create statement already includes custom_key_value_pairs, so tables created from it
     * never need alterInboxSql.
     */
    private final String inboxMessageTableSql = "CREATE TABLE IF NOT EXISTS InboxMessage " +
            "(id TEXT PRIMARY KEY NOT NULL, subject TEXT, message TEXT, icon_url TEXT, message_center_name TEXT, " +
            "deeplink_url TEXT, richmessage_html TEXT, richmessage_url TEXT, sent_ts TEXT, expiry_ts TEXT, user_id TEXT, " +
            "device_id TEXT, expiry_datetime TEXT, fetch_datetime TEXT, custom_key_value_pairs TEXT)";

    /**
     * Holds one form link per message, keyed by the InboxMessage id it refers to.
     */
    private final String formLinkTableSql = "CREATE TABLE IF NOT EXISTS FormLink " +
            "(messageID TEXT PRIMARY KEY REFERENCES InboxMessage (id), form_link TEXT, expiry_datetime TEXT)";

    private final String alterInboxSql = "ALTER TABLE InboxMessage ADD COLUMN " +
            "custom_key_value_pairs TEXT";

    public static DatabaseHelper getInstance(Context context){
        if (dbHelperInstance==null){
            dbHelperInstance = new DatabaseHelper(context);
        }
        return dbHelperInstance;
    }

    private DatabaseHelper(Context context) {
        // Version 3 is the schema level that onCreate and onUpgrade build toward. A database at a
        // lower version is passed to onUpgrade when it is opened.
        super(context, "EvdeNorManager.db", null, 3);
    }
    /**
     * Runs only when the database file is new. IF NOT EXISTS makes each statement harmless if a
     * table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create events table
        db.execSQL(eventsTableSql);
        //Create table for batches
        db.execSQL(batchesTableSql);
        //Create table for the Inbox messages
        db.execSQL(inboxMessageTableSql);
        //Create table for Form Link
        db.execSQL(formLinkTableSql);
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
    }
    /**
     * Going from 1 to 3 creates both inbox tables from their current statements, which already
     * include the custom column, then stops. Going from 2 to 3 only adds that column. Any other
     * old version runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PushLogger.verbose("PIODBS oU Upgrading db from " + oldVersion + " to " + newVersion);
        switch(oldVersion) {
            case 1:
                //create InboxMessage table
                db.execSQL(inboxMessageTableSql);
                //create FormLink table
                db.execSQL(formLinkTableSql);
                break;
            case 2:
                //alter InboxMessage table to add column
                db.execSQL(alterInboxSql);
                break;
        }
    }

    /**
     * db is null when getWritableDatabase threw, in which case no transaction was begun. Errors
     * from ending are logged and not thrown, so they cannot replace the method's result.
     */
    private void endTransactionSafely(SQLiteDatabase db, String tableName) {
        try {
            if (db != null) {
                db.endTransaction();
            }
        } catch (Throwable t) {
            PushLogger.verbose("Error closing transaction for " + tableName + ": " + t.getMessage());

        }
    }

    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            PushLogger.verbose("Error closing cursor: " + e.getMessage());
        }
    }


    /**
     * At least two non-null bounds are needed, otherwise the list is empty. The bounds go into the
     * WHERE text as written, and both ends are inclusive. For example, colName batchID with range
     * {"3","7"} gives "batchID >= 3 AND batchID <= 7".
     */
    public synchronized List<ContentValues> queryRange(String tablename, String colName, String[] range){
        List<ContentValues> cvList = new ArrayList<>();
        if(range!=null && range.length>1){
            if(range[0]!=null && range[1]!=null){
                PushLogger.verbose("PIODB get range[0]: "+range[0]+", range[1]: " + range[1]);
                Cursor cursor = null;
                try{
                    SQLiteDatabase db = getReadableDatabase();
                    cursor = db.query(tablename,
                            null,
                            colName+" >= "+range[0]+" AND "+colName+" <= " + range[1],
                            null, null, null, null);
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);
                            cvList.add(cv);
                        }
                    }
                } catch (Exception e){
                    PushLogger.verbose("Error reading values from db table " +
                            tablename+":"+e.getMessage());
                } finally {
                    closeCursor(cursor);
                }
            }
        }

        return cvList;
    }

    // returns true if the row was inserted, false if there was an error
    public synchronized boolean insertRow(String tableName, ContentValues cv){
        boolean insertOk = false;

        SQLiteDatabase db = null;
        long rowId = -1;

        try {
            db = getWritableDatabase();
            db.beginTransaction();
            rowId = db.insertWithOnConflict(tableName, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PushLogger.verbose(
                    "Unable to insert data in " + tableName + ", error:  " + e.getMessage());
        } finally {
            endTransactionSafely(db, tableName);


        }

        if (rowId > -1) {
            insertOk = true;
        }

        return insertOk;
    }

    /**
     * count starts at -1, so both a read error and an empty table return false.
     */
    public synchronized boolean hasRows(String tableName){
        long count = -1;

        try {
            count = DatabaseUtils.queryNumEntries(getReadableDatabase(), tableName);
        } catch (Exception e) {
            PushLogger.verbose(
                    ExceptionUtils.format(e,
                            new StringBuilder("Error reading records from table ")
                                    .append(tableName).append(": "))
            );
        }

        return count > 0;
    }

    /**
     * Passing "1" as the where clause makes SQLiteDatabase.delete return the number of rows
     * removed. An empty table and an error both return false.
     */
    public synchronized boolean deleteAll(String tableName) {
        int rowCount = -1;

        PushLogger.verbose(StringUtils.concat("PIODBS del3: ",tableName));

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            rowCount = db.delete(tableName, "1", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PushLogger.verbose(
                    "Unable to delete data from " + tableName + ", error:  " + e.getMessage());
        } finally {
            endTransactionSafely(db, tableName);
        }

        PushLogger.verbose("PIODBS del3 result: "+rowCount);

        return rowCount > 0;
    }

    /**
     * sqlString is a complete statement that is compiled and run as is. tableName is used only in
     * the error log. executeUpdateDelete returns the number of rows changed.
     */
    public synchronized boolean deleteWhere(String tableName, String sqlString) {
        int rowCount = -1;

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            SQLiteStatement sqliteStatement = db.compileStatement(sqlString);
            rowCount = sqliteStatement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PushLogger.verbose("PIODBS del4 error: " + e.getMessage());
        } finally {
            endTransactionSafely(db, tableName);
        }

        PushLogger.verbose("PIODBS del4 result: " + rowCount);

        return rowCount > 0;
    }


    /**
     * The id goes into the where text directly. For example, colName batchID with id 5 gives
     * "batchID=5", and it returns true only if at least one row was deleted.
     */
    public synchronized boolean deleteById(String tableName, String colName, int id){
        boolean deleteOk = false;
        int rowCount = -1;

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            PushLogger.verbose("PIODBS del1 id: "+id);
            db.beginTransaction();
            rowCount = db.delete(tableName, colName+"="+id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {

            PushLogger.verbose("Unable to delete data from " +
                    tableName + ", error:  " + e.getMessage());
        } finally {
            endTransactionSafely(db, tableName);
        }

        PushLogger.verbose("PIODBS del1 result: "+rowCount);

        if (rowCount > 0) {
            deleteOk = true;
        }

        return deleteOk;
    }

    /**
     * Each id is wrapped in single quotes. For example, {"a","b"} gives "colName IN ('a','b')". A
     * null or empty array returns false without opening the database.
     */
    public synchronized boolean deleteByIds(String tableName, String colName, String[] ids){
        boolean deleteOk = false;
        int rowCount = -1;

        if(ids!=null && ids.length>0){
            StringBuilder sb = new StringBuilder();
            for (int i=0;i < ids.length; i++) {

                sb.append("'"+ids[i]+"'");

                if(i<ids.length-1) {
                    sb.append(",");
                }

            }
            PushLogger.verbose("PIODBS del2 ids: "+sb);
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();

                db.beginTransaction();
                rowCount = db.delete(tableName, colName+" IN ("+sb.toString()+")", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                PushLogger.verbose(
                        "Unable to delete data from " + tableName + ", error:  " + e.getMessage());

            } finally {
                endTransactionSafely(db, tableName);            }

            PushLogger.verbose("PIODBS del2 result: "+rowCount);

            if (rowCount > 0) {
                deleteOk = true;
            }
        }

        return deleteOk;
    }

    /**
     * The query runs with no bind arguments, so the caller supplies all values inside rawQuery.
     */
    public synchronized List<ContentValues> queryRaw(String rawQuery){
        List<ContentValues> cvList = new ArrayList<>();

        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(rawQuery, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    cvList.add(cv);
                }
            }
        } catch (Exception e) {
            PushLogger.verbose("Error reading values from db: " +
                    e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return cvList;
    }

    /**
     * pageSize becomes the LIMIT clause: 0 returns no rows, and a negative value removes the limit
     * in SQLite. No ORDER BY is given, so SQLite decides which rows come back.
     */
    public synchronized List<ContentValues> queryLimited(String tableName, int pageSize){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ContentValues> cvList = new ArrayList<>();

        try{
            db = getReadableDatabase();
            cursor = db.query(
                    tableName,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    String.valueOf(pageSize));

            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    cvList.add(cv);
                }
            }
        } catch (Exception e) {
            PushLogger.verbose("Error reading values from db table " +
                    tableName+":"+e.getMessage());
        } finally {
            closeCursor(cursor);

        }

            return cvList;

    }
}
