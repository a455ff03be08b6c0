/*
 * Persists mobile boarding passes in the SQLite table "mbpdao" and reads them back, either as row
 * objects (MBPDao, or the grouped Flight subclass) or as MobileBoardingPass values parsed from the
 * stored mbpJson through MBPHelper. Each row keeps the raw JSON plus copied-out columns used for
 * filtering, sorting and grouping by carrier, flight number and departure day. Writes go through
 * insert, which replaces any row with the same unique did inside one transaction. The segment
 * helpers build argument arrays in exactly the order the WHERE_FLIGHT and WHERE_PNR_BASED_FLIGHT
 * clauses expect. TABLE_FIELDS, the insert bindings and the MBPDao(Cursor) constructor all rely on
 * one shared column order.
 */
package com.jalvalor.android.mbp.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalvalor.android.booking.data.Booking;
import com.jalvalor.android.ixretix.data.IdDetails;

import app.boardingpass.MBPHelper;
import app.core.NetworkLogger;
import kotlin.text.StringsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

/**
 * Plain row object whose public fields mirror the table columns one to one, except that
 * ixreTixIDImageBase64 and ixreTixIDQRBase64 are stored in the govWalletIDImageBase64 and
 * govWalletIDQRBase64 columns.
 */
public class MBPDao implements Serializable {

    private static final String TAG = MBPDao.class.getSimpleName();

    public static final String TABLE_NAME = "mbpdao";

    /**
     * Because did is NOT NULL UNIQUE, the INSERT OR REPLACE in insert replaces an existing row
     * carrying the same did. The _id column is not listed in TABLE_FIELDS, so SQLite assigns it on
     * every insert.
     */
    public static final String CREATE_QUERY = "CREATE TABLE mbpdao" +
            "(_id INTEGER PRIMARY KEY, " +
            "fake BOOLEAN, " +
            "mbpJson TEXT, " +
            "departureEpochSecond INTEGER, " +
            "arrivalEpochSecond INTEGER, " +
            "did TEXT NOT NULL UNIQUE, " +
            "flightNumber TEXT," +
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

    /**
     * Stored as 0 or 1; countFakes and deleteFakes act on rows where this column is nonzero.
     */
    public boolean fake;
    public String mbpJson;
    /**
     * Seconds since the epoch. arrivalEpochSecond alone decides whether a row counts as upcoming
     * or past, and how rows are ordered.
     */
    public long departureEpochSecond;
    public long arrivalEpochSecond;
    public String did;
    public String flightNumber;
    /**
     * Day of year and year, together with carrier code and flight number, identify a flight in
     * WHERE_FLIGHT and in the grouping; for example, a departure on 1 February gives day 32.
     */
    public int departureDayOfYear;
    public int departureYear;
    public String seat;
    public String carrierCode;
    public String pnr;
    /**
     * False marks a ghost MBP. Queries drop such rows unless includeGhostMbps is true.
     */
    public boolean isBoardingPass;
    public String checkinPnr;
    public String departureAirportCode;
    public String arrivalAirportCode;
    public String paxName;
    /**
     * Holds Gson JSON for a ZonedDateTime, because the date getters parse it back with MBPHelper's
     * Gson instead of reading it as plain text.
     */
    public String departureLocalTime;
    public String arrivalLocalTime;
    public String gate;
    public String terminal;
    public String boardingLocalTime;
    public String departureAirportName;
    public String arrivalAirportName;
    public String sequenceNumber;
    public String mbpId;
    public String certificateQRBase64;
    public String certificateDate;
    public String certificateType;
    public String segmentTattoo;
    public String passengerTattoo;
    public String firstName;
    public String lastName;
    /**
     * Written to and read from the govWalletIDImageBase64 and govWalletIDQRBase64 columns
     * respectively.
     */
    public String ixreTixIDImageBase64;
    public String ixreTixIDQRBase64;
    /**
     * Boxed, but insert unboxes it, so it must be non-null when a row is written.
     */
    public Boolean inAppRatingsEnabled;

    /**
     * Gson returns null for a null string, so an unset time yields null here instead of throwing.
     */
    public ZonedDateTime getDepartureDateTime() {
        return MBPHelper.getGson().fromJson(departureLocalTime, ZonedDateTime.class);
    }

    public ZonedDateTime getBoardingDateTime() {
        return MBPHelper.getGson().fromJson(boardingLocalTime, ZonedDateTime.class);
    }

    public ZonedDateTime getArrivalDateTime() {
        return MBPHelper.getGson().fromJson(arrivalLocalTime, ZonedDateTime.class);
    }

