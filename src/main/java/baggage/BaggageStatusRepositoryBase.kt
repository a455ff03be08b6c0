/*
 * Shared flow for loading baggage statuses. It picks stored flights from three days ago to two
 * days ahead, builds a request from their ids, and leaves the network call to subclasses through
 * requestStatusJson. The JSON text is decoded leniently, tags are ordered newest first, and each
 * tag's route events become BaggageStatus items. Every failure ends in a BaggageStatusResult
 * carrying the exception and an empty list instead of throwing.
 */
package baggage

import app.api.Endpoints
import com.jalvalor.android.mbp.data.MBPDao
import app.core.DefaultBaseComponents
import app.core.NetworkLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.threeten.bp.ZonedDateTime
import kotlinx.serialization.SerializationException

abstract class BaggageStatusRepositoryBase : BaggageSource {

    companion object {
        @JvmStatic
        protected val json by lazy {
            // Unknown fields in the payload are skipped, so extra server fields don't cause a
            // SerializationException.
            Json {
                ignoreUnknownKeys = true
            }
        }
    }

    override suspend fun fetchStatuses(): BaggageStatusResult = withContext(Dispatchers.IO) {
        val persistence = DefaultBaseComponents.createPlatform()
        val before = ZonedDateTime.now().minusDays(3L)
        val after = ZonedDateTime.now().plusDays(2L)
        val storedFlights = persistence.getFlightsBetween(before, after, true)
        fetchForFlights(storedFlights)
    }

    open suspend fun fetchForFlights(storedFlights: List<MBPDao>): BaggageStatusResult {
        // Flights without an mbpId are dropped; if none remain, no request is made and an empty,
        // error-free result is returned.
        val ids = storedFlights.mapNotNull { it.mbpId }
        if (ids.isEmpty()) {
            return BaggageStatusResult(emptyList(), error = null)
        }
        val lang = Endpoints.getApiLanguageCode()
        val appVersion = "28"
        val request = BaggageStatusRequest(lang = lang, appVersion = appVersion, ids = ids)
        return fetchStatuses(request)
    }

    private suspend fun fetchStatuses(request: BaggageStatusRequest): BaggageStatusResult = withContext(Dispatchers.IO) {
        try {
            val responseText = requestStatusJson(request)
            try {
                // For sorting, a missing or non-numeric utcOffset is treated as zero seconds.
                val response = json.decodeFromString(BaggageStatusResponse.serializer(), responseText)
                // Newest tags first
                val tags = response.tags.sortedByDescending { parseTimestamp(it.status.bagDetails.latestStatusTimestamp, it.status.utcOffset?.toIntOrNull() ?: 0) }
                // Within a tag, events are flattened route by route in listed order and then
                // reversed, so the last listed event comes first.
                val items = tags
                    .flatMap { tag ->
                        (
                            tag.route
                                .flatMap { status ->
                                    status.events
                                        .mapNotNull { event -> mapToItem(tag, event, status) }
                                }
                        ).reversed()
                    }
                BaggageStatusResult(items, error = null)
            } catch (ex: SerializationException) {
                NetworkLogger.logException("bagtrack", "Payload:\n$responseText", ex)
                BaggageStatusResult(emptyList(), ex)
            }
        } catch (ex: Exception) {
            BaggageStatusResult(emptyList(), ex)
        }
    }

    abstract suspend fun requestStatusJson(request: BaggageStatusRequest): String

    /**
     * Returns null, dropping the event, when the offset is missing or not an integer, or the
     * description is null or empty; a null category defaults to Green.
     */
    private fun mapToItem(tag: BaggageStatusResponse.Tag, event: BaggageStatusResponse.Event, status: BaggageStatusResponse.Status): BaggageStatus? {
        val utc = status.utcOffset ?: return null
        val offsetSeconds = utc.toIntOrNull() ?: return null
        val statusTitle = event.statusDesc.takeIf { !it.isNullOrEmpty() } ?: return null
        val timestamp = parseTimestamp(event.statusTimestamp, offsetSeconds)
        val category = event.statusCategory?.let { StatusColor.parse(it) } ?: StatusColor.Green
        return BaggageStatus(
            tagNumber = tag.tagNumber,
            station = status.station,
            statusDescription = statusTitle,
            latestStatusDateTime = timestamp,
            statusCategory = category,
            flightNumber = event.flightNumber,
            outbound = status.outbound != null
        )
    }
}
