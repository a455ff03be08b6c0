package baggage

import app.api.Endpoints
import com.jalvalor.android.mbp.data.MBPDao
import app.core.DefaultBaseComponents
import app.core.NetworkLogger
import gh.z0_2
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.threeten.bp.ZonedDateTime
import rh.e_2

/**
 * Subclasses supply only the raw JSON for a request. Decoding, ordering and mapping to
 * BaggageStatus happen here.
 */
abstract class BaggageStatusRepositoryBase : BaggageSource {

    companion object {
        protected val json by lazy {
            Json {
                b(true)
            }
        }
    }

    override suspend fun fetchStatuses(): BaggageStatusResult = withContext(z0_2.b()) {
        val persistence = DefaultBaseComponents.createPlatform()
        // The lookup window runs from three days before now to two days after.
        val before = ZonedDateTime.now().minusDays(3L)
        val after = ZonedDateTime.now().plusDays(2L)
        val storedFlights = persistence.findFlights(before, after, true)
        fetchForFlights(storedFlights)
    }

    open suspend fun fetchForFlights(storedFlights: List<MBPDao>): BaggageStatusResult {
        // Flights without an mbpId are skipped. If none remain, no request is sent and an empty
        // result with no error is returned.
        val ids = storedFlights.mapNotNull { it.mbpId }
        if (ids.isEmpty()) {
            return BaggageStatusResult(emptyList(), error = null)
        }
        val lang = Endpoints.getApiLanguageCode()
        val appVersion = "28"
        val request = BaggageStatusRequest(lang = lang, appVersion = appVersion, ids = ids)
        return fetchStatuses(request)
    }

    private suspend fun fetchStatuses(request: BaggageStatusRequest): BaggageStatusResult = withContext(z0_2.b()) {
        try {
            val responseText = requestStatusJson(request)
            try {
                val response = json.decodeFromString(BaggageStatusResponse.serializer(), responseText)
                // Newest tags first
                val tags = response.tags.sortedByDescending { parseTimestamp(it.status.bagDetails.timestamp, it.status.utcOffset?.toIntOrNull() ?: 0) }
                // Events are flattened tag by tag, then route status by status, so the
                // newest-first tag order carries into the items.
                val items = tags
                    .flatMap { tag ->
                        ae.o_2.w0(
                            tag.route
                                .flatMap { status ->
                                    status.events
                                        .mapNotNull { event -> mapToItem(event, status) }
                                }
                        )
                    }
                BaggageStatusResult(items, error = null)
            } catch (ex: e_2) {
                NetworkLogger.logException("bagtrack", "Payload:\n$responseText", ex)
                BaggageStatusResult(emptyList(), ex)
            }
        } catch (ex: Exception) {
            BaggageStatusResult(emptyList(), ex)
        }
    }

    abstract suspend fun requestStatusJson(request: BaggageStatusRequest): String

    /**
     * Returns null, dropping the event, when the status has no numeric UTC offset or the event has
     * no status text. A missing category defaults to Green.
     */
    private fun mapToItem(event: BaggageStatusResponse.Event2, status: BaggageStatusResponse.Status): BaggageStatus? {
        val utc = status.utcOffset ?: return null
        val offsetSeconds = utc.toIntOrNull() ?: return null
        val statusTitle = event.statusDesc.takeIf { !it.isNullOrEmpty() } ?: return null
        val flightId = status.bagDetails.flightId
        val location = status.station
        val timestamp = parseTimestamp(event.statusTimestamp, offsetSeconds)
        val category = event.statusCategory?.let { StatusColor.fromValue(it) } ?: StatusColor.Green
        val bridaVia = event.flightNumber
        return BaggageStatus(
            flightId = flightId,
            location = location,
            statusTitle = statusTitle,
            timestamp = timestamp,
            category = category,
            bridaVia = bridaVia,
            isFromLocalCache = false
        )
    }
}
