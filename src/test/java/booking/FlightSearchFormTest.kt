/*
 * Tests the book-a-flight form of the running app. openForm opens the tab, passes in a
 * FlightSearchData and waits until the airports show. pick replays a result-returning screen: it
 * builds the screen the form asked for, lets the test work it, and delivers its result back. rows
 * lays out a RecyclerView so its rows exist, and the tests then check the form's fields, errors,
 * started pages and stored recent currencies. The partner test edits the backend's partnerLinks
 * data and puts the entry back in finally.
 */
package booking

import testsupport.StartedAppTest

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.airports.PaxSelection
import app.api.ApiUrls.FlightPickerRequest
import app.api.ApiUrls.PostFlightSearchRequest
import app.core.toLocalDate
import app.currency.RecentCurrencyStore
import app.res.ColorResourceIds
import app.res.StringIds
import app.res.ViewIds
import com.google.gson.JsonObject
import com.jalvalor.android.booking.AirportPairPicker
import com.jalvalor.android.booking.ChooseAirportActivity
import com.jalvalor.android.booking.DatePickerActivity
import com.jalvalor.android.booking.PaxSelectionActivity
import com.jalvalor.android.booking.data.FlightSearchData
import com.jalvalor.android.booking.mcp.ChooseCurrencyActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.data.Airport
import com.jalvalor.android.trips.data.TripType
import com.jalvalor.android.view.AirportButton
import com.jalvalor.android.view.CustomTextInputLayout2
import com.jalvalor.android.view.NumberPicker
import com.jalvalor.android.webview.WebViewActivity
import com.squareup.timessquare.CalendarCellView
import com.squareup.timessquare.CalendarPickerView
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
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import res.R
import unnamed.BookingFragment
import java.time.Duration
import java.util.Date