    /**
     * Trims only the carrier code and skips empty parts; for example, carrier "XY " with flight
     * "123" gives "XY123", and with both empty the result is "".
     */
    @NonNull
    public String getDisplayFlightCode() {
        StringBuilder flightCode = new StringBuilder();
        if (!TextUtils.isEmpty(carrierCode)) {
            flightCode.append(carrierCode.trim());
        }
        if (!TextUtils.isEmpty(flightNumber)) {
            flightCode.append(flightNumber);
        }
        return flightCode.toString();
    }

    /**
     * BETWEEN includes both bounds. A flight arriving exactly at the current second matches
     * UPCOMING and not PAST, so the two lists never share a row.
     */
    private static final String FLIGHT_WHERE_BETWEEN = "arrivalEpochSecond BETWEEN ? AND ?";
    private static final String FLIGHT_WHERE_PAST = "arrivalEpochSecond < ?";
    private static final String FLIGHT_WHERE_UPCOMING = "arrivalEpochSecond >= ?";

    /**
     * This ORDER BY carries its own placeholder, and the query binds arguments in order of
     * appearance, so callers pass the current time twice: once for WHERE, once here. The closest
     * arrival to now comes first.
     */
    private static final String FLIGHT_ORDER_BY = "ABS(arrivalEpochSecond - ?) ASC";
    private static final String FLIGHT_ORDER_BY_BETWEEN = "arrivalEpochSecond DESC";
    /**
     * One Flight row per carrier, flight number and departure date, folding together every
     * passenger's pass for that flight.
     */
    private static final String FLIGHT_GROUP_BY = "carrierCode, flightNumber, departureDayOfYear, departureYear";
    /**
     * did is unique, so adding it makes every group a single row; each Flight then stands for
     * exactly one pass.
     */
    private static final String FLIGHT_GROUP_BY_DID = "did, " + FLIGHT_GROUP_BY;

    /**
     * Ghost MBPs are MBPs where isBoardingPass == false.
     */
    private static final String NO_GHOST_MBP = " AND isBoardingPass = 1";

    /**
     * Expects five arguments in the order pnr, carrier code, flight number, first name, last name;
     * LIKE lets callers pass "%" wildcards.
     */
    private static final String WHERE_MBP = "pnr LIKE ? AND trim(carrierCode) LIKE trim(?) AND flightNumber LIKE ? AND firstName LIKE ? and lastName LIKE ?";
    private static final String WHERE_FLIGHT = "trim(carrierCode) LIKE trim(?) AND flightNumber LIKE ? AND departureDayOfYear = ? AND departureYear = ?";
    /**
     * "?1" is used twice for the same pnr, and SQLite numbers the later bare "?" from 2 upward, so
     * a five-element array fills it: pnr, carrier, flight number, day of year, year. The
     * parentheses keep the OR from swallowing NO_GHOST_MBP when that is appended.
     */
    private static final String WHERE_PNR_BASED_FLIGHT = "(pnr = ?1 or checkinPnr = ?1) AND trim(carrierCode) LIKE trim(?) AND flightNumber LIKE ? AND departureDayOfYear = ? AND departureYear = ?";

    /**
     * Deletes every row matching WHERE_MBP, so one call can remove several passes if the arguments
     * hold wildcards.
     */
    public static void revokeMBP(final SQLiteDatabase db, final String[] args) {
        db.delete(TABLE_NAME, WHERE_MBP, args);
    }

    /**
     * Puts a backslash in front of each "%" and "_" in the value before it is used as a LIKE
     * argument.
     */
    private static String escapeForLike(String item) {
        item = item.replace("%", "\\%");
        item = item.replace("_", "\\_");
        return item;
    }

    /**
     * Builds the four WHERE_FLIGHT arguments. An empty carrier code becomes "%" and matches any
     * carrier; a null flight number likewise becomes "%".
     */
    public static String[] getSafeSegmentData(Booking.Itinerary.Segment segment) {

        final String carrierCode = TextUtils.isEmpty(segment.getCarrierCode(true)) ? "%" : escapeForLike(segment.getCarrierCode(true));
        final String flightNumber = segment.getFlightNumber(true) != null ? segment.getFlightNumber(true): "%";
        final String departureDayOfYear = String.valueOf(segment.departureDate.getDayOfYear());
        final String departureYear = String.valueOf(segment.departureDate.getYear());

        return new String[]{carrierCode, flightNumber, departureDayOfYear, departureYear};
    }

    /**
     * Same as getSafeSegmentData but prepends the booking's pnr, giving the five arguments
     * WHERE_PNR_BASED_FLIGHT needs, and escapes the flight number as well.
     */
    public static String[] getPnrBasedSafeSegmentData(Booking.Itinerary.Segment segment) {
        final String pnr = segment.itinerary.booking.pnr;
        final String carrierCode = TextUtils.isEmpty(segment.getCarrierCode(true)) ? "%" : escapeForLike(segment.getCarrierCode(true));
        final String flightNumber = segment.getFlightNumber(true) != null ? escapeForLike(segment.getFlightNumber(true)) : "%";
        final String departureDayOfYear = String.valueOf(segment.departureDate.getDayOfYear());
        final String departureYear = String.valueOf(segment.departureDate.getYear());
        return new String[]{pnr, carrierCode, flightNumber, departureDayOfYear, departureYear};
    }

