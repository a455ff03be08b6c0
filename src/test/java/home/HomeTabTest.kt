/*
 * Exercises the home tab of MainTabBarActivity against data the test seeds: a persisted booking
 * and recent search, status JSON written into the backend data, stored teasers, and the
 * kill-switch config. Each test builds the activity with start(), which also drains the main
 * looper. It then waits on view state, because the loads finish later. Whatever a test changes in
 * shared state is restored in a finally block, so later tests in the same process see the seeded
 * values. That shared state covers bookings, preferences, the AppDataStore airports, the status
 * data and the kill-switch field.
 */
package home

import testsupport.StartedAppTest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.DefaultBaseComponents
import app.core.TravelDateFormatter
import app.killswitch.KillSwitchRepository
import app.killswitch.KillSwitchView
import app.popup.PopupFragment
import app.res.ColorResourceIds
import app.res.StringIds
import app.teaser.TeaserAdapter
import app.airports.RecentSearchStore
import com.google.gson.JsonParser
import com.jalvalor.android.booking.ChooseAirportActivity
import com.jalvalor.android.booking.data.Airport
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.booking.data.FlightSearchData
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.trips.TripDetailsActivity
import com.jalvalor.android.trips.data.TripType
import com.jalvalor.android.webview.WebFragment
import com.jalvalor.android.webview.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import res.R
import unnamed.BookingFragment

