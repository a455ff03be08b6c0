/*
 * Grid adapter for magazine issues that builds each cell in code. For each issue it either opens
 * it, waits for its running download, or starts a download. A receiver registered at construction
 * removes finished downloads from the caller's downloadIds map and redraws. release() unregisters
 * that receiver.
 */
package app.magazine.gallery

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.registerContextReceiver
import com.jalvalor.android.bluemagazine.data.BlueMagazine
import com.koushikdutta.ion.Ion
import res.R

/**
 * The gallery's cells: cover, name and state of each issue. A downloaded issue opens through
 * onOpen; any other is downloaded through DownloadManager (once: downloadIds holds the running
 * downloads by URI). A finished download refreshes the cells until release().
 */
class BlueMagazineAdapter(
    private val activity: Activity?,
    private val helper: BlueMagazineHelper?,
    private val onOpen: (BlueMagazine) -> Unit,
    private val downloadIds: HashMap<String, Long>
) : BaseAdapter() {

    /**
     * A null helper gives no cells.
     */
    private val magazines: List<BlueMagazine> = helper?.magazines.orEmpty()

    /**
     * Registered only when there is an activity; release() unregisters it.
     */
    private val downloadReceiver: BroadcastReceiver? = activity?.let { context ->
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                // Removes the entry holding the finished id, so that issue leaves the downloading
                // state. Any finished download redraws the grid.
                downloadIds.values.remove(id)
                notifyDataSetChanged()
            }
        }.also { registerContextReceiver(context, it, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) }
    }

    private var released = false

    override fun getCount(): Int = magazines.size

    override fun getItem(position: Int): BlueMagazine = magazines[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Only cells built here are reused. The cover is 160 dp tall, which is 320 px at density
        // 2.0.
        val cell = convertView as? LinearLayout ?: LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(ImageView(parent.context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (160 * resources.displayMetrics.density).toInt()))
            addView(TextView(parent.context))
            addView(TextView(parent.context))
        }
        val magazine = getItem(position)
        // Without a helper the cell stays blank.
        val helper = helper ?: return cell
        Ion.with(cell.getChildAt(0) as ImageView).load(helper.getImageUri(magazine).toString())
        (cell.getChildAt(1) as TextView).text = magazine.name
        val remote = helper.getRemoteUri(magazine).toString()
        (cell.getChildAt(2) as TextView).setText(
            when {
                // Downloaded wins over downloading, which wins over download.
                helper.isDownloaded(magazine) -> R.string.blue_magazine_read
                downloadIds.containsKey(remote) -> R.string.blue_magazine_downloading
                else -> R.string.blue_magazine_download
            }
        )
        cell.setOnClickListener {
            when {
                helper.isDownloaded(magazine) -> onOpen(magazine)
                // A click during a running download does nothing, so an issue is never queued
                // twice.
                !downloadIds.containsKey(remote) -> download(helper, magazine, remote)
            }
        }
        return cell
    }

    private fun download(helper: BlueMagazineHelper, magazine: BlueMagazine, remote: String) {
        // Nothing happens when there is no activity or no download service.
        val manager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return
        val request = DownloadManager.Request(android.net.Uri.parse(remote))
            .setTitle(magazine.name)
            .setDestinationUri(helper.getUrl(magazine))
        // Stored under the remote URI, the key getView checks; the redraw then shows the
        // downloading text.
        downloadIds[remote] = manager.enqueue(request)
        notifyDataSetChanged()
    }

    /** Stops listening for finished downloads. */
    fun release() {
        // The flag stops a second call from unregistering again, which would throw
        // IllegalArgumentException.
        if (!released && downloadReceiver != null) {
            activity?.unregisterReceiver(downloadReceiver)
        }
        released = true
    }
}
