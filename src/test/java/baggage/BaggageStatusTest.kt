/*
 * Checks the baggage-status dialog twice: once through the app's own navigation, and once by
 * binding a single list row. The long test stores a boarding pass in the boarding-pass database
 * and opens the fifth bottom-navigation tab. It follows a row into the group screen and a
 * web-dialog row into the dialog, reads the listed statuses, then stops the backend and checks
 * that a refresh keeps them. The helpers find the menu list, click a row and read the statuses,
 * and each one idles the main looper after it acts.
 */
package baggage

import testsupport.StartedAppTest

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.boardingpass.MBPHelper
import app.core.DefaultBaseComponents
import app.more.menu.MoreFragment
import app.navigation.NavigationController.NavOpt
import backend.StandInBackend
import com.jalvalor.android.core.ui.DialogViewActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.mbp.data.MBPDao
import com.jalvalor.android.more.MoreGroupActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import res.R
import java.time.Duration

/** The baggage-status dialog from its route (the More menu's help group), against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class BaggageStatusTest : StartedAppTest() {
    /**
     * Moves the paused main looper's clock on by 100 ms, so posted work that is due within that
     * time also runs, and not only the work that is due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Depth-first search from root that returns the first MenuRecyclerView it meets, or null when
     * no view below root is one.
     */
    private fun menuList(root: View): MoreFragment.MenuRecyclerView? {
        if (root is MoreFragment.MenuRecyclerView) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) menuList(root.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * The scroll comes first because the RecyclerView only binds rows near its visible window. If
     * the row at position has no holder, the !! fails the test rather than clicking nothing.
     */
    private fun clickRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Scrolls to each adapter position in turn so that its holder exists. The returned statuses
     * therefore follow adapter order, for example ["Arrived", "Loaded"] for two tags.
     */
    private fun shownStatuses(dialog: DialogViewActivity): List<String> {
        val list = dialog.findViewById<RecyclerView>(R.id.list)
        return (0 until list.adapter!!.itemCount).map {
            list.scrollToPosition(it)
            idle()
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.p).text.toString()
        }
    }

    @Test
    fun baggageDialogShowsTheBagsOfTheBoardingPassesAndTheLastAnswerWhenTheBackendIsDown() {
        // A boarding pass of a flight landing now, stored as the boarding-pass download stores it (in the database of
        // the boarding-pass helper, which outlives other tests).
        val db = MBPHelper::class.java.getDeclaredMethod("getDbInstance").apply { isAccessible = true }
            .invoke(DefaultBaseComponents.createPlatform()) as SQLiteDatabase
        // mbpJson is "{}" and arrivalEpochSecond is the current instant, so the pass belongs to a
        // flight landing now. The mbpId is the key that the finally block deletes by.
        val pass = MBPDao().apply {
            mbpJson = "{}"; did = "D1"; flightNumber = "600"; seat = "12A"; carrierCode = "A3"; pnr = "JV4K7Q"
            checkinPnr = "JV4K7Q"; departureAirportCode = "ATH"; mbpId = "MBP-1001"; isBoardingPass = true
            inAppRatingsEnabled = false; arrivalEpochSecond = ZonedDateTime.now().toEpochSecond()
        }
        // The rest runs in a try, so the row is removed even when an assertion fails, because this
        // database outlives the test.
        MBPDao.insert(db, arrayListOf(pass))
        try {
            val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
            idle()
            // Taps the fifth child of the bottom navigation bar.
            activity.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(4).performClick()
            idle()
            // The row position is taken as the index of NavOpt.Logbook in the controller's
            // options, so the list rows must follow that order.
            clickRow(menuList(activity.window.decorView)!!, activity.navigationController.options.indexOf(NavOpt.Logbook))
            // Robolectric records the started intent but does not launch it, so the group screen
            // is built from the intent the main activity started.
            val groupScreen = Robolectric.buildActivity(MoreGroupActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            idle()
            // The first child option of Logbook that is a NavOpt.WebDialog gives the row to click.
            clickRow(menuList(groupScreen.window.decorView)!!, NavOpt.Logbook.childOptions.indexOfFirst { it is NavOpt.WebDialog })
            val started = shadowOf(groupScreen).nextStartedActivity
            assertEquals(DialogViewActivity::class.java.name, started.component!!.className)
            val controller = Robolectric.buildActivity(DialogViewActivity::class.java, started).setup()
            val dialog = controller.get()
            // single() also fails when the dialog holds more or fewer than one fragment.
            assertEquals(BaggageStatusFragment::class.java, dialog.supportFragmentManager.fragments.single()::class.java)
            waitFor("the bags") { dialog.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount > 0 }
            idle()
            // Newest tag first, each collapsed to its latest status.
            assertEquals(listOf("Arrived", "Loaded"), shownStatuses(dialog))

            // With the backend down, the next load has to fail, and the dialog must keep showing
            // the earlier answer.
            backend.stop()
            try {
                // Pausing and resuming runs the dialog's resume path again. The test waits until
                // the SwipeRefreshLayout stops refreshing before it reads the rows.
                controller.pause().resume()
                idle()
                waitFor("the refresh") { !dialog.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
                idle()
                assertEquals(listOf("Arrived", "Loaded"), shownStatuses(dialog))
            } finally {
                // Starts a new backend and assigns it to the inherited field, so later steps and
                // tests have a running backend.
                backend = StandInBackend.startForApp()
            }
        } finally {
            db.delete(MBPDao.TABLE_NAME, "mbpId = ?", arrayOf("MBP-1001"))
        }
    }

    /** A status the backend gives without a flight number shows no flight line in its details. */
    @Test
    fun statusWithoutAFlightNumberShowsNoFlightLine() {
        // One formatter serves both time slots of the holder, so both lines read 08:00 for the
        // 08:00+02:00 time.
        val format = DateTimeFormatter.ofPattern("HH:mm")
        val holder = StatusItemHolder.PlainItemHolder(FrameLayout(RuntimeEnvironment.getApplication()), format, format)
        holder.bind(BaggageStatusItem(BaggageStatus("0390111111", "ATH", "Loaded",
            OffsetDateTime.parse("2024-05-01T08:00:00+02:00"), StatusColor.Yellow, null, false), false, false))
        // The three lines are the airport and the two times, with no flight line because the
        // status has no flight number.
        assertEquals("ATH\n08:00\n08:00", holder.itemView.findViewById<TextView>(R.id.q).text.toString())
    }
}
