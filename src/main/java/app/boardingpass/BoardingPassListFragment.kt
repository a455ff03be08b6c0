package app.boardingpass

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.badge.PositionLongClickListener
import app.boardingpass.FlightListAdapter.FlightItem
import app.core.DefaultBaseComponents
import app.core.registerContextReceiver
import com.jalvalor.android.mbp.data.MBPDao

/**
 * Lists past and upcoming flights. Selection events reach the host activity only when it
 * implements FlightSelectionListener.
 */
class BoardingPassListFragment : Fragment() {
    interface FlightSelectionListener {
        fun onFlightSelected(flight: MBPDao.Flight?, isUserInitiated: Boolean)
        fun onFlightCountChanged(hasMultipleFlights: Boolean)
        fun onAddClicked()
    }
    companion object {
        fun newInstance(): BoardingPassListFragment = BoardingPassListFragment()
    }

   /**
    * Set only while the multi-selection action mode is active: assigned in onCreateActionMode and
    * cleared in onDestroyActionMode. setSelectionMode ignores calls while it is non-null.
    */
   var actionMode: ActionMode? = null
    private lateinit var mbpList: RecyclerView
    private lateinit var viewModel: FlightListViewModel
    private val mbpHelper: MBPHelper by lazy { DefaultBaseComponents.getMbpHelper() }
    private val flightAdapter: FlightListAdapter by lazy { FlightListAdapter() }
    /**
     * Null when the selected row is a section header or the no-flights placeholder rather than a
     * flight.
     */
    val selectedFlight: MBPDao.Flight?
        get() = getFlightAt(flightAdapter.selectedPosition)

    // Returns the flight shown at the given position, or null if that item is not a flight (type 1)
    private fun getFlightAt(position: Int): MBPDao.Flight? {
        if (0 < flightAdapter.itemCount && position < flightAdapter.itemCount) {
            val item = flightAdapter.getItem(position)
            if (1 == item.type) {
                return item.value as MBPDao.Flight
            }
        }
        return null
    }

    /**
     * Null when the host activity does not implement the interface, in which case callers skip the
     * notification.
     */
    private fun getListener(): FlightSelectionListener? {
        return activity as? FlightSelectionListener
    }

    private fun setupList() {
        flightAdapter.setOnItemLongClickListener(FlightItemLongClickListener(this))
        flightAdapter.setOnItemClickListener { view, position -> handleItemClick(view, position) }
        mbpList.adapter = flightAdapter
    }

    private fun handleItemClick(view: View, position: Int) {
        val adapterSelectionMode = flightAdapter.selectionMode

        when {
            view.id == R.id.addButton -> {
                getListener()?.onAddClicked()
            }

            // View mode (selection mode 2 is multi-selection)
            adapterSelectionMode < 2 -> {
                if(getListener() != null) {
                    // In mode 0 every click notifies the listener, even for the same row. In mode
                    // 1, clicking the row that is already selected does nothing.
                    if (position != flightAdapter.selectedPosition || 0 == adapterSelectionMode) {
                        // User-initiated, so selectFlight does not scroll the list under the
                        // user's finger.
                        selectFlight(position, true) // Notify the listener
                        flightAdapter.selectedPosition = position // Update UI/BG status
                    }
                }
            }

            // Selection mode
            else -> {
                // Clicks in mode 2 without an active action mode are ignored. The title shows how
                // many items are currently selected.
                if(actionMode != null) {
                    flightAdapter.toggleSelection(position)
                    actionMode!!.title = flightAdapter.selectedCount.toString()
                }
            }
        }
    }