    /**
     * Looks up rows by exact pnr, parses each row's JSON and returns the ID image, ID QR and did
     * of the first pass whose full name, seat and flight number equal the arguments exactly
     * (case-sensitive). Returns null when nothing matches.
     */
    @SuppressLint("Range")
    public static IdDetails getIdDetailsForPassenger(
            @NonNull MBPHelper mbpHelper,
            @NonNull SQLiteDatabase db,
            @NonNull String pnr,
            @NonNull String paxName,
            @NonNull String seatNo,
            @NonNull String flightNumber)
    {
        String[] args = new String[] { pnr };
        Cursor cursor = db.rawQuery("SELECT * FROM mbpdao WHERE pnr = ?", args);

        while (cursor.moveToNext()) {
            String jsonStr = cursor.getString(cursor.getColumnIndex("mbpJson"));
            MobileBoardingPass boardingPass = mbpHelper.parseMbp(jsonStr);
            MBPMetaData metaData = boardingPass.metaData;
            if (metaData.nameFull.equals(paxName) && metaData.seatNumber.equals(seatNo)
                    && metaData.flightNumber.equals(flightNumber)) {
                String mbpDid = cursor.getString(cursor.getColumnIndex("did"));
                String idImageBase64 = cursor.getString(cursor.getColumnIndex("govWalletIDImageBase64"));
                String idQRBase64 = cursor.getString(cursor.getColumnIndex("govWalletIDQRBase64"));
                // The cursor is closed by hand on both exits, since it is not opened in a
                // try-with-resources block.
                cursor.close();
                return new IdDetails(mbpDid, idImageBase64, idQRBase64);
            }
        }

        cursor.close();
        return null;
    }

