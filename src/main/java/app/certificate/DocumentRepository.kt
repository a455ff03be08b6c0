package app.certificate

import android.content.Context
import app.analytics.AnalyticsTracker
import app.api.AegeanApi
import app.document.ConnectionType
import app.core.DefaultBaseComponents
import com.jalvalor.android.healthcertificate.data.FlightShort
import com.jalvalor.android.healthcertificate.data.HealthDocumentsResponse
import com.jalvalor.android.healthcertificate.data.PassengerShort
import fc.e_2
import na.k_2
import na.n_2
import pc.j_2
import pc.y_2
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class DocumentRepository(context: Context) {
    /**
     * The application context is kept so a long request doesn't hold on to an Activity.
     */
    private val context = context.applicationContext

    private fun buildRequestBody(
        pnr: String,
        passengers: List<PassengerShort>,
        flights: List<FlightShort>
    ) = n_2().apply {
        val pnrJsonArray: k_2 = na.e_2().A(passengers)
        val flightsJsonArray: k_2 = na.e_2().A(flights)
        E("PNR", pnr)
        C("Passengers", pnrJsonArray)
        C("Flights", flightsJsonArray)
    }

    /**
     * Suspends until the callback fires and resumes the caller exactly once, with a result or an
     * exception.
     */
    suspend fun fetchDocuments(
        pnr: String,
        passengers: List<PassengerShort>,
        flights: List<FlightShort>
    ): HealthDocumentsResponse = suspendCoroutine { continuation ->

        j_2.s(context)
            .f("POST", AegeanApi.HealthDocumentsRequest().uri.toString())
            .j(30000) // 30 sec
            .o("Content-Type", "application/json")
            .v(buildRequestBody(pnr, passengers, flights))
            .u(HealthDocumentsResponse::class.java)
            .q()
            .e(

                object : e_2<y_2<HealthDocumentsResponse>> {
                    override fun a(e: Exception?, result: y_2<HealthDocumentsResponse>?) {
                        when {
                            // Only a missing exception together with a present result counts as
                            // success.
                            e == null && result != null -> continuation.resume(result.d())
                            else -> {
                                // Failures are logged under the NETWORK connection type before the
                                // exception reaches the caller's catch.
                                DefaultBaseComponents.getLocalRepository()
                                    .reportEvent(AnalyticsTracker.AnalyticsEvent.healthCertificateScanError(ConnectionType.NETWORK.type))
                                continuation.resumeWithException(e!!)
                            }
                        }
                    }
                }
            )
    }
}
