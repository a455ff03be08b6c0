package booking

import testsupport.StartedAppTest

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiUrls.PostFlightSearchRequest
import app.res.ColorResourceIds
import app.res.ViewIds
import com.jalvalor.android.booking.AirportPairPicker
import com.jalvalor.android.booking.data.FlightSearchData
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.trips.data.TripType
import com.jalvalor.android.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import res.R
import unnamed.BookingFragment

/** Job 9: the flight search form on the book-a-flight tab of the started app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class FlightSearchFormTest : StartedAppTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the tab with a tap, then again with the search as the tab's bundle; waits for the airports. */
    private fun openForm(data: FlightSearchData): MainTabBarActivity {
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        activity.findViewById<LinearLayout>(R.id.bottom_navigation).getChildAt(1).performClick()
        idle()
        activity.selectNavigationItem(ViewIds.bookFlightTab, BookingFragment.createArguments(data))
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is BookingFragment)
        val picker = activity.findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
        val deadline = System.currentTimeMillis() + 20000
        while (picker.origin?.value != data.from && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        assertEquals(data.from, picker.origin?.value)
        return activity
    }

    @Test
    fun searchWithoutDestinationIsRefusedByTheForm() {
        val activity = openForm(FlightSearchData(TripType.Oneway, "ATH", null,
            departureDate = LocalDate.now().plusDays(7)))
        shadowOf(activity).clearNextStartedActivities()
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
        shadowOf(activity).clearNextStartedActivities()
        activity.findViewById<View>(ColorResourceIds.booking_search_button).performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertEquals(PostFlightSearchRequest(search).uri, started.data)
        assertTrue(started.getStringExtra("post_body")!!.contains("LCA"))
    }
}
