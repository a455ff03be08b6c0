/*
 * Records each submitted flight search as a recent search, writing it to a store on an
 * IO-dispatcher coroutine that belongs to this view model's scope.
 */
package app.airports

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvalor.android.booking.data.FlightSearchData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BookingFormViewModel(
    application: Application,
) : AndroidViewModel(application) {

    /**
     * The store is fetched from the application on the first submit.
     */
    private val service by lazy {
        RecentSearchStore.getStore(application)
    }

    fun onSubmit(flightSearchData: FlightSearchData) {
        viewModelScope.launch(Dispatchers.IO) {
            service.saveRecentSearch(flightSearchData)
        }
    }
}