    /**
     * Compare incoming flight details with each of the flights in the list.
     * Change [FlightListAdapter]'s selectedPosition accordingly.
     *
     *
     * First check the notification details and then check for previously downloaded boarding pass
     *
     * @param flights the list of flights
     */
    private fun highlightRequestedFlight(flights: List<FlightItem>) {
        // The "flight_details" intent key is used from notifications
        val hasFlightDetails = activity?.intent?.hasExtra("flight_details") == true
        // With no notification extras and no downloaded passes there is nothing to match, so the
        // view model's selectedIndex stays in effect.
        if (!hasFlightDetails && mbpHelper.getDownloadedDids().isEmpty()) {
            return
        }
        // Extract flight details from the intent 0 = code, 1 = number, 2 = departure day of year, 3 = departure year
        val flightDetails: Array<String>? = activity!!.intent.getStringArrayExtra("flight_details")
        for (f in flights) {
            if (1 == f.type) {
                val flight = f.value as MBPDao.Flight
                // Check for notification matching flight
                if (flightDetails != null && flightDetails[0] == flight.carrierCode
                    && flightDetails[1] == flight.flightNumber
                ) {
                    val dayOfYear = flightDetails[2].toInt()
                    if (dayOfYear == flight.departureDayOfYear) {
                        val flightYear = flightDetails[3].toInt()
                        if (flightYear == flight.departureYear) {
                            // The code, number day and year match
                            flightAdapter.selectedPosition = flights.indexOf(f)
                            break
                        }
                    }
                }

                // Check for a downloaded boarding pass matching flight
                // If called from notification checking the downloaded passes is not necessary if the above fails
                if (flightDetails == null && mbpHelper.matchesStoredDid(flight)) {
                    flightAdapter.selectedPosition = flights.indexOf(f)
                    break
                }
            }
        }

        // Remove intent extras so that this info is not reused in case of orientation change
        activity!!.intent.removeExtra("flight_details")
    }

    /**
     * Select a Selected Bp.
     *
     * @param position         the position
     * @param isUserInitiated the is user initiated
     */
    private fun selectFlight(position: Int, isUserInitiated: Boolean) {
        val selectedFlight = getFlightAt(position)
        // Offset is 60dp converted to pixels, for example 120px at density 2.0.
        if (selectedFlight != null && !isUserInitiated) {
            // If the selection does not come from user action, scroll the selected item into view
            val offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics).toInt()
            (mbpList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, offset)
        }

