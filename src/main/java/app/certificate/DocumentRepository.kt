/*
 * Wraps a callback-based Ion POST in a suspend function that returns the parsed health-documents
 * response. The JSON body carries the PNR plus arrays of short passenger and flight entries. The
 * callback resumes the coroutine with the parsed result on success. On failure it logs a NETWORK
 * scan-error event and resumes with the exception, which the caller's coroutine then throws.
 */
package app.certificate

import android.content.Context
import app.analytics.AnalyticsTracker
import app.api.AegeanApi
import app.document.ConnectionType
import app.core.DefaultBaseComponents
import com.jalvalor.android.healthcertificate.data.FlightShort
import com.jalvalor.android.healthcertificate.data.HealthDocumentsResponse
import com.jalvalor.android.healthcertificate.data.PassengerShort
import com.koushikdutta.async.future.FutureCallback
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class DocumentRepository(context: Context) {
    /**
     * Keeps only the application context for the Ion requests.
     */
    private val context = context.applicationContext

    private fun buildRequestBody(
        pnr: String,
        passengers: List<PassengerShort>,
        flights: List<FlightShort>
    ) = JsonObject().apply {
        // Gson serialises each list to a JSON array whose fields come from the data classes.
        val pnrJsonArray: JsonElement = com.google.gson.Gson().toJsonTree(passengers)
        val flightsJsonArray: JsonElement = com.google.gson.Gson().toJsonTree(flights)
        addProperty("PNR", pnr)
        add("Passengers", pnrJsonArray)
        add("Flights", flightsJsonArray)
    }

    suspend fun fetchDocuments(
        pnr: String,
        passengers: List<PassengerShort>,
        flights: List<FlightShort>
    ): HealthDocumentsResponse = suspendCoroutine { continuation ->

        Ion.with(context)
            .load("POST", AegeanApi.HealthDocumentsRequest().uri.toString())
            .setTimeout(30000) // 30 sec
            .setHeader("Content-Type", "application/json")
            .setJsonObjectBody(buildRequestBody(pnr, passengers, flights))
            .`as`(HealthDocumentsResponse::class.java)
            .withResponse()
            .setCallback(

                object : FutureCallback<Response<HealthDocumentsResponse>> {
                    override fun onCompleted(e: Exception?, result: Response<HealthDocumentsResponse>?) {
                        when {
                            e == null && result != null -> continuation.resume(result.result)
                            else -> {
                                DefaultBaseComponents.getLocalRepository()
                                    .reportEvent(AnalyticsTracker.AnalyticsEvent.healthCertificateScanError(ConnectionType.NETWORK.type))
                                // The exception is thrown at the fetchDocuments call, where the
                                // view model turns it into Error.
                                continuation.resumeWithException(e!!)
                            }
                        }
                    }
                }
            )
    }
}
