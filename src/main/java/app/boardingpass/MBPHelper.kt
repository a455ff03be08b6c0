/*
 * Stores and queries mobile boarding passes. downloadMbps fetches an MBPResponse with Ion,
 * onDownloadComplete checks it and can drop passes whose DID is not already stored, and
 * saveDownloadedMbps turns each valid pass into an MBPDao row through toDao and inserts the batch.
 * Two stores are shared: the SQLite database in dbInstance, used through MBPDao's static
 * functions, and a preference string set under "latest_downloaded_mbp" holding DIDs from the
 * latest save. Saving and deleting flights broadcast an "mbp_updated" intent. Most other methods
 * are thin MBPDao queries.
 */
package app.boardingpass

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import app.core.Callback
import app.core.DefaultBaseComponents
import app.core.NetworkLogger
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.ixretix.data.IdDetails
import com.jalvalor.android.mbp.data.MBPDao
import com.jalvalor.android.mbp.data.MBPResponse
import com.jalvalor.android.mbp.data.MBPSQLHelper
import com.jalvalor.android.mbp.data.MobileBoardingPass
import androidx.preference.PreferenceManager
import org.threeten.bp.ZonedDateTime
import com.koushikdutta.ion.Ion
import java.util.concurrent.CancellationException

/**
 * The constructor is protected, so code outside subclasses gets a helper through the companion's
 * lazily built instance.
 */
open class MBPHelper protected constructor(protected val context: Context) {

    /**
     * Opened on first use rather than at construction; writable because inserts, deletes,
     * revocations and ID updates all go through this one handle.
     */
    protected val dbInstance: SQLiteDatabase by lazy { MBPSQLHelper(context).writableDatabase }

    companion object {
        @JvmField
        val TAG: String = MBPHelper::class.java.simpleName
        val instance: MBPHelper by lazy { MBPHelper(AegeanApp.getInstance()) }
        @JvmStatic
        val gson by lazy(GsonProvider)

        /**
         * Takes the helper explicitly because it lives in the companion; downloadMbps passes
         * itself in from the Ion callback.
         */
        private fun onDownloadComplete(
            filterByExistingDIDs: Boolean,
            helper: MBPHelper,
            callback: Callback?,
            error: Exception?,
            mbpResponse: MBPResponse?
        ) {
            // A response counts as failed unless the status is exactly "SUCCESS" and at least one
            // pass came back, so a successful status with zero passes still takes this branch.
            if (error != null || mbpResponse == null || "SUCCESS" != mbpResponse.status ||
                mbpResponse.mbps == null || mbpResponse.mbps.size <= 0) {

                val base = DefaultBaseComponents
                // Runs on every failure, cancellations included, whether or not a callback was
                // given.
                base.onMbpDownloadFailed()

                if (callback != null) {
                    // A request cancelled through its Ion group is reported as a cancel, not a
                    // failure, and is not logged.
                    if (error is CancellationException) {
                        callback.onCancel()
                    } else {
                        // Failures are logged only while a network is available; with error "X"
                        // the message becomes "Failed to download MBPs,X". Offline failures just
                        // call onFail.
                        if (NetworkLogger.isNetworkAvailable()) {
                            var exceptionMessage = "Failed to download MBPs"
                            if (mbpResponse != null && !TextUtils.isEmpty(mbpResponse.error)) {
                                exceptionMessage += "," + mbpResponse.error
                            }
                            NetworkLogger.logException(TAG, exceptionMessage, error)
                            callback.onFail()
                        } else {
                            callback.onFail()
                        }
                    }
                }
                return
            }
            // Update-only mode: passes without metadata, without a DID, or whose DID is not
            // already in the database are removed in place through the iterator. If all are
            // removed, saving returns false and the callback gets onFail.
            if (filterByExistingDIDs) {
                val i = mbpResponse.mbps.iterator()
                while (i.hasNext()) {
                    val mbp = i.next()
                    // Keep only passes whose DID is already stored
                    val metaData = mbp.metaData
                    if (metaData == null ||
                        TextUtils.isEmpty(metaData.did) ||
                        !MBPDao.isMBPAvailable(helper.dbInstance, metaData.did)
                    ) {
                        i.remove()
                    }
                }
            }
            val success = helper.saveDownloadedMbps(mbpResponse)
            if (callback != null) {
                if (success) {
                    callback.onSuccess()
                } else {
                    callback.onFail()
                }
            }
        }
    }

