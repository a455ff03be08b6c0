/*
 * Checks the boarding-pass list end to end. Passes stored for a booking appear as a flight row on
 * the screen behind the More tab's tile, and the row opens a pager that shows the pass in a
 * WebView. The page's full-screen link opens the barcode dialog, and a long press plus the confirm
 * action removes the flight from both the database and the list. Stored passes are deleted before
 * and after each test because the database is shared with other test classes.
 */
package boardingpass

import testsupport.StartedAppTest

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.boardingpass.BarcodeDialogFragment
import app.boardingpass.BoardingPassListFragment
import app.core.DefaultBaseComponents
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.mbp.MBPFullActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R

/**
 * The More tab's boarding-pass tile lists the downloaded flight; its row opens the pass page, the page's
 * full-screen link the barcode dialog; a long press and the confirm action delete the flight.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class BoardingPassListTest : StartedAppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use gets the helper of the test that is running.
     */
    private val helper get() = DefaultBaseComponents.getMbpHelper()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Passes other test classes stored stay in the app's database: none before, none after. */
    @Before @After
    fun noStoredPasses() = deleteStoredPasses()

    @Test
    fun listOpensPassAndBarcodeAndDeletes() {
        // Stores the booking's passes before the tab activity is built, so that the tile's list
        // has a flight to show.
        downloadBookingPasses()

        val tabs = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        tabs.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(4).performClick()
        idle()
        tabs.findViewById<View>(R.id.tile_mbp_full).findViewById<View>(R.id.item_tile_card).performClick()
        // Drains the started intents until one names a component other than Robolectric's
        // permission activity. nextStartedActivity returns null when no intents are left, which
        // ends the sequence, and first then throws.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component != null &&
            it.component!!.className != "org.robolectric.android.internal.PermissionsActivity" }
        assertEquals(MBPFullActivity::class.java.name, started.component!!.className)

        val activity = Robolectric.buildActivity(MBPFullActivity::class.java, started).setup().get()
        // The list's view is made again when the pass page is left: look it up each time
        fun list() = views(activity.window.decorView).filterIsInstance<RecyclerView>().first()
        // A row is found by its flight-number text, whose parent is the clickable row view; the
        // result is null when no such text is shown.
        fun row() = views(list()).filterIsInstance<TextView>().firstOrNull { it.text == "JV650" }?.parent as View?
        waitFor("flight row") { row() != null }
        assertTrue(views(list()).any { it is TextView && it.text == "Athens - Rome" })

        // The row opens the flight's pass page
        row()!!.performClick()
        idle()
        val pager = views(activity.window.decorView).filterIsInstance<ViewPager2>().first()
        // Waits both for a page in the adapter and for a WebView inside the pager.
        waitFor("pass page") { (pager.adapter?.itemCount ?: 0) > 0 && views(pager).any { it is WebView } }
        val page = views(pager).filterIsInstance<WebView>().first()
        // The pass page loads its HTML with loadDataWithBaseURL, so a recorded call means the
        // content has been handed to the WebView.
        waitFor("pass html") { shadowOf(page).lastLoadDataWithBaseURL != null }

        // The page's full-screen link opens the barcode dialog with the passenger's name
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("aegeanapp://fullscreenmbp")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the client handled the link itself rather than loading it.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link))
        idle()
        // The dialog is shown under the tag "barcode".
        val barcode = activity.supportFragmentManager.findFragmentByTag("barcode") as BarcodeDialogFragment
        assertEquals("MARIA PAPADOPOULOS", barcode.requireView().findViewById<TextView>(R.id.passengerNameText).text.toString())
        barcode.dismiss()
        // Back returns from the pass page to the list.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()

        // Long press, then the confirm action, deletes the flight
        val listFragment = activity.supportFragmentManager.fragments.filterIsInstance<BoardingPassListFragment>().single()
        waitFor("flight row again") { row() != null }
        row()!!.performLongClick()
        idle()
        val mode = listFragment.actionMode!!
        // The title counts the selected rows, here one.
        assertEquals("1", mode.title.toString())
        // performIdentifierAction returns true when the confirm item was handled.
        assertTrue(mode.menu.performIdentifierAction(R.id.confirmAction, 0))
        idle()
        // The database no longer holds the flight; the row's removal from the list is awaited
        // separately below.
        assertTrue(helper.getUpcomingFlights(true).isEmpty())
        waitFor("row gone") { row() == null }
    }
}
