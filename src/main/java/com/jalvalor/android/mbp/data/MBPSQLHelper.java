/*
 * SQLite store for boarding passes in one table, mbpdao. Each row keeps the full pass as JSON in
 * mbpJson, plus columns extracted from it. onCreate builds the version-16 schema directly.
 * onUpgrade applies version steps in ascending order, each guarded by oldVersion, so an old
 * database receives every later step. Several steps backfill new columns by parsing each row's
 * JSON with Gson.
 */
package com.jalvalor.android.mbp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.boardingpass.MBPHelper;

import com.google.gson.Gson;

import app.core.NetworkLogger;
import app.core.TravelDateFormatter;

public class MBPSQLHelper extends SQLiteOpenHelper {

    private final static String TAG = "MBPSQLHelper";

    /**
     * Raising this requires a matching oldVersion step in onUpgrade and the same columns in both
     * CREATE statements.
     */
    private static final int DATABASE_VERSION = 16;
    private static final String DATABASE_NAME = "mbp_store.db";


    public MBPSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Concatenates the name into the SQL, and every caller passes a literal; SQLite rejects the
     * ALTER when the column already exists.
     */
    private void addTextColumn(SQLiteDatabase db, String columnName) {
        String query = "ALTER TABLE mbpdao ADD COLUMN " + columnName + " TEXT";
        db.execSQL(query);
    }

