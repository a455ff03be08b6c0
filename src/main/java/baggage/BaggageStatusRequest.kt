/*
 * Request body serialized to JSON for the baggage status POST.
 */
package baggage

import kotlinx.serialization.Serializable

@Serializable
data class BaggageStatusRequest(
    val lang: String,
    val appVersion: String,
    val ids: List<String>,
)
