/*
 * Checks that passes saved through MBPHelper's private saveDownloadedMbps, called by reflection,
 * come back from getUpcomingFlights and getFlightMbps. pass() builds one filled pass departing a
 * day from now, store() wraps passes in a SUCCESS MBPResponse and returns the save step's Boolean,
 * and assertStoredPassIsListed joins them for fresh and version-3 databases. Other tests cover a
 * pass lacking its id and two passes reaching disk and a Bundle.
 */
package com.jalvalor.android.mbp.data

import android.content.Context
import android.app.QueuedWork
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.util.Base64
import app.boardingpass.MBPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.ZonedDateTime
import testsupport.StartedAppTest
import java.io.File

/** A boarding pass stored the way MBPHelper stores a download is listed again; the old-version upgrade runs. */
@RunWith(RobolectricTestRunner::class)
class MBPStoreTest : StartedAppTest() {
    companion object {
        internal fun pass(): MobileBoardingPass = MobileBoardingPass().apply {
            // html is the Base64 of a short HTML paragraph holding a placeholder marker; NO_WRAP
            // keeps the encoding on one line.
            html = Base64.encodeToString("<p>@@ENCODED_BARCODE@@</p>".toByteArray(), Base64.NO_WRAP)
            aztecBarcodeBase64Encoded = "QkFSQ09ERQ=="
            metaData = MBPMetaData().apply {
                did = "DID-1"; id = "MBP-1"; pnr = "ABC123"; carrierCode = "A3"; flightNumber = "600"
                isBoardingPass = true; name = "DOE/JOHN"; nameFull = "JOHN DOE"; firstName = "JOHN"; lastName = "DOE"
                seatNumber = "012A"; seatNumberShort = "12A"; sequenceNumber = " 012 "
                origin = MBPMetaData.Airport("ATH", "Athens"); destination = MBPMetaData.Airport("LCA", "Larnaca")
                // Departure a day after now keeps the flight upcoming whenever the test runs;
                // boarding and arrival are set relative to it.
                departureDate = ZonedDateTime.now().plusDays(1)
                boardingDate = departureDate.minusMinutes(30)
                arrivalDate = departureDate.plusHours(2)
            }
        }

        /** Stores through MBPHelper's own save step, as its download callback does; false means the insert failed. */
        internal fun store(helper: MBPHelper, passes: List<MobileBoardingPass> = listOf(pass())): Boolean {
            val response = MBPResponse().apply { status = "SUCCESS"; pnr = "ABC123"; mbps = ArrayList(passes) }
            // getDeclaredMethod finds the private save step by name and parameter type, and
            // isAccessible lets the test invoke it; a renamed or re-typed method makes this throw
            // NoSuchMethodException.
            val save = MBPHelper::class.java.getDeclaredMethod("saveDownloadedMbps", MBPResponse::class.java)
            save.isAccessible = true
            return save.invoke(helper, response) as Boolean
        }
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun assertStoredPassIsListed(helper: MBPHelper) {
        assertTrue("the pass was not stored", store(helper))
        val flights = helper.getUpcomingFlights(false)
        assertEquals(1, flights.size)
        assertEquals("600", flights[0].flightNumber)
        val mbps = helper.getFlightMbps(flights[0], false)
        assertEquals("DID-1", mbps.single().metaData.did)
    }

    @Test
    fun passStoredOnFreshInstallIsListed() {
        assertStoredPassIsListed(object : MBPHelper(context) {})
    }

    @Test
    fun downloadWithAPassMissingItsIdIsNotReportedStored() {
        // The first pass is complete, the second has a did but a null id, and the save step must
        // then return false.
        assertFalse(store(object : MBPHelper(context) {}, listOf(pass(), pass().apply { metaData.did = "DID-2"; metaData.id = null })))
    }

    @Test
    fun databaseFromVersion3UpgradesAndStores() {
        val file = context.getDatabasePath("mbp_store.db").apply { parentFile!!.mkdirs() }
        // Creates mbpdao with a version-3 column set and sets db.version, SQLite's user_version,
        // which an open helper compares with its own version to choose the upgrade path over
        // creating the schema.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE mbpdao(_id INTEGER PRIMARY KEY, fake BOOLEAN, mbpJson TEXT, departureEpochSecond INTEGER, arrivalEpochSecond INTEGER, did TEXT NOT NULL UNIQUE, flightNumber TEXT, departureDayOfYear INTEGER, departureYear INTEGER, seat TEXT)")
            db.version = 3
        }
        assertStoredPassIsListed(object : MBPHelper(context) {})
    }

    @Test
    fun twoPassesOfOneDownloadAreKeptAndGoIntoABundle() {
        val helper = object : MBPHelper(context) {}
        val second = pass().apply {
            metaData.did = "DID-2"; metaData.id = "MBP-2"; metaData.seatNumber = "012B"; metaData.seatNumberShort = "12B"
            metaData.ancillaryServices = listOf(MBPMetaData.FastTrackAncillaryInfo(true))
        }
        assertTrue("the passes were not stored", store(helper, listOf(pass(), second)))
        // Idling the main looper and then QueuedWork.waitToFinish waits out queued
        // SharedPreferences writes, so the default preferences XML read below is on disk.
        shadowOf(Looper.getMainLooper()).idle()
        QueuedWork.waitToFinish()
        val prefs = File(context.dataDir, "shared_prefs/${context.packageName}_preferences.xml").readText()
        assertTrue("the second pass's DID is not on disk: $prefs", prefs.contains("DID-2"))

        // The stored fast-track pass goes into a Bundle, as the barcode dialog's arguments take it.
        val stored = helper.getFlightMbps(helper.getUpcomingFlights(false).single(), false).single { it.metaData.did == "DID-2" }
        // The stored pass goes into a Bundle, the parcel is rewound to position 0, and the Bundle
        // is read back with MobileBoardingPass's class loader so the Serializable resolves; the
        // fast-track booked flag must survive.
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(Bundle().apply { putSerializable("mbp", stored) })
            parcel.setDataPosition(0)
            val back = parcel.readBundle(MobileBoardingPass::class.java.classLoader)!!.getSerializable("mbp") as MobileBoardingPass
            assertTrue((back.metaData.ancillaryServices.single() as MBPMetaData.FastTrackAncillaryInfo).booked)
        } finally {
            parcel.recycle()
        }
    }
}
