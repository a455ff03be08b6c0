/*
 * Turns the repository's live bookings into a list that pairs each booking with the helper's
 * mappings of its itineraries. It exposes that list, a loading flag and navigation events as
 * LiveData for a screen to observe. The repository is read in init, so it is resolved as soon as
 * the view model is created.
 */
package app.trips

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.boardingpass.MBPHelper
import app.core.DefaultBaseComponents
import app.navigation.NavigationController
import app.navigation.NavigationEvent
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.trips.TripDetailsActivity
import kotlinx.coroutines.launch

class TripsListViewModel : ViewModel() {

    private val _navigationEvents = MutableLiveData<NavigationEvent>()
    val navigationEvents: LiveData<NavigationEvent> = _navigationEvents

    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> = _loadingState

    private val _mappings = MediatorLiveData<List<BookingMbpMapping>>()
    val mappings: LiveData<List<BookingMbpMapping>> = _mappings

    private val tripsRepositoryLazy = lazy(DefaultBaseComponents::getTripsRepository)
    private val tripsRepository by tripsRepositoryLazy

    private val mbpHelperLazy = lazy(DefaultBaseComponents::getMbpHelper)
    private val mbpHelper by mbpHelperLazy

    val mbpSession = DefaultBaseComponents.airportCheckInCache

    init {
        // Null emissions are skipped, so the last published list stays in place; the mediator only
        // forwards while mappings has an active observer.
        _mappings.addSource(tripsRepository.liveBookings) { bookings ->
            bookings?.let(::updateMapping)
        }
    }

    fun onBookingClickedVm(booking: Booking) {
        viewModelScope.launch {
            _navigationEvents.setValue(NavigationEvent(
                    NavigationController.NavOpt.TripDetails,
                    TripDetailsActivity.createBookingArguments(booking)))
        }
    }

    private fun updateMapping(bookings: List<Booking>) {
        // The flag goes true before mapping and back to false after the new list is set, so
        // observers see the list arrive between the two.
        _loadingState.setValue(true)
        viewModelScope.launch {
            _mappings.setValue(bookings.map { booking ->
                BookingMbpMapping(
                        booking,
                        mbpHelper.mapItineraries(booking.itineraries))
            })
            _loadingState.setValue(false)
        }
    }

    data class BookingMbpMapping(val booking: Booking, val itineraryMbpMappings: List<MBPHelper.ItineraryMbpMapping>)

}
