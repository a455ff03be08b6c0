/*
 * Decides how a flight search is handed on: either as a booking form request, or by fetching a
 * partner deep link and publishing the outcome on the events stream. search picks the path from
 * its two flags. fetchDohopSearchUrl checks connectivity first, emits Loading, and runs the
 * suspend call in viewModelScope, so the call is cancelled when the ViewModel is cleared. A
 * non-empty URL becomes RedirectUrl, while a null or empty URL, a thrown error or no network all
 * end in ShowFallback.
 */
package booking

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiFormRequest
import app.api.ApiUrls.FlightPickerRequest
import app.api.ApiUrls.PostFlightSearchRequest
import app.core.NetworkLogger
import app.core.SingleLiveEvent
import com.jalvalor.android.booking.data.FlightSearchData
import kotlinx.coroutines.launch

class BookingSearchUrlViewModel(application: Application) : AndroidViewModel(application) {
    sealed class UiState {
        object Idle : UiState()

        object Loading : UiState()

        class ShowFallback(val dohopFallbackPostApi: ApiFormRequest) : UiState()

        class RedirectUrl(val dopopUrl: String) : UiState()

        class ShowBookAFlight(val bookAFlightApi: ApiFormRequest) : UiState()
    }

    /**
     * Created on first use, so the client is built only when a deep link is actually fetched.
     */
    private val searchService by lazy { DohopSearchClient(application) }

    val events = SingleLiveEvent<UiState>()

    private fun emitFallback(data: FlightSearchData) {
        events.send(UiState.ShowFallback(FlightPickerRequest(data)))
    }

    private fun fetchDohopSearchUrl(q: FlightSearchData) {
        if (!NetworkLogger.isNetworkAvailable()) {
            emitFallback(q)
        } else {
            events.set(UiState.Loading)
            viewModelScope.launch {
                try {
                    searchService.fetchDeepLink(q).let { url ->
                        if (!url.isNullOrEmpty()) {
                            events.set(UiState.Idle)
                            events.send(UiState.RedirectUrl(url))
                        } else {
                            emitFallback(q)
                        }
                    }
                } catch (e: Throwable) {
                    events.set(UiState.Idle)
                    emitFallback(q)
                }
            }
        }
    }

    /**
     * Fetches the partner deep link when either flag is set,
     * otherwise asks for the booking form of the search.
     */
    fun search(flightSearchData: FlightSearchData, fromCache: Boolean, fromRetry: Boolean) {
        // Either flag being true is enough: fromCache=false with fromRetry=true still takes the
        // deep link path.
        if (fromCache.or(fromRetry)) {
            fetchDohopSearchUrl(flightSearchData)
        } else {
            events.send(UiState.ShowBookAFlight(PostFlightSearchRequest(flightSearchData)))
        }
    }
}
