/*
 * Loads a Status on an IO thread, drops its popup if the status store lists that popup id as
 * already opened, and publishes the result once through statusEvent.
 */
package app.status2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.DefaultBaseComponents
import app.core.Event2
import app.status.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StatusViewModel(application: Application) : AndroidViewModel(application) {

    val statusEvent: LiveData<Event2<Status>> = MutableLiveData<Event2<Status>>()

    private fun applyStatusFilter(status: Status?): Status? {
        status ?: return null
        val popUp = status.popUp ?: return status
        val openedPopups = DefaultBaseComponents.statusStore.openedPopups
        // A popup the user has already opened is not shown again
        if (openedPopups.contains(popUp.id)) {
            // Rebuilds the status from its important message and dark-site flag only, without
            // passing the popup.
            return Status.create(status.importantMessage, darkSite = status.darkSite)
        }
        return status
    }

    fun loadStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            val status = applyStatusFilter(DefaultBaseComponents.statusStore.load())
            // A null status posts nothing; postValue is needed because this runs off the main
            // thread.
            status?.run {
                (statusEvent as MutableLiveData<Event2<Status>>).postValue(Event2(this))
            }
        }
    }

}