        // Notify listeners about change
        getListener()?.onFlightSelected(selectedFlight, isUserInitiated)
    }

    // Show the provided flights in a single list layout
    private fun showFlights(flights: List<FlightItem>) {
        // The stored index is applied first so that a notification or downloaded-pass match can
        // override it.
        flightAdapter.submitList(flights)
        flightAdapter.selectedPosition = viewModel.selectedIndex

        // If we are coming from a notification highlight the given flight
        highlightRequestedFlight(flights)

        // The count includes header and placeholder rows, so a header plus one flight already
        // reports true.
        getListener()?.let {
            // If we have more than one flight available, allow scrolling through flights
            val itemCount: Int = flightAdapter.itemCount
            it.onFlightCountChanged(itemCount > 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(FlightListViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.boarding_pass_list, container, false)
        // Setup mbpList container
        mbpList = root.findViewById(android.R.id.list)
        // Setup RecyclerView with LinearLayoutManager
        mbpList.layoutManager = LinearLayoutManager(inflater.context)
        setupList()
        return root
    }

    override fun onPause() {
        super.onPause()
        // Paired with registration in onResume, so broadcasts are handled only while the fragment
        // is resumed.
        requireContext().unregisterReceiver(flightChangeReceiver)
    }

    override fun onResume() {
        super.onResume()

        val intentFilter = IntentFilter("mbp_updated")
        intentFilter.addAction("mbp_viewed")

        val context = requireContext()
        context.registerContextReceiver(flightChangeReceiver, intentFilter)
        // Reloads on every resume because broadcasts sent while paused were not received.
        refreshFlights()
        DefaultBaseComponents.getLocalRepository().trackScreen("Home - More - My Boarding Passes")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Create LiveData observer
        viewModel.flights.observe(viewLifecycleOwner) { flights -> showFlights(flights) }
    }

    /** Refresh the flight list.  */
    fun refreshFlights() {
        viewModel.refresh()
    }

    /** Scroll the recycler view to selected item.  */
    fun scrollToSelected() {
        val offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics).toInt()
        (mbpList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(flightAdapter.selectedPosition, offset)
    }

    fun setSelectionMode(selectionMode: Int) {
        if (actionMode == null) {
            flightAdapter.selectionMode = selectionMode
            mbpList.requestLayout()
        }
    }

    /** A broadcast receiver for getting notified about flights changed.  */
    private val flightChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Broadcasts without an action are ignored.
            if (!TextUtils.isEmpty(action)) {
                // Something changed, refresh UI
                if ("mbp_updated" == action) {
                    refreshFlights()
                } else if ("mbp_viewed" == action) {
                    // Only updates adapter state; the list is not reloaded from the database.
                    flightAdapter.markViewed()
                }
            }
        }
    }

    private class FlightItemLongClickListener(val fragment: BoardingPassListFragment) : PositionLongClickListener.OnItemLongClickListener {
        /**
         * Holds the adapter selection mode in effect before the action mode started. It is
         * restored on confirm and on destroy.
         */
        private var previousSelectionCount: Int = 0
        override fun onItemLongClick(view: View, position: Int): Boolean {
            // Selection mode 2 is multi-selection
            if (2 == fragment.flightAdapter.selectionMode) {
                // Already multi-selecting; returning false lets the long press be handled as
                // usual.
                return false
            }

            // Start multi-selection action mode
            previousSelectionCount = fragment.flightAdapter.selectionMode
            // The title update below relies on onCreateActionMode having set fragment.actionMode
            // by the time startActionMode returns.
            fragment.requireActivity().startActionMode(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Create new selection and select the first item
                    fragment.flightAdapter.clearSelection()
                    fragment.setSelectionMode(2)
                    mode.menuInflater.inflate(R.menu.flight_selection, menu)
                    // Must come after setSelectionMode(2). With actionMode already set, that call
                    // would be ignored.
                    fragment.actionMode = mode
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return if (item.itemId == R.id.confirmAction) {
                        val selections: SparseBooleanArray = fragment.flightAdapter.getSelectedItems()
                        // Entries whose value is false are skipped, and only flight rows are
                        // collected, so headers and placeholders are never deleted.
                        val flights = ArrayList<MBPDao.Flight>(selections.size())
                        for (i in 0 until selections.size()) {
                            // Get the absolute position in list
                            if (selections.valueAt(i)) {
                                val position: Int = selections.keyAt(i)
                                if (0 < fragment.flightAdapter.itemCount && position < fragment.flightAdapter.itemCount) {
                                    val selectedItem: FlightListAdapter.FlightItem = fragment.flightAdapter.getItem(position)
                                    if (1 == selectedItem.type) {
                                        flights.add(selectedItem.value as MBPDao.Flight)
                                    }
                                }
                            }
                        }

                        // Deleted before refreshFlights so the reloaded list no longer contains
                        // them. Selection then falls back to the first row.
                        fragment.mbpHelper.deleteFlights(flights)
                        fragment.flightAdapter.clearSelection()
                        fragment.flightAdapter.selectedPosition = 0
                        // mode.finish() triggers onDestroyActionMode, which clears and restores
                        // the same state again.
                        fragment.flightAdapter.selectionMode = previousSelectionCount
                        fragment.refreshFlights()
                        mode.finish()
                        true
                    } else false
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    fragment.flightAdapter.clearSelection()
                    fragment.flightAdapter.selectionMode = previousSelectionCount
                    fragment.actionMode = null
                }
            })

            // Select first item on long press
            fragment.flightAdapter.toggleSelection(position)
            fragment.actionMode!!.title = fragment.flightAdapter.selectedCount.toString()
            // Returns false even though the action mode was started.
            return false
        }
    }
}