    /**
     * Only the _id column is fetched, because just the row count is needed.
     */
    public static boolean isMBPAvailable(
            @NonNull SQLiteDatabase db,
            @NonNull String did)
    {
        String[] args = new String[]{ did };
        try (Cursor cursor = db.query(TABLE_NAME, new String[]{ "_id" }, "did = ?", args, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * did is unique, so at most one row comes back; the pass is returned only if the did inside
     * its parsed JSON also equals the argument, otherwise the result is null.
     */
    @SuppressLint("Range")
    public static MobileBoardingPass getMBPByDid(
            @NonNull MBPHelper mbpHelper,
            @NonNull SQLiteDatabase db,
            @NonNull String did)
    {
        String[] args = new String[] { did };
        Cursor cursor = db.rawQuery("SELECT * FROM mbpdao WHERE did = ?", args);

        while (cursor.moveToNext()) {
            String jsonStr = cursor.getString(cursor.getColumnIndex("mbpJson"));
            MobileBoardingPass boardingPass = mbpHelper.parseMbp(jsonStr);
            MBPMetaData metaData = boardingPass.metaData;
            if (metaData.did.equals(did)) {
                cursor.close();
                return boardingPass;
            }
        }

        cursor.close();
        return null;
    }

    /**
     * Overwrites both ID columns of the row with the given did; with no such row the update
     * changes nothing.
     */
    public static void updateIDImageAndQRBase64ForMBP(
            @NonNull MBPHelper mbpHelper,
            @NonNull SQLiteDatabase db,
            @NonNull String did,
            @NonNull String idImageBase64,
            @NonNull String idQRBase64)
    {
        ContentValues cv = new ContentValues();
        cv.put("govWalletIDImageBase64", idImageBase64);
        cv.put("govWalletIDQRBase64", idQRBase64);
        db.update("mbpdao", cv, "did=?", new String[] { did });
    }

    /**
     * Same matching as getIdDetailsForPassenger (exact pnr in SQL, then exact name, seat and
     * flight number in the parsed JSON), but returns the parsed pass itself, or null.
     */
    @SuppressLint("Range")
    public static MobileBoardingPass getMBPForPassenger(
            @NonNull MBPHelper mbpHelper,
            @NonNull SQLiteDatabase db,
            @NonNull String pnr,
            @NonNull String paxName,
            @NonNull String seatNo,
            @NonNull String flightNumber)
    {
        String[] args = new String[] { pnr };
        Cursor cursor = db.rawQuery("SELECT * FROM mbpdao WHERE pnr = ?", args);

        while (cursor.moveToNext()) {
            String jsonStr = cursor.getString(cursor.getColumnIndex("mbpJson"));
            MobileBoardingPass boardingPass = mbpHelper.parseMbp(jsonStr);
            MBPMetaData metaData = boardingPass.metaData;
            if (metaData.nameFull.equals(paxName) && metaData.seatNumber.equals(seatNo)
                && metaData.flightNumber.equals(flightNumber)) {
                cursor.close();
                return boardingPass;
            }
        }

        cursor.close();
        return null;
    }

    /**
     * Columns for the grouped flight queries. Aggregates summarise each group: for three passes
     * with one ghost, validMbpCount is 2, allMbpCount is 3, MIN(isBoardingPass) is 0 and didList
     * joins the three dids with commas. MIN(seat) gives the lowest seat string, and
     * MIN(inAppRatingsEnabled) is 1 only if every row has it set. Bare columns take their values
     * from one row of the group.
     */
    private static final String[] SELECT_FLIGHTS = new String[]{
        "_id",
        "fake",
        "mbpJson",
        "departureEpochSecond",
        "arrivalEpochSecond",
        "flightNumber",
        "did",
        "departureDayOfYear",
        "departureYear",
        "MIN(seat) as seat",
        "trim(carrierCode) as carrierCode",
        "pnr",
        "checkinPnr",
        "departureAirportCode",
        "arrivalAirportCode",
        "paxName",
        "departureLocalTime",
        "arrivalLocalTime",
        "gate",
        "terminal",
        "boardingLocalTime",
        "departureAirportName",
        "arrivalAirportName",
        "sequenceNumber",
        "mbpId",
        "GROUP_CONCAT(did, \",\") AS didList",
        "SUM(isBoardingPass) as validMbpCount",
        "COUNT(*) as allMbpCount",
        "MIN(isBoardingPass) as isBoardingPass",
        "MIN(inAppRatingsEnabled) as inAppRatingsEnabled"
    };

    /**
     * Returns one Flight per grouped flight that has not yet arrived, nearest arrival first.
     */
    public static List<Flight> getUpcomingFlights(
            @NonNull SQLiteDatabase db,
            boolean includeGhostMbps)
    {
        List<Flight> flights = new ArrayList<>();
        String now = String.valueOf(ZonedDateTime.now().toEpochSecond());
        // The first value binds FLIGHT_WHERE_UPCOMING and the second the placeholder in
        // FLIGHT_ORDER_BY.
        String[] args = new String[] { now, now };
        String selection = maybeIncludeGhostMBPs(includeGhostMbps, FLIGHT_WHERE_UPCOMING);
        try (Cursor cursor = db.query(
                TABLE_NAME,
                SELECT_FLIGHTS,
                selection,
                args,
                FLIGHT_GROUP_BY, // groupby
                null, //having
                FLIGHT_ORDER_BY)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    flights.add(getFlightFromCursor(cursor));
                }
            }
        }
        return flights;
    }

    /**
     * Returns flights that have already arrived. Because of the distance-from-now ordering, the
     * most recent arrival comes first.
     */
    public static List<Flight> getPastFlights(
            @NonNull SQLiteDatabase db,
            boolean includeGhostMbps)
    {
        List<Flight> flights = new ArrayList<>();
        String now = String.valueOf(ZonedDateTime.now().toEpochSecond());
        String[] args = new String[] { now, now };
        String selection = maybeIncludeGhostMBPs(includeGhostMbps, FLIGHT_WHERE_PAST);
        try (Cursor cursor = db.query(
                TABLE_NAME,
                SELECT_FLIGHTS,
                selection,
                args,
                FLIGHT_GROUP_BY, // groupby
                null, //having
                FLIGHT_ORDER_BY)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    flights.add(getFlightFromCursor(cursor));
                }
            }
        }
        return flights;
    }

    /**
     * Groups by did as well, so each matching pass becomes its own Flight, ordered by arrival
     * time, newest first.
     */
    public static List<Flight> getFlightsBetween(
            @NonNull SQLiteDatabase db,
            @NonNull ZonedDateTime start,
            @NonNull ZonedDateTime end,
            boolean includeGhostMbps)
    {
        List<Flight> flights = new ArrayList<>();
        String[] args = new String[] { String.valueOf(start.toEpochSecond()), String.valueOf(end.toEpochSecond()) };
        String selection = maybeIncludeGhostMBPs(includeGhostMbps, FLIGHT_WHERE_BETWEEN);
        try (Cursor cursor = db.query(
                TABLE_NAME,
                SELECT_FLIGHTS,
                selection,
                args,
                FLIGHT_GROUP_BY_DID, // groupby
                null, //having
                FLIGHT_ORDER_BY_BETWEEN)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    flights.add(getFlightFromCursor(cursor));
                }
            }
        }

        return flights;
    }

    /**
     * Only a row count is needed, so no grouping or ordering is used and a single argument
     * suffices.
     */
    public static boolean hasMBPsForUpcomingFlights(
            @NonNull SQLiteDatabase db,
            boolean includeGhostMbps)
    {
        String now = String.valueOf(ZonedDateTime.now().toEpochSecond());
        String[] args = new String[] { now };
        String selection = maybeIncludeGhostMBPs(includeGhostMbps, FLIGHT_WHERE_UPCOMING);
        try (Cursor cursor = db.query(
                TABLE_NAME,
                new String[]{ "_id" },
                selection,
                args,
                null, // groupby
                null, //having
                null)) {

            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * "WHERE fake" counts rows whose fake column is nonzero.
     */
    public static long countFakes(
            @NonNull SQLiteDatabase db)
    {
        return db.compileStatement("SELECT count(*) from mbpdao WHERE fake").simpleQueryForLong();
    }

    /**
     * Removes every row whose fake column is nonzero; null whereArgs is passed because the clause
     * has no placeholders.
     */
    public static void deleteFakes(
            @NonNull SQLiteDatabase db)
    {
        db.delete(TABLE_NAME, "fake", null);
    }

    /**
     * SQLiteStatement.bindString rejects null, so a null value is bound as SQL NULL instead.
     */
    private static void bindOptionalString(SQLiteStatement statement, int indexOneBased, String value) {
        if (value == null) {
            statement.bindNull(indexOneBased);
        } else {
            statement.bindString(indexOneBased, value);
        }
    }

    /**
     * Expects the five values from getPnrBasedSafeSegmentData. The projection is TABLE_FIELDS, so
     * cursor positions line up with the MBPDao(Cursor) constructor. Rows are sorted by seat as
     * text, so "12A" comes before "3C".
     */
    public static ArrayList<MBPDao> getPnrBasedFlightMBPDaos(
            @NonNull SQLiteDatabase db,
            @NonNull String[] flightDetails,
            Boolean includeGhostMbps)
    {
        String[] args = flightDetails;
        String selection = maybeIncludeGhostMBPs(includeGhostMbps, WHERE_PNR_BASED_FLIGHT);
        try (Cursor cursor = db.query(
                TABLE_NAME,
                TABLE_FIELDS,
                selection,
                args,
                null, //groupby
                null, //having
                "seat ASC")) {
            if (cursor != null) {
                ArrayList<MBPDao> mbpDaos = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    mbpDaos.add(new MBPDao(cursor));
                }
                return mbpDaos;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Expects the four values from getSafeSegmentData and parses each row's mbpJson, ordered by
     * seat as text.
     */
    @SuppressLint("Range")
    public static ArrayList<MobileBoardingPass> getFlightMBPs(
            @NonNull MBPHelper mbpHelper,
            @NonNull SQLiteDatabase db,
            @NonNull String[] flightDetails,
            Boolean includeGhostMbps)
    {
        String selection = maybeIncludeGhostMBPs(includeGhostMbps, WHERE_FLIGHT);

        try (Cursor cursor = db.query(TABLE_NAME, new String[]{ "mbpJson" }, selection, flightDetails, null, null, "seat ASC")) {
            if (cursor != null) {
                ArrayList<MobileBoardingPass> mbps = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String jsonStr = cursor.getString(cursor.getColumnIndex("mbpJson"));
                    MobileBoardingPass mbp = mbpHelper.parseMbp(jsonStr);
                    mbps.add(mbp);
                }

                return mbps;
            }
        }
        return new ArrayList<>();
    }

    /**
     * The argument is unboxed here, so passing a null Boolean throws.
     */
    private static String maybeIncludeGhostMBPs(Boolean includeGhostMbps, String selection) {
        return selection + (includeGhostMbps ? "" : NO_GHOST_MBP);
    }

    /**
     * Counters are filled only by getPnrBasedFlightMBPStatus; a fresh instance reports neither
     * ghosts nor passes.
     */
    public static class FlightMBPStatus {
        private int numOfGhostMBPs = 0;
        private int numOfMBPs = 0;

        public boolean hasGhostMBPs() {
            return numOfGhostMBPs > 0;
        }

        public boolean hasMBPs() {
            return numOfMBPs > 0;
        }
    }

    /**
     * An empty or null pnr returns false without querying; otherwise whitespace is trimmed on both
     * the stored and the given value before comparing.
     */
    public static boolean containsPNR(@NonNull SQLiteDatabase db, @NonNull String pnr) {
        if (TextUtils.isEmpty(pnr)) {
            return false;
        }

        try (Cursor cursor = db.query(TABLE_NAME, new String[]{ "_id" }, "trim(pnr) = trim(?)", new String[]{ pnr }, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * Counts every matching row without any ghost filter, so both counters can be nonzero for one
     * flight.
     */
    public static FlightMBPStatus getPnrBasedFlightMBPStatus(
            @NonNull SQLiteDatabase db,
            @NonNull Booking.Itinerary.Segment segment
            ) {

        FlightMBPStatus result = new FlightMBPStatus();

        String[] flightDetails = getPnrBasedSafeSegmentData(segment);

        try (Cursor cursor = db.query(TABLE_NAME, new String[]{ "isBoardingPass" }, WHERE_PNR_BASED_FLIGHT, flightDetails, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only 1 counts as a boarding pass; any other value is counted as a ghost.
                    if (cursor.getInt(0) == 1) {
                        ++result.numOfMBPs;
                    } else {
                        ++result.numOfGhostMBPs;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Takes the five getPnrBasedSafeSegmentData values; index 0 is safe here because mbpJson is
     * the only column selected.
     */
    public static ArrayList<MobileBoardingPass> getPnrBasedFlightMBPs(
            @NonNull MBPHelper mbpHelper,
            @NonNull SQLiteDatabase db,
            @NonNull String[] flightDetails,
            Boolean includeGhostMbps)
    {
        String selection = maybeIncludeGhostMBPs(includeGhostMbps, WHERE_PNR_BASED_FLIGHT);

        try (Cursor cursor = db.query(TABLE_NAME, new String[]{ "mbpJson" }, selection, flightDetails, null, null, "seat ASC")) {
            if (cursor != null) {
                ArrayList<MobileBoardingPass> mbps = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String jsonStr = cursor.getString(0);
                    MobileBoardingPass mbp = mbpHelper.parseMbp(jsonStr);
                    mbps.add(mbp);
                }

                return mbps;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Deletes every row of the flight named by the Flight's carrier, number and departure date,
     * including ghosts, because WHERE_FLIGHT gets no ghost filter here.
     */
    public static void delete(SQLiteDatabase db, Flight selectedFlight) {
        db.delete(TABLE_NAME, WHERE_FLIGHT, selectedFlight.getDBIdentifyingFields());
    }

    /**
     * Row of a grouped query, carrying the aggregate columns from SELECT_FLIGHTS in addition to
     * the MBPDao fields that getFlightFromCursor fills.
     */
    public static class Flight extends MBPDao{
        public String didList;
        public int validMbpCount;
        public int allMbpCount;
        /**
         * Returns the four WHERE_FLIGHT arguments in order, using "*" when the carrier code is
         * null.
         */
        public String[] getDBIdentifyingFields() {
            return new String[] {
                this.carrierCode != null ? this.carrierCode  : "*",
                this.flightNumber,
                String.valueOf(this.departureDayOfYear),
                String.valueOf(this.departureYear)
            };
        }

        /**
         * For example, allMbpCount 3 and validMbpCount 2 give 1 ghost.
         */
        public int getGhostMbpCount() {
            return allMbpCount - validMbpCount;
        }

        public boolean hasGhostMbp() {
            return getGhostMbpCount() != 0;
        }
    }

    /**
     * Migration statements for tables that lack these columns; existing rows receive
     * isBoardingPass 1 and inAppRatingsEnabled 0 as defaults.
     */
    public static final String ADD_IS_BOARDING_PASS_COLUMN_QUERY =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN isBoardingPass BOOLEAN DEFAULT 1";
    public static final String ADD_PNR_COLUMN_QUERY =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN pnr TEXT";
    public static final String ADD_CHECKIN_PNR_QUERY =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN checkinPnr TEXT";
    public static final String ADD_CARRIER_COLUMN_QUERY =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN carrierCode TEXT";
    public static final String ADD_IN_APP_RATING_ENABLED_QUERY =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN inAppRatingsEnabled BOOLEAN DEFAULT 0";

    /**
     * Column order shared by INSERT_QUERY, the 1-based bind indexes in insert (position 0 here is
     * bind 1) and the 0-based reads in MBPDao(Cursor); changing one requires changing all three.
     */
    private static final String[] TABLE_FIELDS = {
        "fake",
        "mbpJson",
        "departureEpochSecond",
        "arrivalEpochSecond",
        "did",
        "flightNumber",
        "departureDayOfYear",
        "departureYear",
        "seat",
        "carrierCode",
        "pnr",
        "isBoardingPass",
        "checkinPnr",
        "departureAirportCode",
        "arrivalAirportCode",
        "paxName",
        "departureLocalTime",
        "arrivalLocalTime",
        "gate",
        "terminal",
        "boardingLocalTime",
        "departureAirportName",
        "arrivalAirportName",
        "sequenceNumber",
        "mbpId",
        "certificateQRBase64",
        "certificateDate",
        "certificateType",
        "segmentTattoo",
        "passengerTattoo",
        "firstName",
        "lastName",
        "govWalletIDImageBase64",
        "govWalletIDQRBase64",
        "inAppRatingsEnabled"
    };

    /**
     * With 35 fields this repeats "?," 34 times and appends a final "?", giving one placeholder
     * per column.
     */
    private static final String INSERT_QUERY= "INSERT OR REPLACE INTO " + TABLE_NAME + "("
            + TextUtils.join(",", TABLE_FIELDS)
            + ") values ("
            + StringsKt.repeat("?,", TABLE_FIELDS.length - 1)
            + "?)";

    /**
     * All rows are written in one transaction. Any exception is logged and thrown on to the caller,
     * and the whole batch is rolled back because setTransactionSuccessful is skipped.
     */
    public static void insert(SQLiteDatabase db, ArrayList<MBPDao> mbpDaos) {
        db.beginTransaction();
        try {
            // Compiled once and rebound for each row, so every execute writes one row with the
            // same SQL.
            SQLiteStatement statement = db.compileStatement(INSERT_QUERY);
            for (int i = 0; i < mbpDaos.size(); i++) {
                MBPDao mbpDao = mbpDaos.get(i);
                statement.bindLong(1, mbpDao.fake ? 1 : 0);
                // bindString rejects null, so mbpJson, did, flightNumber, seat, carrierCode, pnr,
                // checkinPnr, departureAirportCode and mbpId must all be set on every row.
                statement.bindString(2, mbpDao.mbpJson);
                statement.bindLong(3, mbpDao.departureEpochSecond);
                statement.bindLong(4, mbpDao.arrivalEpochSecond);
                statement.bindString(5, mbpDao.did);
                statement.bindString(6, mbpDao.flightNumber);
                statement.bindLong(7, mbpDao.departureDayOfYear);
                statement.bindLong(8, mbpDao.departureYear);
                statement.bindString(9, mbpDao.seat);
                statement.bindString(10, mbpDao.carrierCode);
                statement.bindString(11, mbpDao.pnr);
                statement.bindLong(12, mbpDao.isBoardingPass ? 1 : 0);
                statement.bindString(13, mbpDao.checkinPnr);
                statement.bindString(14, mbpDao.departureAirportCode);
                // Columns from here on may be null, bound as SQL NULL through bindOptionalString.
                bindOptionalString(statement, 15, mbpDao.arrivalAirportCode);
                bindOptionalString(statement, 16, mbpDao.paxName);
                bindOptionalString(statement, 17, mbpDao.departureLocalTime);
                bindOptionalString(statement, 18, mbpDao.arrivalLocalTime);
                bindOptionalString(statement, 19, mbpDao.gate);
                bindOptionalString(statement, 20, mbpDao.terminal);
                bindOptionalString(statement, 21, mbpDao.boardingLocalTime);
                bindOptionalString(statement, 22, mbpDao.departureAirportName);
                bindOptionalString(statement, 23, mbpDao.arrivalAirportName);
                bindOptionalString(statement, 24, mbpDao.sequenceNumber);
                statement.bindString(25, mbpDao.mbpId);
                bindOptionalString(statement, 26, mbpDao.certificateQRBase64);
                bindOptionalString(statement, 27, mbpDao.certificateDate);
                bindOptionalString(statement, 28, mbpDao.certificateType);
                bindOptionalString(statement, 29, mbpDao.segmentTattoo);
                bindOptionalString(statement, 30, mbpDao.passengerTattoo);
                bindOptionalString(statement, 31, mbpDao.firstName);
                bindOptionalString(statement, 32, mbpDao.lastName);
                bindOptionalString(statement, 33, mbpDao.ixreTixIDImageBase64);
                bindOptionalString(statement, 34, mbpDao.ixreTixIDQRBase64);
                // Unboxes the Boolean, so a null value throws and aborts the whole batch.
                statement.bindLong(35, mbpDao.inAppRatingsEnabled ? 1 : 0);
                statement.execute();
            }
            // Marked successful only after every row is executed, so a failure on any row leaves
            // none of the batch committed.
            db.setTransactionSuccessful();
            statement.close();
        } catch (Exception e) {
            NetworkLogger.logException(TAG, "Exception while bulk inserting mbps", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads columns by name because SELECT_FLIGHTS uses aliases and a different order than
     * TABLE_FIELDS. Certificate, tattoo, name and ID columns are not selected, so those fields
     * stay null on the returned Flight.
     */
    @SuppressLint("Range")
    private static Flight getFlightFromCursor(Cursor cursor) {
        Flight result = new Flight();
        result.fake = cursor.getInt(cursor.getColumnIndex("fake")) == 1;
        result.mbpJson = cursor.getString(cursor.getColumnIndex("mbpJson"));
        result.departureEpochSecond = cursor.getLong(cursor.getColumnIndex("departureEpochSecond"));
        result.arrivalEpochSecond = cursor.getLong(cursor.getColumnIndex("arrivalEpochSecond"));
        result.did = cursor.getString(cursor.getColumnIndex("did"));
        result.flightNumber = cursor.getString(cursor.getColumnIndex("flightNumber"));
        result.departureDayOfYear = cursor.getInt(cursor.getColumnIndex("departureDayOfYear"));
        result.departureYear = cursor.getInt(cursor.getColumnIndex("departureYear"));
        // These two aliased counts feed getGhostMbpCount and hasGhostMbp.
        result.validMbpCount = cursor.getInt(cursor.getColumnIndex("validMbpCount"));
        result.allMbpCount = cursor.getInt(cursor.getColumnIndex("allMbpCount"));
        result.seat = cursor.getString(cursor.getColumnIndex("seat"));
        result.carrierCode = cursor.getString(cursor.getColumnIndex("carrierCode"));
        result.pnr = cursor.getString(cursor.getColumnIndex("pnr"));
        result.didList = cursor.getString(cursor.getColumnIndex("didList"));
        // Holds MIN(isBoardingPass), so it is false if any pass in the group is a ghost.
        result.isBoardingPass = cursor.getInt(cursor.getColumnIndex("isBoardingPass")) == 1;
        result.checkinPnr = cursor.getString(cursor.getColumnIndex("checkinPnr"));
        result.departureAirportCode = cursor.getString(cursor.getColumnIndex("departureAirportCode"));
        result.arrivalAirportCode = cursor.getString(cursor.getColumnIndex("arrivalAirportCode"));
        result.paxName = cursor.getString(cursor.getColumnIndex("paxName"));
        result.departureLocalTime = cursor.getString(cursor.getColumnIndex("departureLocalTime"));
        result.arrivalLocalTime = cursor.getString(cursor.getColumnIndex("arrivalLocalTime"));
        result.gate = cursor.getString(cursor.getColumnIndex("gate"));
        result.terminal = cursor.getString(cursor.getColumnIndex("terminal"));
        result.boardingLocalTime = cursor.getString(cursor.getColumnIndex("boardingLocalTime"));
        result.departureAirportName = cursor.getString(cursor.getColumnIndex("departureAirportName"));
        result.arrivalAirportName = cursor.getString(cursor.getColumnIndex("arrivalAirportName"));
        result.sequenceNumber = cursor.getString(cursor.getColumnIndex("sequenceNumber"));
        result.mbpId = cursor.getString(cursor.getColumnIndex("mbpId"));
        result.inAppRatingsEnabled = cursor.getInt(cursor.getColumnIndex("inAppRatingsEnabled")) == 1;
        return result;
    }

    /**
     * Used by getFlightFromCursor and by callers that fill the fields before insert.
     */
    public MBPDao() {
    }

    /**
     * Reads by position, so the cursor must have been queried with TABLE_FIELDS as its projection,
     * as getPnrBasedFlightMBPDaos does.
     */
    public MBPDao(Cursor cursor) {
        this.fake = cursor.getLong(0) == 1;
        this.mbpJson = cursor.getString(1);
        this.departureEpochSecond = cursor.getLong(2);
        this.arrivalEpochSecond = cursor.getLong(3);
        this.did = cursor.getString(4);
        this.flightNumber = cursor.getString(5);
        this.departureDayOfYear = cursor.getInt(6);
        this.departureYear =  cursor.getInt(7);
        this.seat = cursor.getString(8);

        this.carrierCode = cursor.getString(9);
        this.pnr = cursor.getString(10);
        this.isBoardingPass = cursor.getLong(11) == 1;
        this.checkinPnr = cursor.getString(12);
        this.departureAirportCode = cursor.getString(13);
        this.arrivalAirportCode = cursor.getString(14);
        this.paxName = cursor.getString(15);
        this.departureLocalTime = cursor.getString(16);
        this.arrivalLocalTime = cursor.getString(17);
        this.gate = cursor.getString(18);
        this.terminal = cursor.getString(19);
        this.boardingLocalTime = cursor.getString(20);
        this.departureAirportName = cursor.getString(21);
        this.arrivalAirportName = cursor.getString(22);
        this.sequenceNumber = cursor.getString(23);
        this.mbpId = cursor.getString(24);
        this.certificateQRBase64 = cursor.getString(25);
        this.certificateDate = cursor.getString(26);
        this.certificateType = cursor.getString(27);
        this.segmentTattoo = cursor.getString(28);
        this.passengerTattoo = cursor.getString(29);
        this.firstName = cursor.getString(30);
        this.lastName = cursor.getString(31);
        this.ixreTixIDImageBase64 = cursor.getString(32);
        this.ixreTixIDQRBase64 = cursor.getString(33);
        this.inAppRatingsEnabled = cursor.getLong(34) == 1;
    }

}
