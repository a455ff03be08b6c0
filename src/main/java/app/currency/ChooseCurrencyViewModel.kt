/*
 * Checks connectivity, then fetches the currency list in viewModelScope and publishes each step as
 * a ViewState for the fragment to render.
 */
package app.currency

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.NetworkLogger
import app.core.SingleLiveEvent
import com.jalvalor.android.booking.data.CurrencyItem
import kotlinx.coroutines.launch

internal class ChooseCurrencyViewModel(application: Application) : AndroidViewModel(application) {

    private val currencyHelper by lazy { RecentCurrencyStore(application) }

    val state = SingleLiveEvent<ViewState>()

    internal fun fetchAllAvailableCurrencies() {
        if (!NetworkLogger.isNetworkAvailable()) {
            // Without a network, no request is made and only Offline is set.
            state.setValue(ViewState.Offline)
        } else {
            state.setValue(ViewState.Loading)
            viewModelScope.launch {
                try {
                    // A null or empty result sends no Success, so the fragment gets only the
                    // closing Loaded.
                    currencyHelper.fetchCurrencies()?.takeIf {
                        it.isNotEmpty()
                    }?.let { currencyList -> state.postValue(ViewState.Success(currencyList)) }

                } catch (exception: Throwable) {
                    state.setValue(ViewState.Offline)
                    exception.printStackTrace()
                }
                // Loaded is set after both the success path and the caught failure, so the Loading
                // dialog is dismissed either way.
                state.setValue(ViewState.Loaded)
            }
        }
    }

    sealed class ViewState {
        class Success(val allCurrencies: List<CurrencyItem>) : ViewState()
        object Offline : ViewState()
        object Loading : ViewState()
        object Loaded : ViewState()
    }
}
