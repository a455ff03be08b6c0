/*
 * Drives the main tab screen under Robolectric to check three things: the upcoming-trips list, a
 * trip's details with its weather forecast, and check-in with a booking code the portal does not
 * know. openTripsList is the shared way in. It empties the process-wide trips repository, taps the
 * trips tab, answers the login request with a stored login token and waits until the repository
 * holds bookings. tripsList then finds the list inside the UpcomingTripsFragment. The main looper
 * is drained after each tap so that fragment changes and posted work finish before the assertions.
 * logOut runs after every test and removes the token and the bookings, so the next test starts
 * with no login and no trips.
 */
package trips

import testsupport.StartedAppTest

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import account.AccountRepository
import app.core.DefaultBaseComponents
import app.core.SecureStorage
import app.core.TravelDateFormatter
import app.home.HomeFragment
import app.more.menu.MoreFragment
import app.trips.MyTripsTabFragment
import app.trips.UpcomingTripsFragment
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.trips.CheckInActivity
import com.jalvalor.android.trips.TripDetailsActivity
import com.jalvalor.android.view.CustomTextInputLayout2
import com.jalvalor.android.webview.SWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import res.R
import java.net.HttpURLConnection
import java.net.URL

/** The upcoming trips list, trip details with the weather, check-in by booking code; stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class MyTripsTest : StartedAppTest() {
    /**
     * Runs every task already queued on the main looper, so that clicks, fragment changes and
     * posted callbacks take effect before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Reads the private secureStore field of the account repository singleton by reflection, so
     * the test can write or remove the login token through the same storage the app uses; it is
     * looked up again on each access.
     */
    private val store get() = AccountRepository::class.java.getDeclaredField("secureStore")
        .apply { isAccessible = true }.get(AccountRepository.instance) as SecureStorage
    /**
     * Fetched on each access from the shared component holder; the same repository lives across
     * tests in the process, which is why it is cleared both before and after use.
     */
    private val repository get() = DefaultBaseComponents.getTripsRepository()

    /**
     * Runs after every test, including a failed one, removing the stored login token and clearing
     * bookings so that later tests do not see this test's trips; idle lets the clear's posted work
     * finish.
     */
    @After
    fun logOut() {
        store.remove("2fa_login_token")
        repository.clearBookings(true)
        idle()
    }

    /**
     * The my-trips tab without trips (cleared: the repository outlives other tests); its login button, the login
     * screen coming back logged in (as the user whose trips the backend keeps under "maria-token") refreshes the
     * trips, and the tab shows them at once.
     */
    private fun openTripsList(): MainTabBarActivity {
        // Waits for the first load of stored trips, so that the clear below acts on data that has
        // already loaded instead of racing the load.
        waitFor("the stored trips loaded") { repository.liveBookings.value != null }
        repository.clearBookings(true)
        val controller = Robolectric.buildActivity(MainTabBarActivity::class.java).setup()
        val activity = controller.get()
        idle()
        // Child 3 of the bottom navigation is the trips tab, as the tab loop in the first test
        // confirms by expecting UpcomingTripsFragment there.
        activity.findViewById<LinearLayout>(R.id.bottom_navigation).getChildAt(3).performClick()
        idle()
        val tab = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as MyTripsTabFragment
        // With no bookings, the tab shows an empty-state message whose button leads to login; its
        // label is checked before it is pressed.
        val button = tab.requireView().findViewById<Button>(R.id.emptyMessage_button)
        assertEquals(activity.getString(R.string.myAegean_button), button.text.toString())
        button.performClick()
        // The click starts the login activity for a result; Robolectric records the start instead
        // of launching it, so the test plays the login screen's part.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MyAegeanLoginActivity::class.java.name, login.intent.component!!.className)
        // Encrypts and stores the token under the same key that logOut removes; the backend keeps
        // this user's trips under that token, so the refresh after the result fetches them.
        store.write("2fa_login_token", store.encrypt("maria-token"))
        // Delivers RESULT_OK for the recorded login intent, which makes the tab refresh the trips
        // using the token just stored.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        // The refresh does not finish within this call, so the test polls until the repository's
        // list is non-empty and then idles so the UI picks it up.
        waitFor("the user's trips") { repository.getBookingsList().isNotEmpty() }
        idle()
        return activity
    }

    /**
     * Exactly one UpcomingTripsFragment must be attached; single() fails the test if there are
     * none or several.
     */
    private fun tripsList(activity: MainTabBarActivity): RecyclerView {
        val upcoming = activity.supportFragmentManager.fragments.filterIsInstance<UpcomingTripsFragment>().single()
        return upcoming.requireView().findViewById(R.id.recyclerView)
    }

    @Test
    fun upcomingTripsListShowsTheUsersBookings() {
        val activity = openTripsList()
        val list = tripsList(activity)
        assertEquals(View.VISIBLE, list.visibility)
        // The backend holds two bookings for this user; the first card arrives in Rome and lists
        // one flight.
        assertEquals(2, list.adapter!!.itemCount)
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Rome", card.findViewById<TextView>(R.id.bookingListViewArrivalTo).text.toString())
        assertEquals(1, card.findViewById<LinearLayout>(R.id.flights_list).childCount)

        // A tab tap from the trips list ends on that tab's screen.
        val tabs = activity.findViewById<LinearLayout>(R.id.bottom_navigation)
        // Each pair is a bottom-navigation child index and the fragment class expected in the
        // container after tapping it; the assertion message names the index that failed.
        for ((i, screen) in listOf(0 to HomeFragment::class.java, 3 to UpcomingTripsFragment::class.java, 4 to MoreFragment::class.java)) {
            tabs.getChildAt(i).performClick()
            idle()
            assertTrue("tab $i", screen.isInstance(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)))
        }
    }

    @Test
    fun tripDetailsShowTheConnectionAndTheWeatherThere() {
        val activity = openTripsList()
        // The second trip: Thessaloniki to Vienna through Athens, and back
        val list = tripsList(activity).apply { scrollToPosition(1) }
        idle()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TripDetailsActivity::class.java.name, started.component!!.className)
        // The recorded intent is replayed into a real TripDetailsActivity so that its extras drive
        // the screen.
        val details = Robolectric.buildActivity(TripDetailsActivity::class.java, started).setup().get()
        // The forecast arrives asynchronously; once the first temperature field has text, the five
        // values are read and compared.
        waitFor("the weather") { details.findViewById<TextView>(R.id.temperature_1)?.text?.isNotEmpty() == true }
        assertEquals("Thessaloniki to", details.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("Vienna", details.findViewById<TextView>(R.id.txt_from).text.toString())
        assertEquals(2, details.getTabLayout().tabCount)
        val segments = details.findViewById<LinearLayout>(R.id.segments_container)
        // The two segments are the legs on either side of the connection; the second carries the
        // transfer text, built from the localized hour and minute markers, for example 1 h 30 m
        // for a ninety-minute wait.
        assertEquals(2, segments.childCount)
        assertEquals("1 ${details.getString(R.string.hour_character)} 30 ${details.getString(R.string.minute_character)} transfer in Athens",
            segments.getChildAt(1).findViewById<TextView>(R.id.trip_or_flight_transfer_time).text.toString())
        val temperatures = listOf(R.id.temperature_1, R.id.temperature_2, R.id.temperature_3, R.id.temperature_4, R.id.temperature_5)
            .map { details.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("19", "21", "24", "20", "25"), temperatures)
        // A segment's day as the itinerary describes it, here for a trip already flown (in UTC: no clock change between)
        assertEquals("Your trip was 3 days ago",
            TravelDateFormatter.describeRelativeDay(ZonedDateTime.now(ZoneOffset.UTC).minusDays(3), details))
    }

    @Test
    fun checkInWithAWrongBookingCodeIsReported() {
        // No login is done here, because the home tab's check-in button works without one.
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        activity.findViewById<Button>(R.id.home_check_in_button).performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CheckInActivity::class.java.name, started.component!!.className)
        // Filling both fields and pressing continue makes the check-in screen hand off to the web
        // view screen and finish itself.
        val checkIn = Robolectric.buildActivity(CheckInActivity::class.java, started).setup().get()
        checkIn.findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_last_name).text = "Papadopoulos"
        checkIn.findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_booking_code).text = "ZZZ999"
        checkIn.findViewById<Button>(R.id.btn_continue_action).performClick()
        idle()
        assertTrue(checkIn.isFinishing)
        // The started web view intent carries the portal address as its data and the form body in
        // the post_body extra.
        val web = shadowOf(checkIn).nextStartedActivity
        assertEquals(SWebViewActivity::class.java.name, web.component!!.className)
        // The web view posts the form to the check-in portal; Robolectric's web view loads nothing, so post it as it would.
        val page = URL(web.data.toString()).openConnection() as HttpURLConnection
        page.requestMethod = "POST"
        page.doOutput = true
        page.outputStream.use { it.write(web.getStringExtra("post_body")!!.toByteArray()) }
        // For an unknown booking code the portal answers 404, so the body must be read from
        // errorStream; getInputStream throws for that status.
        assertEquals(404, page.responseCode)
        assertTrue(page.errorStream.reader().readText().contains("No booking was found"))
    }
}
