/*
 * Builds the rows of the boarding-pass list away from the main thread and publishes them through
 * LiveData. refresh launches a coroutine in viewModelScope, and updateFlightsFromDB queries
 * upcoming and past flights on the IO dispatcher and assembles the rows. The result is assigned
 * back on the main thread, where the list fragment's observer receives it.
 */
package app.boardingpass

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.R
import app.boardingpass.FlightListAdapter.FlightItem
import app.core.DefaultBaseComponents
import com.jalvalor.android.core.AegeanApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlightListViewModel(application: Application) : AndroidViewModel(application) {

    var selectedIndex = 0
        private set
    private val flightsLiveData = MutableLiveData<List<FlightItem>>()
    private val helperLazy by lazy { DefaultBaseComponents.getMbpHelper() }
    val flights: MutableLiveData<List<FlightItem>>
        get() = flightsLiveData

    /**
     * Row order is: an upcoming header, then the upcoming flights or one placeholder, then, only
     * if past flights exist, a past header and the past flights. For example, 0 upcoming and 2
     * past gives header, placeholder, header, flight, flight, which is 5 rows. With no flights at
     * all the list is a single placeholder row.
     */
    private suspend fun updateFlightsFromDB(): List<FlightItem> {

        return withContext(Dispatchers.IO) {
            val upcomingFlights = helperLazy.getUpcomingFlights(false)
            val pastFlights = helperLazy.getPastFlights(false)
            val hasUpcomingFlights = 0 < upcomingFlights.size
            val hasPastFlights = 0 < pastFlights.size

            // Item types: 0 = no flights placeholder, 1 = flight, 2 = section header
            val flights: MutableList<FlightItem> = ArrayList()
            if (hasPastFlights || hasUpcomingFlights) {
                flights.add(FlightItem(2, getApplication<AegeanApp>().getString(R.string.upcomingFlightsTitle)))

                if (hasUpcomingFlights) {
                    // Add the upcoming flights
                    for (flight in upcomingFlights) {
                        flights.add(FlightItem(1, flight))
                    }
                } else {
                    // No upcoming flights
                    flights.add(FlightItem(0, null))
                }

                if (hasPastFlights) {
                    // Add the past flights header
                    flights.add(FlightItem(2, getApplication<AegeanApp>().getString(R.string.pastFlightsTitle)))

                    // Add the past flights
                    for (flight in pastFlights) {
                        flights.add(FlightItem(1, flight))
                    }
                }
            } else {
                flights.add(FlightItem(0, null))
            }

            return@withContext flights
        }
    }

    /** Request the list of flights from the system and update the UI.  */
    fun refresh() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, and withContext resumes there, so
            // setting value here is on the main thread. The job is cancelled when the ViewModel is
            // cleared, so a late result is never posted.
            flights.value = updateFlightsFromDB()
        }
    }
}
