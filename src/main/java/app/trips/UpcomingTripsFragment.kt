/*
 * Shows upcoming trips in a RecyclerView fed by TripsListViewModel, with a loading dialog driven
 * by its loading flag and screen changes driven by its navigation events. Each new mappings list
 * rebuilds the adapter, and an empty list pops the back stack instead of showing an empty screen.
 * The toolbar menu opens a dialog activity that hosts the nested AddTripFragment, which hands its
 * view to AddTripViewDelegate.
 */
package app.trips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.api.AegeanUrls
import app.base.BaseFragment
import app.core.getBaseActivity
import loading.LoadingDialog
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.core.ui.DialogViewActivity
import com.jalvalor.android.core.ui.Navigator
import com.jalvalor.android.trips.AddTripViewDelegate

class UpcomingTripsFragment : BaseFragment() {

    override fun getTitleRes(): Int? = R.string.upcoming_trips
    override fun getMenuRes(): Int? = R.menu.trips_menu
    override fun getLayoutResId(): Int = R.layout.fragment_bookings
    override fun getBackgroundColorRes(): Int = android.R.color.transparent
    override fun getToolbarTintRes(): Int? = R.color.white
    override fun getSubtitleRes(): Int? = null
    override fun getHomeIconRes(): Int = R.drawable.ic_home
    override fun getStatusBarColorRes(): Int? = R.color.white
    override fun hasToolbar(): Boolean = true
    override fun hasBackButton(): Boolean = false
    override fun getScreenName(): String = "Home - MyTrips - Upcoming"

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it survives configuration
     * changes; being lazy, it is created on first use in onViewCreated.
     */
    private val viewModel: TripsListViewModel by lazy {
        ViewModelProvider(this)[TripsListViewModel::class.java]
    }

    /**
     * Replaced on every mappings emission; updateEmptyState reads it, so it must be assigned
     * before that call.
     */
    private lateinit var adapter: BookingListAdapter

    override fun getHeaderBackgroundRes() = R.drawable.header_background

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBackground(null, getHeaderBackgroundRes())
        setBackground(AegeanUrls.DestinationImageUrl(context, "MyTripsDefault").build())

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        // Any menu item opens the add-trip dialog.
        view.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            showAddTripDialog()
        }
        // Tied to viewLifecycleOwner so the observer is dropped with the view; when there is no
        // base activity, the dialog is neither shown nor hidden.
        viewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            getBaseActivity()?.let {
                if (isLoading) {
                    LoadingDialog.show(it)
                } else {
                    LoadingDialog.hide(it)
                }
            }
        }
        // A fresh adapter is built for each list rather than updating the old one, so the click
        // listener is wired again each time.
        viewModel.mappings.observe(viewLifecycleOwner) { mappings ->
            adapter = BookingListAdapter(requireContext(), mappings, viewModel.mbpSession)
            adapter.bookingClickListener = this::onBookingClicked
            requireView().findViewById<RecyclerView>(R.id.recyclerView).let { recyclerView ->
                recyclerView.adapter = adapter
                updateEmptyState()
            }
        }
        viewModel.navigationEvents.observe(viewLifecycleOwner) { navigationEvent ->
            navigate(navigationEvent.navigationOption, navigationEvent.arguments)
        }
    }

    /**
     * [Booking] list item has been clicked
     */
    private fun onBookingClicked(booking: Booking) {
        viewModel.onBookingClickedVm(booking)
    }

    /**
     * Add trip action is clicked
     */
    private fun showAddTripDialog(): Boolean {
        Navigator.startActivity2(
                DialogViewActivity::class.java,
                DialogViewActivity.createArguments(AddTripFragment::class.java, R.string.add_trip_title, null))
        // Returning true marks the menu click as handled.
        return true
    }

    /**
     * Shows the list, or leaves the screen when there are no bookings.
     */
    private fun updateEmptyState() {
        // With zero items the fragment leaves by popping the back stack; visibility is only ever
        // set to VISIBLE here.
        if (adapter.itemCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        } else {
            (activity as FragmentActivity).supportFragmentManager.popBackStack()
        }
    }

    /**
     * Shown inside DialogViewActivity; it finishes its host activity once a trip is added.
     */
    class AddTripFragment : Fragment(), AddTripViewDelegate.AddTripViewInterface {
        /**
         * Created on first access in onViewCreated, after the layout is inflated, with this
         * fragment as its callback interface.
         */
        private val addTripDelegate: AddTripViewDelegate by lazy { AddTripViewDelegate(this) }

        override fun onTripAdded() {
            getBaseActivity()?.finish()
        }

        override fun onBookingConfirmed() {
            // Nothing to do here.
        }

        override fun onLoginRequested() {
            // Only hides the keyboard; nothing here starts a login.
            getBaseActivity()?.hideKeyboard()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.dialog_addtrip, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            addTripDelegate.bindViewModel(view, savedInstanceState)
        }
    }

}
