/*
 * Starts downloads through DownloadManager and remembers each download id with its URL. The
 * completion receiver is registered by resume and removed by pause. It looks up the finished
 * download's status and passes it to the fragment when that fragment implements DownloadCallback.
 * Calls must pair: resume when the fragment resumes, pause when it pauses.
 */
package app.core

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Hands files that web views offer for download to the system download manager. When a download
 * ends, a fragment that is a [DownloadCallback] hears of it while it is resumed.
 */
class DownloadHelper(private val fragment: Fragment) {

    interface DownloadCallback {
        /** [state] is the download manager's status of the finished download. */
        fun onDownloadEvent(url: String, state: Int)
    }

    /**
     * Maps download id to URL, only for downloads that this instance enqueued.
     */
    private val pending = mutableMapOf<Long, String>()
    private var registeredContext: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Unknown ids are ignored, including -1 when the extra is missing. Removing the entry
            // means each download is reported only once.
            val url = pending.remove(id) ?: return
            // Stays STATUS_FAILED when the query finds no row for the id.
            var state = DownloadManager.STATUS_FAILED
            downloadManager(context).query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                if (cursor.moveToFirst()) {
                    state = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                }
            }
            (fragment as? DownloadCallback)?.onDownloadEvent(url, state)
        }
    }

    fun download(url: String, contentDisposition: String?, mimetype: String?) {
        // Does nothing when the fragment is not attached.
        val context = fragment.context ?: return
        // The name is derived from the URL, Content-Disposition and MIME type. It is used as the
        // notification title and as the file name in the public Downloads folder.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimetype)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        pending[downloadManager(context).enqueue(request)] = url
    }

    fun enqueue(url: String, contentDisposition: String?, mimetype: String?) {
        download(url, contentDisposition, mimetype)
    }

    fun resume() {
        val context = fragment.context ?: return
        // Registers only once, so repeated resume calls add no second registration.
        if (registeredContext == null) {
            ContextCompat.registerReceiver(
                context, receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED
            )
            registeredContext = context
        }
    }

    fun pause() {
        // Does nothing when not registered. Clearing the context lets the next resume register
        // again.
        registeredContext?.unregisterReceiver(receiver)
        registeredContext = null
    }

    private fun downloadManager(context: Context) =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
}
