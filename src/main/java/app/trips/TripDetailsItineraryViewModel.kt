/*
 * Turns the booking and itinerary passed in a Bundle into a single itinerary-to-boarding-pass
 * mapping on a background coroutine, publishes it through tripDetail, and brackets that work with
 * loadingState. Each time tripDetail receives a mapping with an itinerary, the init block fetches
 * weather for its arrival airport on the IO dispatcher into weatherData. Click handlers turn user
 * actions into navigation events posted to navigationEvents. Most handlers read the itinerary
 * field that loadItinerary sets, so init(extras) must have been called and its coroutine finished
 * first.
 */
package app.trips

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.AegeanUrls.DirectIdentRequest
import app.boardingpass.MBPHelper
import app.core.DefaultBaseComponents
import app.core.SingleLiveEvent
import app.navigation.NavigationController.NavOpt.AirportInfo
import app.navigation.NavigationController.NavOpt.ApiAction
import app.navigation.NavigationController.NavOpt.Itinerary
import app.navigation.NavigationController.NavOpt.Mbp
import app.navigation.NavigationController.NavOpt.TripDetails
import app.navigation.NavigationEvent
import app.res.StringIds
import app.weather.WeatherRepository
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.trips.TripDetailsActivity
import com.jalvalor.android.weather.data.WeatherData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TripDetailsItineraryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Kept so that loadItinerary, which runs later on a background coroutine, can read the
     * arguments given to init.
     */
    private var extras: Bundle? = null
    /**
     * Assigned only in loadItinerary. onArrivalAirportClicked and onSeeMapClicked throw an
     * uninitialised-property error if they run before it.
     */
    private lateinit var itinerary: Booking.Itinerary

    /**
     * Created lazily on the first weather fetch, which runs on the IO coroutine.
     */
    private val cache by lazy { WeatherRepository(application) }
    private val mbpHelper by lazy(DefaultBaseComponents::getMbpHelper)

    val navigationEvents =
        SingleLiveEvent<NavigationEvent>()

    val loadingState = MutableLiveData<Boolean>()

    val tripDetail = MutableLiveData<MBPHelper.ItineraryMbpMapping>()
    val weatherData = MediatorLiveData<List<WeatherData>>()

    val tripRepository = DefaultBaseComponents.airportCheckInCache

    init {
        // Starts as an empty list, so observers see no weather instead of null before the first
        // fetch completes.
        weatherData.value = emptyList()
        // Reload the weather of the arrival airport whenever the trip detail changes
        weatherData.addSource(tripDetail) {
            // A mapping without an itinerary starts no fetch and leaves the previous weather in
            // place.
            it?.itinerary?.let {
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        weatherData.postValue(cache.fetchWeather(it.arrivalAirportCode))
                    } catch (e: Throwable) {
                        weatherData.postValue(emptyList())
                    }
                }
            }
        }
    }

    private fun loadItinerary(): MBPHelper.ItineraryMbpMapping {
        // Both casts are non-null, so missing extras or a missing key throws inside the launched
        // coroutine.
        val booking = extras?.get("TRIP_DETAIL_BOOKING") as Booking
        itinerary = extras?.get("TRIP_DETAIL_ITINERARY") as Booking.Itinerary
        // Segments are linked and the booking attached before mapping. The mapper receives a
        // one-item list, so only its first result is returned.
        itinerary.linkSegments()
        itinerary.booking = booking
        return mbpHelper.mapItineraries(listOf(itinerary)).first()
    }

    fun init(extras: Bundle) {
        this.extras = extras
        // True is posted before the coroutine starts. False is posted after tripDetail, so loading
        // ends only once a mapping has been posted.
        loadingState.postValue(true)

        viewModelScope.launch(Dispatchers.Default) {
            tripDetail.postValue(loadItinerary())
            loadingState.postValue(false)

        }
    }

    fun onArrivalAirportClicked() {
        itinerary.arrivalAirportCode?.let {
            navigationEvents.postValue(
                NavigationEvent(AirportInfo(it)))
        }
    }

    fun onSeeMapClicked() {

        navigationEvents.postValue(
            NavigationEvent(
                Itinerary(
                    itinerary)))
    }

    fun onSegmentClicked(segment: Booking.Itinerary.Segment) {
        navigationEvents.postValue(
            NavigationEvent(
                Mbp,
                MBPActivity.factory.createArguments(segment)
            )
        )
    }

    /**
     * Uses the itinerary passed in, not the field. A direct card posts an API action built from
     * that itinerary's booking lastname and pnr. Any other card opens trip details for that
     * itinerary.
     */
    fun onCardClicked(itinerary: Booking.Itinerary, isDirect: Boolean) {
        when (isDirect) {
            true -> {
                itinerary.booking.run {
                    navigationEvents.postValue(
                        NavigationEvent(
                            ApiAction(
                                StringIds.directIdentTitle,
                                DirectIdentRequest(
                                    lastname = lastname,
                                    pnr = pnr
                                )
                            )
                        )
                    )
                }
            }
            false -> {
                viewModelScope.launch {
                    navigationEvents.postValue(
                        NavigationEvent(
                            TripDetails, TripDetailsActivity.createArguments(itinerary)
                        )
                    )
                }
            }
        }
    }

}
