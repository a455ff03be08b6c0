/*
 * Keeps an in-memory list of airports with a mobile check-in flag, backed by a JSON file in the
 * external cache. Construction resolves that file and starts an asynchronous Ion read. If the read
 * fails, or the file was last modified more than a day ago, the list is fetched from the network
 * instead. A successful fetch replaces the list and rewrites the file. Until a callback has run,
 * the list stays empty.
 */
package app.checkin

import android.content.Context
import android.util.Log
import app.api.ServiceUrls
import app.core.BookingsApi
import app.core.NetworkLogger
import app.core.isOlderThan
import com.jalvalor.android.home.mCheckIn.data.MobileCheckInAirport
import com.google.gson.Gson
import com.koushikdutta.ion.Ion
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Date

/**
 * Responsible for maintaining a list of Airports that support mobile check-in.
 *
 * The list is cached locally then refreshed where appropriate.
 */
class AirportCheckInCache(private val context: Context) {

    companion object {
        /**
         * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an Int.
         */
        const val ONE_DAY_MILLISECONDS = 1000 * 60 * 60 * 24
    }
    private var fileOperations = BookingsApi(context)
    private var airports = emptyList<MobileCheckInAirport>()
    private lateinit var airportsFolder: File
    private val storageFolder = "Airports"
    private val fileName = "mCheckInAirports.json"
    private val tag = AirportCheckInCache::class.java.simpleName
    private var cacheFile: File

    /**
     * Runs after the property initializers above, so storageFolder and fileName are already set
     * when getAirportsFile reads them.
     */
    init {
        cacheFile = getAirportsFile()
        loadLocalAirports()
    }

    private fun getAirportsFile(): File {
        airportsFolder = fileOperations.getExternalCacheFile(storageFolder)
        if (!airportsFolder.exists()) airportsFolder.mkdir()
        return File(airportsFolder, fileName)
    }

    private fun hasAirports(): Boolean {
        return airports.isNotEmpty()
    }

    private fun isCacheFresh(): Boolean {
        // File.lastModified returns 0 for a missing file, so the date is the epoch and the cache
        // counts as stale.
        val cachedDate = Date(cacheFile.lastModified())
        return !isOlderThan(cachedDate, ONE_DAY_MILLISECONDS)
    }

    private fun loadLocalAirports() {
        try {
            Ion.with(context).load(this.cacheFile).`as`(AirportListToken()).withResponse()
                .setCallback { e, result ->
                    if (e != null || result == null || result.result == null) {
                        // An unreadable or absent cache file falls back to a network fetch.
                        refreshAirports()
                    } else if (isCacheFresh()) {
                        airports = result.result ?: emptyList()
                    } else {
                        refreshAirports()
                    }
                }
        } catch (e: Throwable) {
            NetworkLogger.logException(tag, "Failed to load local mobile check-in airports list.", e)
        }
    }

    private fun refreshAirports() {
        // When offline, nothing is fetched and the current list is kept.
        if (NetworkLogger.isNetworkAvailable()) {
            try {
                Ion.with(context)
                    .load(ServiceUrls.AvailabilityUrl().build().toString())
                    .`as`(AirportListResponseToken())
                    .withResponse()
                    .setCallback { e, result ->
                        if (e == null && result != null && result.result != null) {
                            // The list and file change only on a successful response; failures
                            // keep the previous list.
                            airports = result.result ?: emptyList()
                            writeAirportsToCache()
                        }
                    }
            } catch (e: Throwable) {
                NetworkLogger.logException(tag, "Failed to load mobile check-in airports list.", e)
            }
        } else {
            NetworkLogger.log(Log.INFO, tag, "Failed to load mobile check-in airports list.")
        }
    }

    private fun writeAirportsToCache() {
        try {
            OutputStreamWriter(FileOutputStream(this.cacheFile), Charsets.UTF_8).use { writer ->
                Gson().toJson(airports, writer)
                writer.close()
            }
        } catch (e: Exception) {
            NetworkLogger.logException(tag, "Failed to write local mobile check-in airports list.", e)
        }
    }

    fun isCheckInAvailable(airportCode: String): Boolean {
        // The refresh is asynchronous, so this call still answers from the current list. While the
        // file stays stale, each call starts another request.
        if (!hasAirports() || !isCacheFresh()) refreshAirports()
        // Returns false for an unknown code or a null flag.
        return airports.firstOrNull { it.airportCode == airportCode }?.ckiAvailable ?: false
    }

    class AirportListToken : TypeToken<List<MobileCheckInAirport>>()
    class AirportListResponseToken : TypeToken<List<MobileCheckInAirport>>()
}
