/*
 * Logs in by writing a token straight into AccountRepository's private secure store, then opens
 * the my-trips tab. It submits the add-trip form three times: with an unknown booking code, with a
 * known code padded and in lowercase, and with another code from the upcoming-trips toolbar's
 * dialog activity. It checks the error dialog's text and that the failure stores nothing. It also
 * checks that a bookings_update broadcast comes once the booking is stored, and that both bookings
 * end up listed in order. The token and the bookings live in process-wide singletons, so the
 * finally block removes both.
 */
package trips

import testsupport.StartedAppTest

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import account.AccountRepository
import app.core.DefaultBaseComponents
import app.core.SecureStorage
import app.core.registerContextReceiver
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.trips.MyTripsTabFragment
import app.trips.UpcomingTripsFragment
import com.jalvalor.android.core.ui.DialogViewActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.view.CustomTextInputLayout2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import res.R

/** Add a trip by booking code and last name from the my-trips tab, then another from the trips list, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class AddTripTest : StartedAppTest() {
    @Test
    fun wrongCodeIsReportedAndStoredBookingIsAdded() {
        // The lookup is sent only for a logged-in user: store a token the way the account keeps it, one the backend
        // issued to a stored user (an unknown token is answered 401, which logs the user out).
        backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p").addProperty("token", "test-token")
        val account = AccountRepository.instance
        // secureStore is private, so it is read by reflection; the token is written in encrypted
        // form through that same SecureStorage, and isLoggedIn, asserted next, must then see a
        // login.
        val store = AccountRepository::class.java.getDeclaredField("secureStore")
            .apply { isAccessible = true }.get(account) as SecureStorage
        store.write("2fa_login_token", store.encrypt("test-token"))
        assertTrue(account.isLoggedIn())

        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Child 3 of the bottom navigation is the my-trips tab; the cast two lines on fails if
        // another fragment is shown.
        activity.findViewById<LinearLayout>(R.id.bottom_navigation).getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tab = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as MyTripsTabFragment
        val view = tab.requireView()
        // Fills in first name, last name and booking code and clicks done; form defaults to the
        // tab's view, and the dialog's decor view is passed for the second trip.
        fun submit(code: String, form: View = view) {
            form.findViewById<CustomTextInputLayout2>(R.id.my_trips_firstname).editText!!.setText("Maria")
            form.findViewById<CustomTextInputLayout2>(R.id.addTripLastNameEditView).editText!!.setText("Papadopoulos")
            form.findViewById<CustomTextInputLayout2>(R.id.addTripBookingRefEditView).editText!!.setText(code)
            form.findViewById<Button>(R.id.addTripDoneButton).performClick()
        }
        val repository = DefaultBaseComponents.getTripsRepository()

        // An unknown code must produce an AlertDialog; waitFor polls because the lookup runs in
        // the background.
        submit("ZZZ999")
        waitFor("error dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.addTrip_addBookingError), shadowOf(dialog).message.toString())
        // A failed lookup must leave no booking in the repository.
        assertTrue(repository.getBookingsList().isEmpty())
        dialog.dismiss()

        // Set by the receiver, which runs on the main looper that waitFor idles, so the same
        // thread that waits reads the new value.
        var broadcastWithBooking = false
        RuntimeEnvironment.getApplication().registerContextReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A broadcast counts only once the booking is stored, so a bookings_update that
                // arrives earlier does not end the wait.
                if (repository.getBookingsList().any { it.pnr == "JV4K7Q" }) broadcastWithBooking = true
            }
        }, IntentFilter("bookings_update"))
        try {
            // The code is given with surrounding spaces and in lowercase; the next assertion
            // expects the stored pnr trimmed and in capitals.
            submit(" jv4k7q ")
            waitFor("bookings_update with the booking") { broadcastWithBooking }
            assertEquals(listOf("JV4K7Q"), repository.getBookingsList().map { it.pnr })
            // The arrival code of the first segment of the first itinerary comes from the booking
            // data the backend holds for this code.
            assertEquals("FCO", repository.getBookingsList()[0].itineraries[0].segments[0].arrivalAirportCode)

            // The trips list that took the form's place adds a second trip from its toolbar menu: both are listed.
            shadowOf(Looper.getMainLooper()).idle()
            val list = activity.supportFragmentManager.fragments.filterIsInstance<UpcomingTripsFragment>().single().requireView()
            val menu = list.findViewById<Toolbar>(R.id.toolbar).menu
            // Runs the toolbar's first menu item as if it were tapped; it must start
            // DialogViewActivity, and its intent is built into a real activity next so the form
            // inside can be filled.
            menu.performIdentifierAction(menu.getItem(0).itemId, 0)
            val dialog = Robolectric.buildActivity(DialogViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            submit("RT5WZK", dialog.window.decorView)
            // The list shows the second trip only after the booking is stored, so the wait is on
            // the adapter's count; the repository is then expected to hold the two codes in the
            // order they were added.
            waitFor("both trips listed") { list.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 2 }
            assertEquals(listOf("JV4K7Q", "RT5WZK"), repository.getBookingsList().map { it.pnr })
        } finally {
            // The repository and account outlive this test in the JVM: leave them empty and logged out.
            store.remove("2fa_login_token")
            repository.clearBookings(true)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
