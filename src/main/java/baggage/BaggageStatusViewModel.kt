/*
 * Holds baggage-status screen state as LiveData fed from a BaggageSource. refresh marks loading at
 * once, then in viewModelScope fetches statuses and posts the items, loading false, a classified
 * error event and an empty flag, in that order. The repository is built lazily on first use.
 */
package baggage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.DefaultBaseComponents
import app.core.SingleLiveEvent
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.concurrent.TimeoutException

class BaggageStatusViewModel(application: Application) : AndroidViewModel(application) {

    val loading = MutableLiveData<Boolean>()
    val baggageItems = MutableLiveData<List<BaggageStatus>>()
    val empty = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<ErrorType>()
    private val repository: BaggageSource by lazy(DefaultBaseComponents::createRequestFactory)

    fun refresh() {
        // Uses value rather than postValue, so refresh must be called on the main thread; updates
        // from the coroutine use postValue.
        loading.value = true
        viewModelScope.launch {
            val baggage = repository.fetchStatuses()
            baggageItems.postValue(baggage.items)
            loading.postValue(false)
            // Posted on every refresh, NoError included; IOException or TimeoutException becomes
            // NetworkError, any other error Other.
            errorEvent.postValue(
                when (baggage.error) {
                    null -> ErrorType.NoError
                    is IOException, is TimeoutException -> ErrorType.NetworkError
                    else -> ErrorType.Other
                }
            )

            empty.postValue(baggage.items.isEmpty())
        }
    }

    enum class ErrorType {
        NoError,
        NetworkError,
        Other
    }
}
