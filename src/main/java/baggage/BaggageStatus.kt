/*
 * Holds one tracking event for a bag tag: station, description, time, category colour, flight and
 * direction; equality, which the adapter's diffing relies on, covers these seven constructor
 * fields.
 */
package baggage

import org.threeten.bp.OffsetDateTime

data class BaggageStatus(val tagNumber: String,
                         val station: String,
                         val statusDescription: String,
                         val latestStatusDateTime: OffsetDateTime,
                         val statusCategory: StatusColor,
                         val flightNumber: String?,
                         val outbound: Boolean) {

    private val hashKey: Long by lazy { latestStatusDateTime.toEpochSecond() * 2 + (if (outbound) 1 else 0) }
}