/**
 * The flight search form on the book-a-flight tab of the started app, the picking screens it opens from
 * its fields, and the partner link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class FlightSearchFormTest : StartedAppTest() {
    /**
     * Runs only the main-looper work that is due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The book-a-flight tab, tapped, then given the search the way NavOpt.BookFlight hands one on. */
    private fun openForm(data: FlightSearchData): MainTabBarActivity {
        // The second bottom-navigation child is tapped first, then selectNavigationItem hands in
        // the search arguments.
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        activity.findViewById<LinearLayout>(R.id.bottom_navigation).getChildAt(1).performClick()
        idle()
        activity.selectNavigationItem(ViewIds.bookFlightTab, BookingFragment.createArguments(data))
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is BookingFragment)
        val pair = activity.findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
        // The form fills its airports asynchronously, so the test waits for both to equal the
        // search's from and to. A null destination matches a null to.
        waitFor("airports of the search") { pair.origin?.value == data.from && pair.destination?.value == data.to }
        // Drops the intents started while opening, so each test sees only the intents its own
        // actions start.
        shadowOf(activity).clearNextStartedActivities()
        return activity
    }

    /** Starts the screen [from] asked for (recreated once, as on a turn, when [turned]), lets [use] work it, and hands its result back to [from]. */
    private fun <T : Activity> pick(from: Activity, type: Class<T>, turned: Boolean = false, use: (T) -> Unit): Intent? {
        // Waits until from has started an activity for a result, then checks that the activity is
        // of the given type.
        waitFor("${type.simpleName} asked for") { shadowOf(from).peekNextStartedActivityForResult() != null }
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, request.intent.component?.className)
        // With turned, the picker is recreated once after setup, and use then works the new
        // instance.
        val picker = Robolectric.buildActivity(type, request.intent).setup().let { if (turned) it.recreate() else it }.get()
        idle()
        use(picker)
        idle()
        // The picker must have finished by itself before its result is passed on.
        assertTrue(picker.isFinishing)
        // Robolectric matches the result to the pending request by its intent, so the request's
        // own intent is passed back.
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        return shadowOf(picker).resultIntent
    }

    /** The laid-out rows of a list. */
    private fun rows(list: RecyclerView): List<View> {
        // Robolectric gives no real window size, so the list is measured and laid out at 1080 by
        // 4000 px. Only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Picks GBP among all currencies of the picker that the form's currency selector opened. */
    private fun pickGbp(form: MainTabBarActivity, turned: Boolean = false) =
        pick(form, ChooseCurrencyActivity::class.java, turned) { picker ->
            val list = picker.findViewById<RecyclerView>(ColorResourceIds.all_currencies_list)
            // Waits until the list holds its four currencies. single() then needs exactly one row
            // whose name starts with GBP, and back press finishes the picker.
            waitFor("currencies") { list.adapter?.itemCount == 4 }
            rows(list).map { it.findViewById<TextView>(app.res.R.id.currency_item_name) }
                .single { it.text.startsWith("GBP") }.performClick()
            picker.onBackPressed()
        }

    /**
     * Collects every view of the given type under root, root included, depth first.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it), type) }
        else emptyList()

    @Test
    fun searchWithoutDestinationIsRefusedByTheForm() {
        // No destination and a date a week ahead. Search must show the required-field error under
        // the destination and start nothing.
        val activity = openForm(FlightSearchData(TripType.Oneway, "ATH", null,
            departureDate = LocalDate.now().plusDays(7)))
        activity.findViewById<View>(ColorResourceIds.booking_search_button).performClick()
        idle()
        val error = activity.findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
            .findViewById<TextView>(R.id.flight_to_error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(activity.getString(app.res.StringIds.field_required), error.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun searchWithBothAirportsOpensTheBookingPage() {
        val search = FlightSearchData(TripType.Oneway, "ATH", "LCA", departureDate = LocalDate.now().plusDays(7))
        val activity = openForm(search)
        assertEquals("LCA", activity.findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).destination?.value)
        activity.findViewById<View>(ColorResourceIds.booking_search_button).performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        // The booking page gets the URI of the search's PostFlightSearchRequest and a post_body
        // that carries the destination.
        assertEquals(PostFlightSearchRequest(search).uri, started.data)
        assertTrue(started.getStringExtra("post_body")!!.contains("LCA"))
    }

    @Test
    fun destinationSearchedAndPickedFillsTheForm() {
        val form = openForm(FlightSearchData(TripType.Oneway, "ATH", null))
        val pair = form.findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
        pair.findViewById<View>(R.id.flight_to).performClick()
        pick(form, ChooseAirportActivity::class.java) { picker ->
            val list = picker.findViewById<RecyclerView>(ColorResourceIds.airportList)
            waitFor("airport list") { list.adapter != null }
            // The typed text must narrow the airport list to a single row, which is then picked as
            // LCA.
            picker.findViewById<CustomTextInputLayout2>(ColorResourceIds.searchInput).editText!!.setText("larn")
            waitFor("filtered list") { list.adapter!!.itemCount == 1 }
            rows(list)[0].performClick()
        }
        assertEquals("LCA", pair.destination?.value)
        assertEquals("LCA", pair.findViewById<View>(R.id.flight_to).findViewById<TextView>(ViewIds.airport_code).text.toString())
    }

    @Test
    fun dateRangePickedOnTheCalendarFillsDepartureAndReturn() {
        val form = openForm(FlightSearchData(TripType.Return, "ATH", "LCA"))
        form.findViewById<View>(ColorResourceIds.booking_departure).performClick()
        // The first and third selectable days of the current month are tapped as a range, and
        // their day numbers are kept. The result's departure and return days must match them.
        var tapped = listOf<String>()
        val result = pick(form, DatePickerActivity::class.java) { picker ->
            val cells = all(picker.findViewById(ColorResourceIds.calendar_view), CalendarCellView::class.java)
                .filter { it.isSelectable && it.isCurrentMonth }
            tapped = listOf(cells[0], cells[2]).map { it.dayOfMonthTextView.text.toString() }
            cells[0].performClick()
            cells[2].performClick()
            picker.findViewById<Button>(ColorResourceIds.confirm_button).performClick()
        }!!
        val departure = toLocalDate(result.getSerializableExtra("extra_selected_departure_date") as Date)
        val back = toLocalDate(result.getSerializableExtra("extra_selected_return_date") as Date)
        assertEquals(tapped, listOf(departure.dayOfMonth.toString(), back.dayOfMonth.toString()))
        // The form shows both dates in the medium localized date style.
        val medium = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        assertEquals(medium.format(departure), form.findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure).text.toString())
        assertEquals(medium.format(back), form.findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return).text.toString())
    }

    @Test
    fun datePickedOnTheTurnedCalendarIsReturned() {
        val form = openForm(FlightSearchData(TripType.Oneway, "ATH", "LCA"))
        form.findViewById<View>(ColorResourceIds.booking_departure).performClick()
        val result = pick(form, DatePickerActivity::class.java, turned = true) { picker ->
            all(picker.findViewById(ColorResourceIds.calendar_view), CalendarCellView::class.java)
                .first { it.isSelectable && it.isCurrentMonth }.performClick()
            picker.findViewById<Button>(ColorResourceIds.confirm_button).performClick()
        }!!
        // Even after the recreation, the picked date comes back as a Date extra.
        assertTrue(result.getSerializableExtra("extra_selected_departure_date") is Date)
    }

    @Test
    fun childrenWithoutAdultNeedBirthdatesPickedInTheCalendarBeforeTheCountsReturn() {
        // Clicks on the adults and children pickers, after which the result must hold 0 adults and
        // 2 children of 2 to 11. Without an adult, Done keeps asking for birthdates.
        val flight = LocalDate.now().plusWeeks(5)
        val form = openForm(FlightSearchData(TripType.Oneway, "ATH", "LCA", departureDate = flight))
        form.findViewById<View>(ColorResourceIds.booking_passengers).performClick()
        val result = pick(form, PaxSelectionActivity::class.java) { pax ->
            pax.findViewById<NumberPicker>(R.id.npSelAdults).findCachedView(res.ViewIds.h4)!!.performClick()
            repeat(2) { pax.findViewById<NumberPicker>(R.id.number_picker_children_2_11).findCachedView(res.ViewIds.G5)!!.performClick() }
            // Each of the two children takes one round: Done is refused, the row shows the
            // birthdate error, and a date is picked for that row.
            for (row in 0..1) {
                // A child left without a birthdate is refused.
                pax.findViewById<Button>(R.id.btnDone).performClick()
                assertFalse(pax.isFinishing)
                val birthdate = rows(pax.findViewById(R.id.rcvbirthdates))[row].findViewById<CustomTextInputLayout2>(R.id.birthdayCTIL)
                assertEquals(pax.getString(app.res.R.string.umnr_birthdate_error), birthdate.error.toString())
                birthdate.performClick()
                // A day of the month eight years before the flight, tapped in the calendar.
                pick(pax, DatePickerActivity::class.java) { dates ->
                    val calendar = dates.findViewById<CalendarPickerView>(ColorResourceIds.calendar_view)
                    // Example: a flight on 2031-06-18 gives 2023-06-01. scrollToDate returns false
                    // when the date lies outside the calendar, and the assertion then fails.
                    val born = flight.minusYears(8).withDayOfMonth(1)
                    assertTrue(calendar.scrollToDate(Date(born.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())))
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    // After the scroll, the calendar's first child shows the scrolled-to month,
                    // and its first selectable day in that month is tapped.
                    all(calendar.getChildAt(0), CalendarCellView::class.java).first { it.isSelectable && it.isCurrentMonth }.performClick()
                    dates.findViewById<Button>(ColorResourceIds.confirm_button).performClick()
                }
            }
            pax.findViewById<Button>(R.id.btnDone).performClick()
        }!!
        val selection: PaxSelection = PaxSelectionActivity.getPaxSelection(result)!!
        // The third number is the count of stored birthdates, one for each child.
        assertEquals(listOf(0, 2, 2), listOf(selection.adults, selection.children2to11, selection.umnrBirthdateMillis.size))
        val children = form.resources.getQuantityString(app.res.R.plurals.android_booking_nav_view_passengers_children_label, 2, 2)
        // The passengers field shows the plural label with each plain space replaced by a no-break
        // space.
        assertEquals(children.replace(' ', '\u00a0'),
            form.findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_passengers).text.toString())
    }

    @Test
    fun currencyPickedIsShownAndOfferedAgainAsRecent() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mcp_prefs", 0)
        // The recent-currency preferences are cleared before and after, so the recent list starts
        // empty and nothing stays behind for later tests.
        prefs.edit().clear().commit()
        try {
            val form = openForm(FlightSearchData(TripType.Oneway, "ATH", "LCA"))
            val selector = form.findViewById<View>(ColorResourceIds.currency_selector)
            selector.performClick()
            pickGbp(form)
            assertEquals("GBP", selector.findViewById<TextView>(ColorResourceIds.currency_value).text.toString())
            // The GBP that was picked is stored as the only recently used currency.
            assertEquals(listOf("GBP"), RecentCurrencyStore(form).getRecentlyUsedList())

            selector.performClick()
            pick(form, ChooseCurrencyActivity::class.java) { picker ->
                val recent = picker.findViewById<RecyclerView>(ColorResourceIds.recently_used_currencies_list)
                waitFor("recent currencies") { recent.adapter != null }
                assertEquals(View.VISIBLE, picker.findViewById<Group>(ColorResourceIds.recently_used_currencies_group).visibility)
                assertEquals(listOf("GBP"), rows(recent).map {
                    // Row names hold more than the code, so only the text before the first space
                    // is compared.
                    it.findViewById<TextView>(app.res.R.id.currency_item_name).text.toString().substringBefore(" ") })
                picker.onBackPressed()
            }
        } finally {
            prefs.edit().clear().commit()
        }
    }

    /** The clear icon of an airport button empties it and reports the deletion once. */
    @Test
    fun airportButtonClearIconReportsTheDeletionOnce() {
        val airport = AirportButton(RuntimeEnvironment.getApplication(), null)
        var deleted = 0
        // Counts each deletion report, so a second report would make the count 2.
        airport.setOnAirportDeletedListener { deleted++ }
        airport.setAirport(Airport("ATH", "Athens"))
        airport.findViewById<View>(R.id.airport_clear_button).performClick()
        assertNull(airport.airport)
        assertEquals(1, deleted)
    }

    @Test
    fun currencyPickedOnTheTurnedPickerIsShown() {
        val form = openForm(FlightSearchData(TripType.Oneway, "ATH", "LCA"))
        val selector = form.findViewById<View>(ColorResourceIds.currency_selector)
        selector.performClick()
        pickGbp(form, turned = true)
        assertEquals("GBP", selector.findViewById<TextView>(ColorResourceIds.currency_value).text.toString())
    }

    @Test
    fun partnerAirportSearchOpensThePartnerLinkOrElseTheBookingPicker() {
        // JFK makes the search button offer the partner. Its page comes from the link that the
        // backend's partnerLinks holds for ATH-JFK.
        val search = FlightSearchData(TripType.Oneway, "ATH", "JFK", departureDate = LocalDate.now().plusDays(7))
        val form = openForm(search)
        val button = form.findViewById<Button>(ColorResourceIds.booking_search_button)
        assertEquals(form.getString(StringIds.continue_to_partner), button.text.toString())
        button.performClick()
        waitFor("partner page") { shadowOf(form).peekNextStartedActivity() != null }
        var started = shadowOf(form).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertEquals("https://partner.example/flights/ATH-JFK", started.data.toString())

        // A route the partner service has no link for falls back to the booking site's flight picker.
        val links = backend.data()["partnerLinks"] as JsonObject
        // Without that link the same click must open the booking site's flight picker. The link
        // goes back in finally, because the backend data outlives this test.
        val link = links.remove("ATH-JFK")
        try {
            button.performClick()
            waitFor("booking picker") { shadowOf(form).peekNextStartedActivity() != null }
            started = shadowOf(form).nextStartedActivity
            assertEquals(FlightPickerRequest(search).uri, started.data)
        } finally {
            links.add("ATH-JFK", link)
        }
    }
}
