/*
 * Reads a local date-time string as UTC and shifts it to a fixed offset given in seconds.
 */
package baggage

import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

/**
 * Example: 10:00 with offset 7200 becomes 12:00+02:00; a malformed string throws
 * DateTimeParseException.
 */
fun parseTimestamp(timestamp: String, utcOffsetSeconds: Int): OffsetDateTime {
    return LocalDateTime
        .parse(timestamp, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        .atOffset(ZoneOffset.UTC)
        .withOffsetSameInstant(ZoneOffset.ofTotalSeconds(utcOffsetSeconds))
}
