package app.airports

import android.app.Application
import androidx.lifecycle.b_2
import androidx.lifecycle.viewModelScope
import com.jalvalor.android.booking.data.FlightSearchData
import gh.d
import gh.z0_2

class BookingFormViewModel(
    application: Application,
) : b_2(application) {

    /**
     * The store is created on the first submit, not when the view model is built.
     */
    private val service by lazy {
        RecentSearchStore.create(application)
    }

    fun onSubmit(flightSearchData: FlightSearchData) {
        // The save runs in viewModelScope, so it ends if this view model is cleared.
        viewModelScope.d(z0_2.b()) {
            service.saveRecentSearch(flightSearchData)
        }
    }
}