    /**
     * Reads the column layout from a SELECT * cursor, where getColumnIndex returns -1 for a
     * missing column. The result is true only when both certificate columns exist.
     */
    private boolean certificateDataColumnsAlreadyExist(SQLiteDatabase db) {
        boolean areColumnsAlreadyPresent = false;

        Cursor cursor = db.rawQuery("SELECT * FROM mbpdao", null);
        int indexDate = cursor.getColumnIndex("certificateDate");
        int indexType = cursor.getColumnIndex("certificateType");

        boolean doesDateColumnExist = indexDate != -1;
        boolean doesTypeColumnExist = indexType != -1;
        areColumnsAlreadyPresent = doesDateColumnExist && doesTypeColumnExist;
        cursor.close();

        return areColumnsAlreadyPresent;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        // did is NOT NULL UNIQUE, so a second row with an existing did violates the constraint.
        query = "CREATE TABLE mbpdao(_id INTEGER PRIMARY KEY, fake BOOLEAN, mbpJson TEXT, departureEpochSecond INTEGER, arrivalEpochSecond INTEGER, did TEXT NOT NULL UNIQUE, flightNumber TEXT," +
                "departureDayOfYear INTEGER," +
                "departureYear INTEGER, " +
                "seat TEXT, " +
                "carrierCode TEXT, " +
                "pnr TEXT, " +
                "isBoardingPass BOOLEAN, " +
                "checkinPnr TEXT, " +
                "departureAirportCode TEXT, " +
                "arrivalAirportCode TEXT, " +
                "paxName TEXT, " +
                "departureLocalTime TEXT, " +
                "arrivalLocalTime TEXT, " +
                "gate TEXT, " +
                "terminal TEXT, " +
                "boardingLocalTime TEXT, " +
                "departureAirportName TEXT, " +
                "arrivalAirportName TEXT, " +
                "sequenceNumber TEXT, " +
                "mbpId TEXT, " +
                "certificateQRBase64 TEXT, " +
                "certificateDate TEXT, " +
                "certificateType TEXT, " +
                "segmentTattoo TEXT, " +
                "passengerTattoo TEXT, " +
                "firstName TEXT, " +
                "lastName TEXT, " +
                "govWalletIDImageBase64 TEXT, " +
                "govWalletIDQRBase64 TEXT, " +
                "inAppRatingsEnabled BOOLEAN)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Databases older than version 4 are dropped and rebuilt with the full current schema,
        // which discards their stored passes.
        if (oldVersion < 4) {
            String query;
            query = "DROP TABLE IF EXISTS mbpdao";
            db.execSQL(query);

            query = "CREATE TABLE mbpdao(_id INTEGER PRIMARY KEY, fake BOOLEAN, mbpJson TEXT, departureEpochSecond INTEGER, arrivalEpochSecond INTEGER, did TEXT NOT NULL UNIQUE, flightNumber TEXT," +
                    "departureDayOfYear INTEGER," +
                    "departureYear INTEGER, " +
                    "seat TEXT, " +
                    "carrierCode TEXT, " +
                    "pnr TEXT, " +
                    "isBoardingPass BOOLEAN, " +
                    "checkinPnr TEXT, " +
                    "departureAirportCode TEXT, " +
                    "arrivalAirportCode TEXT, " +
                    "paxName TEXT, " +
                    "departureLocalTime TEXT, " +
                    "arrivalLocalTime TEXT, " +
                    "gate TEXT, " +
                    "terminal TEXT, " +
                    "boardingLocalTime TEXT, " +
                    "departureAirportName TEXT, " +
                    "arrivalAirportName TEXT, " +
                    "sequenceNumber TEXT, " +
                    "mbpId TEXT, " +
                    "certificateQRBase64 TEXT, " +
                    "certificateDate TEXT, " +
                    "certificateType TEXT, " +
                    "segmentTattoo TEXT, " +
                    "passengerTattoo TEXT, " +
                    "firstName TEXT, " +
                    "lastName TEXT, " +
                    "govWalletIDImageBase64 TEXT, " +
                    "govWalletIDQRBase64 TEXT, " +
                    "inAppRatingsEnabled BOOLEAN)";
            db.execSQL(query);
            // The recreated table already has every column of the current version.
            return;
        }

        // Adds carrierCode and pnr, then fills them from each row's JSON using the
        // TravelDateFormatter Gson. An exception on any row ends the loop and is only logged, so
        // the remaining rows keep NULL and later steps still run.
        if (oldVersion < 5) {
            String query;
            query = "ALTER TABLE mbpdao ADD COLUMN carrierCode TEXT";
            db.execSQL(query);

            query = "ALTER TABLE mbpdao ADD COLUMN pnr TEXT";
            db.execSQL(query);

            query = "SELECT * FROM mbpdao";
            Cursor cursor = db.rawQuery(query, null);
            Gson gson = TravelDateFormatter.INSTANCE.getGson();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String json = cursor.getString(cursor.getColumnIndex("mbpJson"));
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        MobileBoardingPass mbp = gson.fromJson(json, MobileBoardingPass.class);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("carrierCode", mbp.metaData.carrierCode);
                        contentValues.put("pnr", mbp.metaData.pnr);
                        // Each row is matched by its integer _id.
                        db.update("mbpdao", contentValues, "_id = " + id, null);
                    }
                    cursor.close();
                } catch (Exception e) {
                    NetworkLogger.logException(MBPSQLHelper.class.getSimpleName(), "Failed to update MBP DB for carrierCode & PNR addition", e);
                }
            }
        }

        if (oldVersion < 6) {
            String query;
            // DEFAULT 1 makes every existing row count as a boarding pass.
            query = "ALTER TABLE mbpdao ADD COLUMN isBoardingPass BOOLEAN DEFAULT 1";
            db.execSQL(query);
        }

        if (oldVersion < 7) {
            String query;
            query = "ALTER TABLE mbpdao ADD COLUMN checkinPnr TEXT";
            db.execSQL(query);
        }

        if (oldVersion < 8) {
            // The twelve column additions and the backfill are committed together by
            // setTransactionSuccessful.
            db.beginTransaction();

            addTextColumn(db, "departureAirportCode");
            addTextColumn(db, "arrivalAirportCode");
            addTextColumn(db, "paxName");
            addTextColumn(db, "departureLocalTime");
            addTextColumn(db, "arrivalLocalTime");
            addTextColumn(db, "gate");
            addTextColumn(db, "terminal");
            addTextColumn(db, "boardingLocalTime");
            addTextColumn(db, "departureAirportName");
            addTextColumn(db, "arrivalAirportName");
            addTextColumn(db, "sequenceNumber");
            addTextColumn(db, "mbpId");

            String query = "SELECT * FROM mbpdao";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                Gson gson = MBPHelper.getGson();
                while (cursor.moveToNext()) {
                    String json = cursor.getString(cursor.getColumnIndex("mbpJson"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    MobileBoardingPass mbp = gson.fromJson(json, MobileBoardingPass.class);

                    ContentValues contentValues = new ContentValues();
                    // Every stored pass needs metaData, origin and destination; the key goes to
                    // the code column and the value to the name column.
                    contentValues.put("departureAirportCode", mbp.metaData.origin.key);
                    contentValues.put("arrivalAirportCode", mbp.metaData.destination.key);
                    contentValues.put("paxName", mbp.metaData.name);
                    // Date columns hold Gson's JSON for the date rather than plain text; a null
                    // date is stored as the text "null".
                    contentValues.put("departureLocalTime", gson.toJson(mbp.metaData.departureDate));
                    contentValues.put("arrivalLocalTime", gson.toJson(mbp.metaData.arrivalDate));
                    contentValues.put("gate", mbp.metaData.gate);
                    contentValues.put("terminal", mbp.metaData.terminal);
                    contentValues.put("boardingLocalTime", gson.toJson(mbp.metaData.boardingDate));
                    contentValues.put("departureAirportName", mbp.metaData.origin.value);
                    contentValues.put("arrivalAirportName", mbp.metaData.destination.value);

                    String mbpSequenceNumber = mbp.metaData.sequenceNumber;
                    // A null sequence number leaves the column NULL, while " 012 " is stored as
                    // "012".
                    if (mbpSequenceNumber != null) {
                        mbpSequenceNumber = mbpSequenceNumber.trim();
                        contentValues.put("sequenceNumber", mbpSequenceNumber);
                    }

                    contentValues.put("mbpId", mbp.metaData.id);
                    db.update("mbpdao", contentValues, "_id = " + id, null);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Fills sequenceNumber and mbpId again for every row; a database coming from below version
        // 8 gets the same values a second time.
        if (oldVersion < 9) {
            db.beginTransaction();

            String query = "SELECT * FROM mbpdao";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                Gson gson = MBPHelper.getGson();
                while (cursor.moveToNext()) {
                    String json = cursor.getString(cursor.getColumnIndex("mbpJson"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    MobileBoardingPass mbp = gson.fromJson(json, MobileBoardingPass.class);

                    ContentValues contentValues = new ContentValues();
                    String mbpSequenceNumber = mbp.metaData.sequenceNumber;
                    if (mbpSequenceNumber != null) {
                        mbpSequenceNumber = mbpSequenceNumber.trim();
                        contentValues.put("sequenceNumber", mbpSequenceNumber);
                    }

                    contentValues.put("mbpId", mbp.metaData.id);
                    db.update("mbpdao", contentValues, "_id = " + id, null);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Fills mbpId again for every row.
        if (oldVersion < 10) {
            db.beginTransaction();
            String query = "SELECT * FROM mbpdao";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                Gson gson = MBPHelper.getGson();
                while (cursor.moveToNext()) {
                    String json = cursor.getString(cursor.getColumnIndex("mbpJson"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    MobileBoardingPass mbp = gson.fromJson(json, MobileBoardingPass.class);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("mbpId", mbp.metaData.id);
                    db.update("mbpdao", contentValues, "_id = " + id, null);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // New column with no backfill, so existing rows hold NULL.
        if (oldVersion < 11) {
            db.beginTransaction();

            addTextColumn(db, "certificateQRBase64");

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 13) {
            // Both columns are added only when the pair is not already present; there is no
            // separate version-12 step.
            if (!certificateDataColumnsAlreadyExist(db)) {
                db.beginTransaction();

                addTextColumn(db, "certificateDate");
                addTextColumn(db, "certificateType");

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        // Four text columns with no backfill.
        if (oldVersion < 14) {
            db.beginTransaction();

            addTextColumn(db, "segmentTattoo");
            addTextColumn(db, "passengerTattoo");
            addTextColumn(db, "firstName");
            addTextColumn(db, "lastName");

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 15) {
            db.beginTransaction();

            addTextColumn(db, "govWalletIDImageBase64");
            addTextColumn(db, "govWalletIDQRBase64");

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 16) {
            db.beginTransaction();

            // DEFAULT 0 makes existing rows read false, the same as the field's default in
            // MBPMetaData.
            db.execSQL("ALTER TABLE mbpdao ADD COLUMN inAppRatingsEnabled BOOLEAN DEFAULT 0");

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
