/*
 * Exercises the magazine gallery's download-and-open path and the in-flight Wi-Fi reachability
 * check against the test backend. The magazine test plays the system's part for DownloadManager:
 * it finds the queued request, writes the fetched file to the request's destination and broadcasts
 * completion. After that, a second tap on the same cell opens BlueMagazineActivity with that file.
 * The Wi-Fi test calls checkReachability several times, steers the answers through the backend's
 * "airfi" JSON object, and restores its flags in finally.
 */
package more

import testsupport.StartedAppTest

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.Callback
import app.navigation.NavigationController.NavOpt
import com.google.gson.JsonObject
import com.jalvalor.android.airfi.AirfiReachbilityActivity
import com.jalvalor.android.bluemagazine.BlueMagazineActivity
import com.jalvalor.android.bluemagazine.BlueMagazineGalleryActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R
import java.io.File
import java.net.URL

/** The magazine gallery and PDF reader, and the in-flight Wi-Fi box check, from the started app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class MoreFeaturesTest : StartedAppTest() {
    /**
     * Runs every task due now on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun magazineDownloadsAndOpensInTheReader() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        main.navigationController.navigate(NavOpt.Magazine)
        idle()
        val gallery = Robolectric.buildActivity(BlueMagazineGalleryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val grid = gallery.findViewById<GridView>(R.id.gallery_grid)
        // The gallery loads its list asynchronously; the backend serves exactly one issue.
        waitFor("the magazine list") { grid.adapter?.count == 1 }
        // Builds the cell afresh from the adapter on every call, with no view to reuse, so it
        // always reflects the current download state.
        fun cell() = grid.adapter.getView(0, null, grid) as LinearLayout
        assertEquals("Blue Summer 2026", (cell().getChildAt(1) as TextView).text)

        // A tap downloads the issue from the site through DownloadManager ...
        cell().performClick()
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Walks every row of the download query and keeps the last id; with the one download just
        // queued, that is the tap's request, and -1 remains if the query is empty.
        val id = downloads.query(DownloadManager.Query()).use { var last = -1L; while (it.moveToNext()) last = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)); last }
        // The request's shadow exposes its uri and destination.
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertEquals(gallery.getString(R.string.blue_magazine_downloading), (cell().getChildAt(2) as TextView).text)
        // ... which the system does: the file lands at the destination and completion is broadcast.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
        // The broadcast carries the download id, so the gallery can match it to the download it
        // queued.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()

        // A downloaded issue opens in the PDF reader.
        cell().performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(BlueMagazineActivity::class.java.name, open.component!!.className)
        // The reader receives the destination as its "uri" extra.
        assertEquals(request.destination.toString(), open.getStringExtra("uri"))
        val reader = Robolectric.buildActivity(BlueMagazineActivity::class.java, open).setup().get()
        assertFalse(reader.isFinishing)
        // Removes the written issue, so a later run starts without a downloaded copy.
        File(request.destination.path!!).delete()
    }

    @Test
    fun wifiBoxCheckRegistersWithTheBox() {
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        // The manifest declares the screen, so it opens when started.
        assertEquals(AirfiReachbilityActivity::class.java.name, activity.packageManager
            .resolveActivity(Intent(activity, AirfiReachbilityActivity::class.java), 0)?.activityInfo?.name)
        // Turns the callback into a Boolean; onCancel leaves result null, which would make waitFor
        // give up.
        fun check(): Boolean {
            var result: Boolean? = null
            AirfiReachbilityActivity.checkReachability(activity, object : Callback {
                override fun onSuccess() { result = true }
                override fun onFail() { result = false }
                override fun onCancel() = Unit
            })
            waitFor("box answer") { result != null }
            return result!!
        }
        val box = backend.data()["airfi"] as JsonObject
        assertEquals(true, check())
        // The first successful check leaves the device registered on the backend box.
        assertEquals(true, box["registered"].asBoolean)
        assertEquals(true, check()) // known device: the box answers 304
        // With present set to false, the box is treated as absent and the check must report
        // onFail.
        box.addProperty("present", false)
        try {
            assertEquals(false, check())
        } finally {
            // Puts the box back to present and unregistered, so the shared backend data is as this
            // test found it.
            box.addProperty("present", true)
            box.addProperty("registered", false)
        }
    }
}
