package app.trips

import com.jalvalor.android.booking.data.Booking
import org.threeten.bp.ZonedDateTime

/**
 * Returns whether this [Booking] has an itinerary that arrives or departs after [time].
 */
fun Booking.isUpcoming(time: ZonedDateTime): Boolean {
    return hasUpcomingItinerary(this, time)
}

private fun hasUpcomingItinerary(booking: Booking, dateTime: ZonedDateTime): Boolean {
    return booking.itineraries.any { isItineraryUpcoming(it, dateTime) }
}

private fun isItineraryUpcoming(itinerary: Booking.Itinerary, dateTime: ZonedDateTime): Boolean {
    // A null arrival leaves only the departure to decide. The comparison is strict, so a time
    // equal to `dateTime` is not upcoming.
    return itinerary.arrivalDate?.isAfter(dateTime) == true || itinerary.departureDate.isAfter(dateTime)
}
