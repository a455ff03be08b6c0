/*
 * Shows the My Trips tab with an add-trip form bound through AddTripViewDelegate and a login
 * button that opens the login activity. Whenever the repository's bookings include one that is
 * still upcoming, the fragment pops the back stack and shows UpcomingTripsFragment instead. That
 * check runs on every resume. It also runs after any activity result, once the bookings refresh
 * succeeds and the fragment is resumed. The remaining overrides supply toolbar, colour and
 * background resources, some of which depend on R.bool.aegean.
 */
package app.trips

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.core.ui.BaseActivity as BaseNavigationActivity
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.trips.AddTripViewDelegate
import app.core.Callback
import app.core.DefaultBaseComponents
import app.core.getBaseActivity
import app.base.BaseFragment
import app.res.R
import org.threeten.bp.ZonedDateTime

class MyTripsTabFragment : BaseFragment(), AddTripViewDelegate.AddTripViewInterface {

    companion object {
        fun newInstance() = MyTripsTabFragment()
    }

    override fun getScreenName() = "Home - MyTrips - No trips"

    override fun getLayoutResId() = R.layout.fragment_my_trips_tab

    private val addTripDelegate by lazy { AddTripViewDelegate(this) }
    private val tripsRepository by lazy { DefaultBaseComponents.getTripsRepository() }
    /**
     * Only the current value is read, in redirectIfNoUpcomingTrips; the list is not observed.
     */
    private val bookingsLiveData: MutableLiveData<List<Booking>> by lazy { tripsRepository.liveBookings }

    fun startLogin() {
        startActivityForResult(Intent(requireContext(), MyAegeanLoginActivity::class.java), 236)
    }

    override fun onTripAdded() {
        // Do nothing
    }

    /**
     * Guarded by isAdded because the activity is needed. Exceptions from the casts or the fragment
     * transaction are caught and dropped.
     */
    override fun onBookingConfirmed() {
        if (isAdded) {
            try {
                (activity as FragmentActivity).supportFragmentManager.popBackStack()
                (activity as BaseNavigationActivity).replaceFragment(UpcomingTripsFragment())
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    override fun onLoginRequested() {
        getBaseActivity()?.hideKeyboard()
    }

    override val iconRes
        get() = if (resources.getBoolean(R.bool.aegean)) R.drawable.ic_trips_background else R.color.colorPrimary

    override val topPaddingRes = R.dimen.myTrips_topPadding

    override val secondaryTitleRes: Int? = null

    override val backgroundRes = R.drawable.bg_home

    override val primaryColorRes = R.color.colorPrimary

    override val toolbarTitleColor: Int?
        get() = if (resources.getBoolean(R.bool.aegean)) R.color.colorPrimary else R.color.headerToolbarTextColor

    override fun getTitleRes(): Int? = R.string.planYourTrip_myTrips

    override val accentColor: Int? = R.color.colorPrimary

    override val accentColorFilter: Int?
        get() = if (resources.getBoolean(R.bool.aegean)) R.color.colorPrimary else null

    override val shouldShowNavigationIcon = false

    override val isHomeEnabled = false

    /**
     * The request and result codes are ignored, so any returning activity triggers a bookings
     * refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        tripsRepository.refreshBookings(getBaseActivity()?.dialogHelper, object : Callback {
            override fun onCancel() {
            }

            override fun onFail() {
            }

            override fun onSuccess() {
                // launchWhenResumed waits until the fragment is resumed, so the fragment swap
                // never runs while it is paused.
                lifecycleScope.launchWhenResumed {
                    redirectIfNoUpcomingTrips()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Uses whatever bookings the repository already holds; newer data only arrives through the
        // refresh in onActivityResult.
        redirectIfNoUpcomingTrips()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addTripDelegate.bindViewModel(view, savedInstanceState)
        view.findViewById<Button>(R.id.emptyMessage_button).setOnClickListener {
            startLogin()
        }
        if (!DefaultBaseComponents.getAccountRepository().isLoggedIn()) {
            // The login button label is appended to the message only for a logged-out user.
            view.findViewById<TextView>(R.id.emptyMessage_loginMessage).append(" ${getString(R.string.myAegean_button)}")
        }
    }

    private fun redirectIfNoUpcomingTrips() {
        val hasUpcomingTrips = bookingsLiveData.value.orEmpty().any {
            // A booking counts if any itinerary arrives or departs after now. For example, a trip
            // that departed yesterday but arrives tomorrow is still upcoming.
            it.isUpcoming(ZonedDateTime.now())
        }

        if (hasUpcomingTrips) {
            onBookingConfirmed()
        }
    }
}