    private fun clearLatestDownloaded() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().remove("latest_downloaded_mbp").apply()
    }

    /**
     * False for a null pass or null metadata; otherwise checks the DID against the preference set.
     */
    private fun isDownloaded(mbp: MobileBoardingPass?): Boolean {
        return mbp?.metaData?.let {
            getDownloadedDids().contains(it.did)
        } ?: false
    }

    /**
     * The template is Base64 of UTF-8 HTML, decoded and re-encoded with NO_WRAP so no line breaks
     * are added. Every occurrence of each placeholder is replaced: the barcode is inserted, the
     * header and pkpass blocks get display "none" and the wallet block "block". The pass is
     * changed in place, so toDao serializes the filled template; invalid passes are left
     * untouched.
     */
    private fun applyPassTemplate(pass: MobileBoardingPass) {
        if (pass.isValid) {
            // Decode the HTML template, fill in the barcode and visibility
            // placeholders, then re-save the template
            val html = pass.html
            val decodedTemplate =
                String(Base64.decode(html, Base64.NO_WRAP), Charsets.UTF_8)
            val encodedBarcode = pass.aztecBarcodeBase64Encoded
            var newTemplate =
                decodedTemplate.replace("@@ENCODED_BARCODE@@", encodedBarcode)
            newTemplate = newTemplate.replace(
                "@@HEADER_VISIBILITY@@", "none"
            )
            newTemplate = newTemplate.replace(
                "@@GOOGLE_WALLET_VISIBILITY@@", "block"
            )
            newTemplate = newTemplate.replace(
                "@@PKPASS_VISIBILITY@@", "none"
            )
            pass.html = Base64.encodeToString(newTemplate.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }
    }

    private fun removeDownloadedMbp(mbp: MobileBoardingPass) {
        if (isDownloaded(mbp)) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)

            // The set from getStringSet is copied before changing it, as a SharedPreferences set
            // must not be modified in place; the preference is written only when the DID was
            // actually present.
            val did = HashSet(prefs.getStringSet("latest_downloaded_mbp", HashSet())!!)
            if (did.remove(mbp.metaData.did)) {
                prefs.edit().putStringSet("latest_downloaded_mbp", did).apply()
            }
        }
    }

    /**
     * Returns true only when at least one valid pass was inserted. An empty list returns false
     * without touching the preference set; a non-empty one first clears the set, then adds the DID
     * of each valid pass. Any exception is logged and yields false.
     */
    private fun saveDownloadedMbps(response: MBPResponse): Boolean {
        val mbps = response.mbps
        if (!mbps.isEmpty()) {
            try {
                clearLatestDownloaded()
                val mbpsList = ArrayList<MBPDao>(mbps.size)
                mbps.forEach {
                    if (it.isValid) {
                        mbpsList.add(toDao(it, response.pnr))
                        markDownloaded(it)
                    }
                }
                if (!mbpsList.isEmpty()) {
                    MBPDao.insert(dbInstance, mbpsList)
                    // Broadcast only after a successful insert.
                    context.sendBroadcast(Intent("mbp_updated"))
                    return true
                }
            } catch (exception: Exception) {
                NetworkLogger.logException(TAG, "Error downloading MBPs", exception)
            }

        }
        return false
    }

    /**
     * didList is one string, so this is a substring test per stored DID: with didList "A1,B2" and
     * stored DID "B2" the result is true. Null flight, null or empty didList give false.
     */
    fun matchesStoredDid(flight: MBPDao.Flight?) =
        flight?.didList?.let { didList ->
            if (!TextUtils.isEmpty(didList)) {
                return@let getDownloadedDids().any { didList.contains(it) }
            }
            false
        } ?: false

    fun hasUpcomingMbps(includingGhostMBP: Boolean): Boolean = MBPDao.hasMBPsForUpcomingFlights(dbInstance, includingGhostMBP)

    fun containsPnr(pnr: String): Boolean = MBPDao.containsPNR(dbInstance, pnr)

    /**
     * Uses the same Gson as toDao, so the metadata adapter applies both when reading and when
     * writing stored JSON.
     */
    fun parseMbp(mbpJson: String): MobileBoardingPass = gson.fromJson(mbpJson, MobileBoardingPass::class.java)

    fun getPastFlights(includingGhostMBP: Boolean): List<MBPDao.Flight> = MBPDao.getPastFlights(dbInstance, includingGhostMBP)

    fun revokeMbp(fields: Array<String>) {
        MBPDao.revokeMBP(dbInstance, fields)
    }

    /**
     * Fills the template first, then stores the whole pass as JSON alongside separate columns
     * copied from its metadata. checkinPnr comes from the download response, while pnr comes from
     * each pass's metadata.
     */
    protected fun toDao(mbp: MobileBoardingPass, checkinPnr: String): MBPDao {
        val dao = MBPDao()
        applyPassTemplate(mbp)
        dao.mbpJson = gson.toJson(mbp)

        val metaData = mbp.metaData

        dao.did = metaData.did

        // Epoch seconds fix the instant, while day of year and year below come from the departure
        // date in its own zone.
        dao.departureEpochSecond = mbp.metaData.departureDate.toEpochSecond()
        dao.arrivalEpochSecond = mbp.metaData.arrivalDate.toEpochSecond()

        dao.flightNumber = mbp.metaData.flightNumber
        dao.departureDayOfYear = mbp.metaData.departureDate.dayOfYear
        dao.departureYear = mbp.metaData.departureDate.year
        dao.seat = mbp.metaData.seatNumberShort
        dao.carrierCode = mbp.metaData.carrierCode
        dao.pnr = mbp.metaData.pnr
        dao.checkinPnr = checkinPnr
        dao.isBoardingPass = mbp.metaData.isBoardingPass
        dao.departureAirportCode = mbp.metaData.origin.key
        dao.arrivalAirportCode = mbp.metaData.destination.key
        dao.paxName = mbp.metaData.name
        // Local times are stored as Gson JSON of the ZonedDateTime values, using the date format
        // set up for that Gson.
        dao.departureLocalTime = gson.toJson(mbp.metaData.departureDate)
        dao.arrivalLocalTime = gson.toJson(mbp.metaData.arrivalDate)
        dao.gate = mbp.metaData.gate
        dao.terminal = mbp.metaData.terminal
        dao.boardingLocalTime = gson.toJson(mbp.metaData.boardingDate)
        dao.departureAirportName = mbp.metaData.origin.value
        dao.arrivalAirportName = mbp.metaData.destination.value

        mbp.metaData.sequenceNumber?.let {
            // Strips spaces and control characters at both ends, like String.trim: " 012 " becomes
            // "012". A null sequence number leaves the field unset.
            dao.sequenceNumber = it.trim { ch -> ch <= ' ' }
        }

        dao.mbpId = mbp.metaData.id
        dao.inAppRatingsEnabled = mbp.metaData.inAppRatingsEnabled
        // Certificate fields always start empty for downloaded passes.
        dao.certificateQRBase64 = ""
        dao.certificateDate = ""
        dao.certificateType = ""
        dao.segmentTattoo = mbp.metaData.segmentTattoo
        dao.passengerTattoo = mbp.metaData.passengerTattoo
        dao.firstName = mbp.metaData.firstName
        dao.lastName = mbp.metaData.lastName
        // ID photo and QR come from ID details already stored for the same PNR, full name, seat
        // and flight; each is null when none match.
        dao.ixreTixIDImageBase64 = getIdDetailsForPassenger(mbp.metaData.pnr,
            mbp.metaData.nameFull,
            mbp.metaData.seatNumber,
            mbp.metaData.flightNumber)?.id_photo

        val result = getIdDetailsForPassenger(mbp.metaData.pnr,
            mbp.metaData.nameFull,
            mbp.metaData.seatNumber,
            mbp.metaData.flightNumber)
        dao.ixreTixIDQRBase64 = result?.id_qr

        return dao
    }

    fun getUpcomingFlights(includingGhostMBP: Boolean): List<MBPDao.Flight> = MBPDao.getUpcomingFlights(dbInstance, includingGhostMBP)

    fun updateIxreTixIds(did: String, ixreTixIDImageBase64: String, ixreTixIDQRBase64: String) {
        MBPDao.updateIDImageAndQRBase64ForMBP(this, dbInstance, did, ixreTixIDImageBase64, ixreTixIDQRBase64)
    }

    /**
     * Covers ghost passes too, and only removes their DIDs from the preference set; database rows
     * stay.
     */
    fun removeDownloadedMbpsForFlight(flight: MBPDao.Flight?) {
        flight?.let {
            getFlightMbps(it, true).forEach { mbpToRemove ->
                removeDownloadedMbp(mbpToRemove)
            }
        }
    }

    /**
     * Deletes one flight at a time, including null entries as given, then sends a single
     * broadcast.
     */
    fun deleteFlights(flights: List<MBPDao.Flight?>) {
        flights.forEach { flight ->
            MBPDao.delete(dbInstance, flight)
        }
        context.sendBroadcast(Intent("mbp_updated"))
    }

    /**
     * The context parameter shadows the helper's own: Ion loads with the one passed in, which may
     * be null, while saving uses the helper's context.
     */
    fun downloadMbps(context: Context?, urlRaw: String, callback: Callback?, filterByExistingDIDs: Boolean) {
        val uri = Uri.parse(urlRaw)
        // Adds an app_version query parameter while keeping any parameters already in urlRaw.
        val url = uri.buildUpon().appendQueryParameter(
            "app_version",
            "28"
        ).toString()
        // The timeout is 120000 ms, two minutes; grouping by TAG lets all pass downloads be
        // cancelled together, which then reaches onCancel.
        Ion.with(context).load(url)
            .setTimeout(120000)
            .group(TAG)
            .`as`(MBPResponse::class.java)
            .setCallback { error, mbpResponse ->
                onDownloadComplete(filterByExistingDIDs, this, callback, error, mbpResponse)
            }
    }

    /**
     * Returns the first flight in MBPDao's order, or null when none are upcoming.
     */
    fun getFirstUpcomingFlight(includingGhostMBP: Boolean): MBPDao.Flight? {
        if (getUpcomingFlights(includingGhostMBP).isNotEmpty()) {
            return getUpcomingFlights(includingGhostMBP).first()
        }
        return null
    }

    /**
     * No-op for a null pass or missing metadata; copies the set and writes only when the DID was
     * newly added, so duplicates cause no write.
     */
    protected fun markDownloaded(mbp: MobileBoardingPass?) {
        if (mbp?.metaData != null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val didList = HashSet(prefs.getStringSet("latest_downloaded_mbp", HashSet())!!)
            val added = didList.add(mbp.metaData.did)
            if (added) {
                prefs.edit().putStringSet("latest_downloaded_mbp", didList).apply()
            }
        }
    }

    /**
     * Returns the stored set itself, or an empty set if the key is absent; callers must not modify
     * it.
     */
    fun getDownloadedDids(): Set<String> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getStringSet("latest_downloaded_mbp", HashSet())!!
    }

    fun getFlightMbps(
        flight: MBPDao.Flight,
        includingGhostMBP: Boolean
    ): List<MobileBoardingPass> {
        return getFlightMbpsByFields(flight.dbIdentifyingFields, includingGhostMBP)
    }

    fun getFlightMbpsByFields(
        flightIdentifyingFields: Array<String>,
        includingGhostMBP: Boolean
    ): List<MobileBoardingPass> {
        return MBPDao.getFlightMBPs(this, dbInstance, flightIdentifyingFields, includingGhostMBP)
    }

    fun getFlightsBetween(from: ZonedDateTime, to: ZonedDateTime, includingGhostMBP: Boolean): List<MBPDao.Flight> = MBPDao.getFlightsBetween(dbInstance, from, to, includingGhostMBP)

    fun getIdDetailsForPassenger(PNR: String, nameFull: String, seatNumber: String, flightNumber: String): IdDetails? = MBPDao.getIdDetailsForPassenger(this, dbInstance, PNR, nameFull, seatNumber, flightNumber)

    /**
     * For each segment the database is queried three times: once for the status in
     * countMbpSegments and twice for DAOs, with and without ghost passes, so SegmentMbpMapping can
     * compare the two lists.
     */
    fun mapItineraries(itineraries: List<Booking.Itinerary>): List<ItineraryMbpMapping> {
        return itineraries.map { itinerary ->
            val numberOfSegments = countMbpSegments(itinerary)
            val segments = itinerary.segments
            val allMbps = segments.map {
                val segmentMbps = getPnrBasedDaos(it, true)
                val nonGhostSegmentMbps = getPnrBasedDaos(it, false)
                SegmentMbpMapping(it, segmentMbps, nonGhostSegmentMbps)
            }

            ItineraryMbpMapping(itinerary = itinerary,
                numberOfMbpSegments = numberOfSegments,
                segments = allMbps
            )
        }
    }

    fun getMbpForPassenger(PNR: String, nameFull: String, seatNumber: String, flightNumber: String): MobileBoardingPass? = MBPDao.getMBPForPassenger(this, dbInstance, PNR, nameFull, seatNumber, flightNumber)

    /**
     * A null itinerary gives 0; each segment counts once if it has real or ghost passes.
     */
    fun countMbpSegments(itinerary: Booking.Itinerary?): Int {
        var count = 0
        itinerary?.let { safeItinerary ->
            safeItinerary.segments.forEach { segment ->
                val status = getPnrBasedStatus(segment)
                if (status.hasMBPs() || status.hasGhostMBPs()) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * The segment may be null; MBPDao.getPnrBasedSafeSegmentData turns it into the fields used for
     * the lookup.
     */
    fun getPnrBasedDaos(
        segment: Booking.Itinerary.Segment?,
        includingGhostMBP: Boolean
    ): List<MBPDao> {
        return MBPDao.getPnrBasedFlightMBPDaos(
            dbInstance,
            MBPDao.getPnrBasedSafeSegmentData(segment),
            includingGhostMBP
        )
    }

    fun getPnrBasedFlightMbps(
        pnrBasedFlightIdentifyingFields: Array<String>,
        includingGhostMBP: Boolean
    ): List<MobileBoardingPass> {
        return MBPDao.getPnrBasedFlightMBPs(
            this,
            dbInstance,
            pnrBasedFlightIdentifyingFields,
            includingGhostMBP
        )
    }

    fun getPnrBasedStatus(segment: Booking.Itinerary.Segment): MBPDao.FlightMBPStatus = MBPDao.getPnrBasedFlightMBPStatus(dbInstance, segment)

    data class ItineraryMbpMapping(
        val itinerary: Booking.Itinerary,
        val numberOfMbpSegments: Int,
        val segments: List<SegmentMbpMapping>
    ) {
        // True when some segment's list with ghost passes is longer than its list without them.
        fun hasAnyMbpSegment() = segments.any { it.hasGhostMbps }

        // all on an empty segment list is true, so an itinerary with no segments counts as only
        // ghost.
        fun allSegmentsOnlyGhost() = segments.all { it.hasOnlyGhostMbps }

        fun hasMbpSegments() = numberOfMbpSegments > 0
    }

    data class SegmentMbpMapping(
        val segment: Booking.Itinerary.Segment,
        val allSegmentMbps: List<MBPDao>,
        val nonGhostSegmentMbps: List<MBPDao>
    ) {
        /**
         * With 3 DAOs including ghost passes and 2 without, the difference 1 makes this true;
         * equal sizes make it false.
         */
        val hasGhostMbps = allSegmentMbps.size - nonGhostSegmentMbps.size > 0
        /**
         * True for 2 DAOs including ghost passes and 0 without; false when both lists are empty.
         */
        val hasOnlyGhostMbps = allSegmentMbps.isNotEmpty() && nonGhostSegmentMbps.isEmpty()
    }
}
