/*
 * Builds localized booking text: a passenger count summary and the validation message for
 * children's birthdates.
 */
package app.airports

import android.content.Context
import android.content.res.Resources
import app.res.R
import org.threeten.bp.LocalDate

internal fun formatPassengerSummary(
    passengers: PaxSelection,
    resources: Resources,
): String {
    val comma = resources.getString(R.string._list_separator_)
    // Categories with a zero count are dropped. For example, 2 adults, 0 children and 1 infant
    // yield only the adult and infant phrases, joined by the localized separator. Spaces become
    // non-breaking so each number stays with its label.
    return listOf(
        R.plurals.android_booking_nav_view_passengers_adults_label to passengers.adultsAndTeens,
        R.plurals.android_booking_nav_view_passengers_children_label to passengers.childCount,
        R.plurals.android_booking_nav_view_passengers_infants_label to passengers.infants,
    ).filter { p -> p.second > 0 }
        .joinToString(separator = comma) { p ->
            resources.getQuantityString(p.first, p.second, p.second)
                .replace(' ', '\u00a0')
        }
}

internal fun formatEmptyFieldMessages(
    passengers: PaxSelection,
    context: Context,
    dateOfFlight: LocalDate?,
    ignoreEmpty: Boolean,
): String? {
    var isAdultError = false
    // No flagged indexes gives null instead of an empty message.
    val indexes = passengers.findUmnrIndexes(dateOfFlight)
    var errorMessage: String? = null

    if (indexes.isEmpty()) {
        return null
    } else {
        // a missing birthdate is reported only once
        val messages = indexes.mapNotNull {
            // Flagged indexes [0, 2, 3], with 0 and 3 lacking dates, give one missing message plus
            // an invalid message for child 3.
            if (passengers.umnrBirthdates[it] == null) {
                if (!isAdultError) {
                    isAdultError = true
                    context.getString(R.string.umnr_birthdate_missing)
                } else null
            } else context.getString(R.string.umnr_birthdate_invalid, it + 1)
        }

        errorMessage = messages.joinToString(separator = "\n")
    }
    return errorMessage
}
