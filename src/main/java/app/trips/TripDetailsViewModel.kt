/*
 * Reads a booking or a single itinerary from a Bundle on a background coroutine and builds one
 * pager/tab entry per itinerary. It preselects the index of the first itinerary that has not yet
 * arrived. selectedItinerary is a MediatorLiveData that follows selectedIndex, mapping each index
 * to an itinerary in itinerariesLiveData. The public LiveData fields are read-only to observers
 * and written here through casts to their mutable types. onBookingArrived rebuilds the pages from
 * the session's live booking with the same pnr.
 */
package app.trips

import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.DefaultBaseComponents
import app.core.FormattedText
import app.res.DrawableRes
import app.res.StringIds
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.trips.data.TripType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

class TripDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private val itinerariesLiveData = MutableLiveData<List<Booking.Itinerary>>()
    private val tripHelper = DefaultBaseComponents.getSessionManager()

    /**
     * Exposed as LiveData. Only this class writes it, by casting.
     */
    val selectedItinerary: LiveData<Booking.Itinerary?> = MediatorLiveData()
    val selectedIndex: LiveData<Int> = MutableLiveData()
    val pagerData: LiveData<List<PagerAndTabData>> = MutableLiveData()

    fun init(extras: Bundle) {

        (selectedItinerary as MediatorLiveData<Booking.Itinerary?>).addSource(selectedIndex) {
            // getOrNull yields null for an out-of-range index (for example 5 with two
            // itineraries), and then the first itinerary is posted instead. If no list has been
            // posted yet, null is posted.
            val item = itinerariesLiveData.value?.getOrNull(it)
            if (item != null) {
                (selectedItinerary as MutableLiveData<Booking.Itinerary?>).postValue(item)
            } else {
                (selectedItinerary as MutableLiveData<Booking.Itinerary?>).postValue(itinerariesLiveData.value?.first())
            }
        }

        viewModelScope.launch(Dispatchers.Default) {
            parseBundle(extras)
        }
    }

    fun setSelectedIndex(index: Int) {
        // Posts only on a change, so calling with the current index again (for example 1 then 1)
        // triggers no new selectedItinerary update.
        if (selectedIndex.value == null || index != selectedIndex.value) {
            (selectedIndex as MutableLiveData<Int>).postValue(index)
        }
    }

    /**
     * After this, index changes no longer update selectedItinerary.
     */
    fun detachIndexSource() {
        (selectedItinerary as MediatorLiveData<Booking.Itinerary?>).removeSource(selectedIndex)
    }

    /**
     * The bundle's booking supplies only its pnr. Pages are rebuilt from the matching entry in
     * tripHelper.liveBookings, so nothing happens when no live booking has that pnr.
     */
    fun onBookingArrived(bundle: Bundle) {
        val booking = bundle.getSerializable("TRIP_DETAIL_BOOKING") as Booking?
        booking?.linkItineraries()
        val pnr = booking?.pnr

        if (pnr != null) {
            val y = tripHelper.liveBookings.value?.firstOrNull { it.pnr == pnr }
            if (y != null)
                populate(y, null)
        }
    }

    private fun formatDate(zdt: ZonedDateTime?): String {

        // A null date gives an empty string. Otherwise the result is weekday, day, abbreviated
        // month and year in the default locale.
        return when (zdt == null) {
            true -> ""
            false -> DateTimeFormatter.ofPattern(
                "EEE, dd MMM yyyy", Locale.getDefault()
            ).format(zdt)
                }
    }

    private fun populate(booking: Booking?, itinerary: Booking.Itinerary?) {
        val pagerList = ArrayList<PagerAndTabData>()
        // Without a booking, the single itinerary becomes the only page. It must then be non-null,
        // or the !! throws.
        val itins = booking?.itineraries ?: listOf(itinerary!!)
        val now = ZonedDateTime.now()

        // Posted before selectedIndex so that, when the mediator reacts to the index, this list is
        // already set.
        itinerariesLiveData.postValue(itins)

        // The first itinerary that has not arrived yet is selected, else the first one
        var selectedIndex = -1
        for ((index, value) in itins.withIndex()) {
            if (value.arrivalDate.isAfter(now)) {
                selectedIndex = index
                break
            }
        }

        // For example, arrivals [past, future, future] give index 1. If every arrival is in the
        // past, the index falls back to 0.
        selectedIndex = if (selectedIndex != -1) selectedIndex else 0
        (this.selectedIndex as MutableLiveData<Int>).postValue(selectedIndex)

        for ((index, value) in itins.withIndex()) {
            pagerList.add(
                PagerAndTabData(
                    bundleOf(
                        "TRIP_DETAIL_BOOKING" to value.booking,
                        "TRIP_DETAIL_ITINERARY" to value
                    ),
                    index == selectedIndex,
                    FormattedText(
                        null,
                        StringIds.routeFormat,
                        null,
                        value.departureAirportCode,
                        value.arrivalAirportCode
                    ),
                    formatDate(value.departureDate),
                    when (booking?.flightType == TripType.Return
                            || booking?.flightType == TripType.OpenJaw) {
                        // For return or open-jaw bookings, the itinerary with id "2" gets the
                        // return icon and the others get the outbound icon. In the
                        // single-itinerary path the booking is null, so the icon is always
                        // outbound.
                        true -> {
                            when (value.id) {
                                "2" -> DrawableRes.returnFlight
                                else -> DrawableRes.outboundFlight
                            }
                        }
                        else -> DrawableRes.outboundFlight
                    }
                )
            )
        }
        (pagerData as MutableLiveData<List<PagerAndTabData>>).postValue(pagerList)

    }

    private fun parseBundle(bundle: Bundle) {

        var booking = bundle.getSerializable("TRIP_DETAIL_BOOKING") as Booking?
        var itinerary: Booking.Itinerary? = null
        booking?.linkItineraries()

        // A single itinerary takes precedence over the whole booking
        val serializable = bundle.getSerializable("TRIP_DETAIL_ITINERARY") as Booking.Itinerary?
        if (serializable != null) {
            serializable.booking = booking
            serializable.linkSegments()
            // Cleared so that populate takes the single-itinerary path. The itinerary still refers
            // to the booking through the line above.
            booking = null
            itinerary = serializable
        }
        populate(booking, itinerary)

    }

    /**
     * Equality and hashing cover all five fields, so entries built from equal arguments compare
     * equal.
     */
    class PagerAndTabData(
        val fragmentArguments: Bundle,
        val isSelected: Boolean,
        val locationsText: FormattedText,
        val dateText: String,
        val imageResourceId: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PagerAndTabData) return false

            if (fragmentArguments != other.fragmentArguments) return false
            if (isSelected != other.isSelected) return false
            if (locationsText != other.locationsText) return false
            if (dateText != other.dateText) return false
            if (imageResourceId != other.imageResourceId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = fragmentArguments.hashCode()
            // The flag adds 1 or 0. Each step multiplies by 31 before adding the next field,
            // matching the fields compared in equals.
            result = 31 * result + (if (isSelected) 1 else 0)
            result = 31 * result + locationsText.hashCode()
            result = 31 * result + dateText.hashCode()
            result = 31 * result + imageResourceId
            return result
        }

        override fun toString(): String {
            return "PagerAndTabData(fragmentArguments=$fragmentArguments, isSelected=$isSelected, locationsText=$locationsText, dateText=$dateText, imageResourceId=$imageResourceId)"
        }

    }
}
