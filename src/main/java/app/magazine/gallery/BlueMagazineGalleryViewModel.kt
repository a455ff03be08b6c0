/*
 * Loads the blue magazine helper and the set of unfinished system downloads on an IO coroutine,
 * and publishes the outcome through a single state stream. Idle is posted on creation and on each
 * init call, Empty when the helper reports it is not loaded, and Downloaded with a URL-to-id map
 * once the download query finishes.
 */
package app.magazine.gallery

import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model use to display gallery of blue magazine.
 */
class BlueMagazineGalleryViewModel(application: Application) : AndroidViewModel(application) {

    sealed class ViewState {
        object Idle : ViewState()
        object Empty : ViewState()
        class Downloaded(val downloadIds: HashMap<String, Long>) : ViewState()
    }

    val state: SingleLiveEvent<ViewState> = SingleLiveEvent()

    var helper: BlueMagazineHelper? = null
        private set

    init {
        state.postValue(ViewState.Idle)
    }

    fun initBlueMagazineHelper(context: Context, activity: Activity) {
        state.postValue(ViewState.Idle)
        viewModelScope.launch(Dispatchers.IO) {
            // The static prepare step runs before the helper is constructed from the same context.
            BlueMagazineHelper.prepare(context)
            createHelper(context)
            if (helper != null && helper!!.isLoaded == false) {
                withContext(Dispatchers.Main) { state.value = ViewState.Empty }
            }
            loadDownloads(activity)
        }
    }

    private fun createHelper(context: Context) {
        helper = BlueMagazineHelper(context)
    }

    private fun loadDownloads(activity: Activity) {
        val downloadManager: DownloadManager? =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
        // If no DownloadManager is available, no Downloaded state is posted.
        downloadManager?.let { mngr ->
            val query: DownloadManager.Query = DownloadManager.Query()
            // OR-ing the flags matches any download that is pending, running or paused; completed
            // and failed ones are left out.
            query.setFilterByStatus(
                DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED
            )
            val cursor = downloadManager.query(query)

            val downloadIds = HashMap<String, Long>(cursor.count)

            while (cursor.moveToNext()) {
                val url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                val downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                // Keyed by URI, so if two rows share a URI the later row's id replaces the earlier
                // one.
                downloadIds[url] = downloadId
            }
            cursor.close()
            state.postValue(ViewState.Downloaded(downloadIds))
        }
    }
}
