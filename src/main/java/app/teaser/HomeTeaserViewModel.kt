/*
 * Loads teaser data from the shared cache manager on a background coroutine and publishes the
 * result through a read-only LiveData for the UI.
 */
package app.teaser

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.DefaultBaseComponents
import app.core.Resource
import repo.TeaserData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeTeaserViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Typed as LiveData so observers cannot write to it; loadHomeTeaser casts it back in order to
     * post.
     */
    val teaserData: LiveData<Resource<List<TeaserData>>> = MutableLiveData()

    fun loadHomeTeaser() {
        // The IO dispatcher keeps the fetch off the main thread, which is why postValue is used.
        // viewModelScope cancels the fetch when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {

            val teaserDataLoaded = DefaultBaseComponents.cacheManager.fetchTeaserData()
            val state: Resource<List<TeaserData>> = if (teaserDataLoaded == null) Resource.Loading()
            else Resource.Success(teaserDataLoaded)
            // publishes Resource.Success with the loaded teasers, Resource.Loading when none were returned
            (teaserData as MutableLiveData<Resource<List<TeaserData>>>).postValue(state)
        }
    }
}