/** The home tab of the started app, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class HomeTabTest : StartedAppTest() {
    /**
     * Runs the tasks queued on the main looper, so posted view updates and fragment transactions
     * happen before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call builds a new activity through setup and then idles, so its first fragment is
     * attached before the caller reads views.
     */
    private fun start(): MainTabBarActivity =
        Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get().also { idle() }

    /**
     * If the id has no view, findViewById returns null and reading text throws a
     * NullPointerException.
     */
    private fun MainTabBarActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns whatever fragment fills the tab container; after a booking-tab navigation the tests
     * cast it to BookingFragment.
     */
    private fun MainTabBarActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** The upcoming trip card with its check-in header, the airport picker and the recent search row. */
    @Test
    fun homeShowsUpcomingTripPicksAirportsAndRecentSearch() {
        // The departure is 20 hours ahead, which keeps the trip upcoming with the check-in header
        // the card asserts below. Nanoseconds are cut so the ISO text carries whole seconds.
        val departure = ZonedDateTime.now().plusHours(20).withNano(0)
        val time = DateTimeFormatter.ISO_OFFSET_DATE_TIME
        // The same flight fields are spliced into both the itinerary and its single segment, so
        // both share times and airports.
        val flight = """"departureDate": "${departure.format(time)}", "arrivalDate": "${departure.plusHours(2).format(time)}",
            "departureAirportCode": "ATH", "arrivalAirportCode": "FCO", "departureAirportName": "Athens", "arrivalAirportName": "Rome""""
        val booking = TravelDateFormatter.getGson().fromJson("""{"pnr": "JV4K7Q", "lastname": "PAPADOPOULOS",
            "flightType": "oneway", "itineraries": [{"id": "1", $flight, "segments": [{"id": "1", $flight,
            "flightNumber": "650", "carrierCode": "JV"}]}]}""", Booking::class.java)
        val trips = DefaultBaseComponents.getTripsRepository()
        val recent = RecentSearchStore.getStore(RuntimeEnvironment.getApplication())
        // The card's header and check-in button are checked only after this cache reports ATH, the
        // departure airport, as a check-in airport.
        waitFor("check-in airports") { DefaultBaseComponents.airportCheckInCache.isCheckInAvailable("ATH") }
        trips.setAndPersistBookings(listOf(booking))
        // (the store drops what it holds at its first load after install)
        runBlocking { recent.loadRecentSearch(); recent.saveRecentSearch(FlightSearchData(TripType.Oneway, "ATH", "LCA", departureDate = LocalDate.now().plusDays(9))) }
        try {
            val activity = start()
            waitFor("trip card") { activity.findViewById<View>(R.id.upcoming_trip).visibility == View.VISIBLE }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.no_upcoming_trip).visibility)
            assertTrue(activity.text(R.id.upcoming_trip_title).contains("Athens"))
            assertEquals("Rome", activity.text(R.id.upcoming_trip_title_to))
            assertEquals(activity.getString(StringIds.checkInHeader), activity.text(R.id.personal_message))
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.home_check_in_button).visibility)
            assertEquals(activity.getString(StringIds.greeting), activity.text(R.id.personal_name))

            // The extras links open the homepage, the trip's itinerary and its details
            val opened = listOf(R.id.home_extras_primary, R.id.home_extras_secondary, R.id.home_extras_card).map {
                activity.findViewById<View>(it).performClick()
                idle()
                shadowOf(activity).nextStartedActivity
            }
            assertEquals(listOf(WebViewActivity::class.java.name, WebViewActivity::class.java.name, TripDetailsActivity::class.java.name),
                opened.map { it.component!!.className })
            // Only the two web links carry a URI, and their last path segments name the pages.
            assertEquals(listOf("screen-opened", "itinerary"), opened.take(2).map { it.data!!.lastPathSegment })

            // The recent search row shows the stored search and opens it on the booking tab
            waitFor("recent search") { activity.text(R.id.recent_search_title).contains("ATH") }
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recent_search_group).visibility)
            // A click on the row switches to the booking tab, whose fragment arguments must carry
            // the stored search with destination LCA.
            activity.findViewById<View>(R.id.recent_search_title).performClick()
            idle()
            assertEquals("LCA", (activity.shown() as BookingFragment).requireArguments()
                .getParcelable<FlightSearchData>("extra_flight_search")!!.to)

            // Origin and destination picked through the airport chooser start the flight search.
            val home = start()
            val shadow = shadowOf(home)
            for ((widget, code) in listOf(R.id.flight_from to "ATH", R.id.flight_to to "LCA")) {
                home.findViewById<View>(R.id.airport_pair).findViewById<View>(widget).performClick()
                // Other activities may be started for a result before the chooser. Each poll takes
                // the next one and stops only at the chooser; the ones skipped are consumed and
                // dropped.
                var chooser: Intent? = null
                // (the location permission request is started for a result too)
                waitFor("airport chooser") {
                    chooser = shadow.nextStartedActivityForResult?.intent
                    chooser?.component?.className == ChooseAirportActivity::class.java.name
                }
                // The chooser's answer is delivered by hand as RESULT_OK, with an Airport whose
                // two arguments are both the code.
                shadow.receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra("EXTRA_RESULT", Airport(code, code)))
                idle()
            }
            // The from pick followed by the to pick yields a search of ATH to LCA.
            val search = (home.shown() as BookingFragment).requireArguments().getParcelable<FlightSearchData>("extra_flight_search")!!
            assertEquals("ATH" to "LCA", search.from to search.to)
        } finally {
            // The bookings, the recent-search preferences and the two booking airports in
            // AppDataStore are reset here even when an assertion fails.
            trips.clearBookings(true)
            RuntimeEnvironment.getApplication().getSharedPreferences("recent_searches", Context.MODE_PRIVATE).edit().clear().commit()
            app.core.AppDataStore.getInstance().put(app.core.AppDataStore.CacheKey.BKGFromAirport, null)
            app.core.AppDataStore.getInstance().put(app.core.AppDataStore.CacheKey.BKGToAirport, null)
            idle()
        }
    }

    /** The important message and the popup (shown once), then the dark site, as the status service reports. */
    @Test
    fun statusShowsMessagePopupOnceAndDarkSite() {
        // The seeded status is kept and put back in finally, since serve replaces it.
        val seed = backend.data()["status"]
        val statusPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("STATUS_PREFS", Context.MODE_PRIVATE)
        // serve writes the JSON as the backend's status and clears the status store, so the next
        // started activity does not reuse the status held from before.
        fun serve(json: String) {
            backend.data()["status"] = JsonParser.parseString(json)
            DefaultBaseComponents.statusStore.clear()
        }
        try {
            serve("""{"showImportantMessage": true, "importantMessageText": "Strike on Friday",
                "importantMessageURL": "https://www.example.com/strike", "showImportantPopUp": true,
                "importantPopUpId": "lounge-1", "importantPopUpTitle": "New lounge", "importantPopUpText": "Open now",
                "importantPopUpURL": "https://www.example.com/lounge", "showDarkSite": false}""")
            val first = start()
            waitFor("announcement") { first.text(R.id.important_announcement) == "Strike on Friday" }
            assertEquals(View.VISIBLE, first.findViewById<View>(R.id.important_announcement).visibility)
            val popup = first.supportFragmentManager.findFragmentByTag("status_popup") as PopupFragment
            assertEquals("New lounge", popup.requireArguments().getString("title"))
            // Showing the popup records its id among the opened popups.
            assertTrue("lounge-1" in DefaultBaseComponents.statusStore.openedPopups)
            popup.dismiss()
            first.findViewById<View>(R.id.important_announcement).performClick()
            assertEquals("https://www.example.com/strike", shadowOf(first).nextStartedActivity.data.toString())

            // Only the held status is cleared. The second start gets the same message but, with
            // lounge-1 already recorded, no popup.
            DefaultBaseComponents.statusStore.clear()
            val second = start()
            waitFor("announcement again") { second.text(R.id.important_announcement) == "Strike on Friday" }
            assertNull(second.supportFragmentManager.findFragmentByTag("status_popup"))

            serve("""{"showDarkSite": true, "darkSiteURL": "https://www.example.com/darksite"}""")
            val dark = start()
            waitFor("dark site") { dark.findViewById<View>(R.id.personalized_area).visibility == View.GONE }
            assertEquals(View.VISIBLE, dark.findViewById<View>(R.id.dark_site_container).visibility)
            assertTrue(dark.shown()!!.childFragmentManager.findFragmentById(R.id.dark_site_container) is WebFragment)
            // isShown is false when the view or any ancestor is hidden, so views inside the hidden
            // personalised area count as not shown.
            for (id in listOf(R.id.personal_name, R.id.personal_message, R.id.airport_pair, R.id.recent_search_title)) {
                assertFalse(dark.findViewById<View>(id).isShown)
            }
        } finally {
            backend.data()["status"] = seed
            DefaultBaseComponents.statusStore.clear()
            // The status preferences are cleared so that whatever this test caused to be stored
            // there does not reach later tests.
            statusPrefs.edit().clear().commit()
        }
    }

    /** The stored teasers in the carousel; a tap opens the teaser's page. */
    @Test
    fun teaserCarouselShowsTeasersAndOpensOne() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.home_teaser)
        // Waits for the adapter to hold the two seeded teasers. The as? cast keeps the check false
        // while no TeaserAdapter is set.
        waitFor("teasers") { (list.adapter as? TeaserAdapter)?.itemCount == 2 }
        assertEquals("Summer in Rome", (list.adapter as TeaserAdapter).items[0].title)
        assertEquals(View.VISIBLE, list.visibility)
        // A RecyclerView binds view holders only during layout, so a measure and layout of 1000 by
        // 400 pixels are forced before the first holder is fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 400)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://www.example.com/offers/rome", page.data.toString())
    }

    /** A required version above the app's shows the forced-update overlay; its button opens the store. */
    @Test
    fun killSwitchShowsUpdateOverlay() {
        // These are live JsonObjects from the backend data, so changing versions below changes the
        // config the backend serves.
        val config = backend.data()["killswitch"]!!.asJsonObject
        val versions = config.getAsJsonObject("success").getAsJsonObject("minimumRequiredVersion")
        // The repository keeps the config of its first fetch for the process: start afresh, as a new process would
        fun restartConfig() = KillSwitchRepository::class.java.getDeclaredField("response")
            .apply { isAccessible = true }.set(DefaultBaseComponents.fileStore, null)
        // Raising the google minimum to 29 puts it above the app's version, so the overlay must
        // appear; finally restores 28 and clears the held config again.
        versions.addProperty("google", 29)
        restartConfig()
        try {
            val activity = start()
            // The overlay is looked up among the shadow window manager's views, where it appears,
            // not in the activity's view tree.
            val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
            waitFor("kill-switch overlay") { windows.views.any { it is KillSwitchView } }
            val overlay = windows.views.first { it is KillSwitchView }
            assertEquals(View.VISIBLE, overlay.visibility)
            assertEquals("Update available", overlay.findViewById<TextView>(ColorResourceIds.killSwitchTitle).text.toString())
            overlay.findViewById<Button>(ColorResourceIds.updateButton).performClick()
            // The update button must open the google store URL from the same config.
            assertEquals(config.getAsJsonObject("success").getAsJsonObject("storeUrls").get("google").asString,
                shadowOf(activity).nextStartedActivity.data.toString())
        } finally {
            versions.addProperty("google", 28)
            restartConfig()
        }
    }
}
