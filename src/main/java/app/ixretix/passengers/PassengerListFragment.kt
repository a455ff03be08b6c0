/*
 * Shows one card per passenger from the fragment arguments, lets the user open a details screen
 * for each unverified passenger, and closes the host activity when Done or Skip is pressed.
 * Arguments are read in onCreateView; onViewCreated then hands the list to the view model,
 * inflates the cards, starts observing view-model events and wires the two footer buttons, in that
 * order. The view model holds the shared state: it checks each passenger, records the selected
 * index, receives the details screen's result and emits events that switch card states and pick
 * which footer button shows. Cards are addressed by position, so a card's child index in the
 * container must equal its passenger's list index.
 */
package app.ixretix.passengers

import app.analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.R
import app.base.BaseActivity
import com.jalvalor.android.ixretix.IxreTixDetailsActivity
import com.jalvalor.android.healthcertificate.data.Passenger
import app.core.DefaultBaseComponents
import app.res.BuildConfig
import app.navigation.NavigationController
import net.orandja.shadowlayout.ShadowLayout

class PassengerListFragment : Fragment() {

    /**
     * Created lazily on first access, so it is only built once the fragment is in use; it is
     * scoped to this fragment rather than to the activity.
     */
    private val viewModel: IdWalletViewModel by lazy {
        ViewModelProvider(this)[IdWalletViewModel::class.java]
    }
    /**
     * Kept as a field so the same observer instance is registered each time a view is created.
     */
    private val eventObserver = Observer<IdWalletViewModel.Event> { event ->
        handleViewEvent(event)
    }
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Returns a cached view, or looks it up in the current view and caches it; a failed lookup is
     * not cached, so a later call can still find the view.
     */
    private fun getCachedView(id: Int): View? {
        return viewCache[id]
            ?: view?.findViewById<View>(id)
                ?.also { viewCache[id] = it }
    }

    /**
     * Stays null when the fragment was created without arguments or with a null list; every use of
     * it is null-safe.
     */
    private var passengers: ArrayList<Passenger>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the view is inflated, so the list is ready when setupViews uses it in
        // onViewCreated.
        readArguments()
        return inflater.inflate(R.layout.gov_wallet_passenger_list_fragment, container, false)
    }

    private fun readArguments() {
        passengers = arguments?.getParcelableArrayList(PASSENGER_LIST)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * The list is given to the view model before the cards are bound, because binding asks the
     * view model to check each passenger.
     */
    private fun setupViews() {
        submitPassengers()
        addPassengerViews()
        setObserver()
        setListeners()
    }

    private fun submitPassengers() {
        viewModel.setPassengers(passengers)
    }

    private fun addPassengerViews() {
        // Each card is inflated against the container only for its layout params and added after
        // binding, so the third passenger becomes child 2, the index that handleViewEvent later
        // uses.
        passengers?.forEachIndexed { index, passenger ->
            val view =
                layoutInflater.inflate(
                    R.layout.gov_wallet_passenger_item,
                    getCachedView(R.id.passengerListContainer) as LinearLayout?,
                    false
                )
            bindPassengerItem(index, passenger, view)
            (getCachedView(R.id.passengerListContainer) as LinearLayout?)?.addView(view)
        }
    }

    private fun bindPassengerItem(index: Int, passenger: Passenger, view: View) {
        bindPassengerInfo(passenger, view)
        // Passengers the view model already accepts get the done card and no details listener; all
        // others keep a clickable details button.
        if (viewModel.verifyPassenger(passenger)) {
            showDoneCard(view)
        } else {
            setDetailsClickListener(index, view)
        }
    }

    private fun bindPassengerInfo(passenger: Passenger, view: View) {
        // Joins the first name the view model derives from namefull with fname and lname,
        // separated by spaces.
        view.findViewById<TextView>(R.id.tvPassengerName)?.text =
            "${passenger.namefull?.let { viewModel.getFirstName(it) }} ${passenger.fname} ${passenger.lname}"
        view.findViewById<TextView>(R.id.tvFlightDetails)?.text =
            "${passenger.departure}-${passenger.arrival}"
        // The carrier is trimmed and placed directly before the flight number, so "XY " and "123"
        // display as "XY123".
        view.findViewById<TextView>(R.id.tvFlightNumber)?.text =
            "${passenger.carrier?.trim()}${passenger.flightno}"
    }

    private fun setDetailsClickListener(index: Int, view: View) {
        view.findViewById<Button>(R.id.btnDetails)?.setOnClickListener {
            onDetailsClicked(index, it)
        }
    }

    /**
     * The index is stored in the view model before the details screen opens, so the result that
     * comes back can be matched to this passenger.
     */
    private fun onDetailsClicked(index: Int, view: View) {
        DefaultBaseComponents.localRepository.reportEvent(
            AnalyticsTracker.AnalyticsEvent.factory.ixreTixAddDigitalId()
        )
        viewModel.setSelectedIndex(index)
        openPassengerDetails(index)
    }

    private fun openPassengerDetails(index: Int) {
        val intent = Intent(requireContext(), IxreTixDetailsActivity::class.java)
        intent.putExtra("Passenger", passengers?.get(index))
        // Launched with request code 988; the result is handled in onActivityResult.
        startActivityForResult(intent, 988)
    }

    private fun setObserver() {
        viewModel.getResultEvents().observe(viewLifecycleOwner, eventObserver)
    }

    /**
     * getChildAt returns null for an index outside the container, and both card methods then do
     * nothing.
     */
    private fun handleViewEvent(event: IdWalletViewModel.Event) {
        when (event) {
            is IdWalletViewModel.Event.PassengerSelected ->
                showDoneCard((getCachedView(R.id.passengerListContainer) as LinearLayout?)?.getChildAt(event.index))

            is IdWalletViewModel.Event.PassengerError ->
                showIdleCard((getCachedView(R.id.passengerListContainer) as LinearLayout?)?.getChildAt(event.index))

            is IdWalletViewModel.Event.AllVerified -> updateButtons(PassengerAction.DONE_BUTTON)

            is IdWalletViewModel.Event.NotAllVerified -> updateButtons(PassengerAction.SKIP_BUTTON)
        }
    }

    private fun updateButtons(action: PassengerAction) {
        when (action) {
            PassengerAction.DONE_BUTTON -> {
                getCachedView(R.id.btnDone)?.visibility = View.VISIBLE
                getCachedView(R.id.btnSkip)?.visibility = View.GONE
            }

            PassengerAction.SKIP_BUTTON -> {
                getCachedView(R.id.btnSkip)?.visibility = View.VISIBLE
                getCachedView(R.id.btnDone)?.visibility = View.GONE
            }

            else -> Unit
        }
    }

    /**
     * Idle state: the unverified section and details button are shown, and the verified section is
     * hidden.
     */
    private fun showIdleCard(it: View?) {
        it?.let { view ->
            view.findViewById<ConstraintLayout>(R.id.unverifiedViewContainer)?.visibility =
                View.VISIBLE

            view.findViewById<ConstraintLayout>(R.id.verifiedViewContainer)?.visibility =
                View.GONE

            view.findViewById<ShadowLayout>(R.id.detailsViewContainer)?.visibility =
                View.VISIBLE
        }
    }

    /**
     * Done state: only the verified section is shown, which also hides the details button.
     */
    private fun showDoneCard(it: View?) {
        it?.let { view ->
            view.findViewById<ConstraintLayout>(R.id.verifiedViewContainer)?.visibility =
                View.VISIBLE

            view.findViewById<ConstraintLayout>(R.id.unverifiedViewContainer)?.visibility =
                View.GONE

            view.findViewById<ShadowLayout>(R.id.detailsViewContainer)?.visibility =
                View.GONE
        }
    }

    private fun setListeners() {
        getCachedView(R.id.btnSkip)?.setOnClickListener {
            onSkipClick(it)
        }
        getCachedView(R.id.btnDone)?.setOnClickListener {
            onDoneClick(it)
        }
    }

    private fun onSkipClick(it: View) {
        finishWithResult()
    }

    private fun onDoneClick(it: View) {
        finishWithResult()
    }

    private fun finishWithResult() {
        DefaultBaseComponents.localRepository.reportEvent(
            AnalyticsTracker.AnalyticsEvent.factory.ixreTixMainContinue()
        )
        // Navigation to the flight details happens only in release builds; the activity is
        // finished in every build type.
        if (BuildConfig.BUILD_TYPE == "release") {
            showFlightDetails()
        }
        activity?.finish()
    }

    private fun showFlightDetails() {
        buildFlightDetailsBundle()?.let {
            NavigationController(activity as BaseActivity).navigate(NavigationController.NavOpt.Mbp, it)
        }
    }

    /**
     * Returns null when the view model has no metadata, and showFlightDetails then skips
     * navigation. The departure date is sent as day-of-year and year strings, so the 36th day of
     * the year is sent as "36".
     */
    private fun buildFlightDetailsBundle(): Bundle? {
        return viewModel.getMetaData()?.let { data ->
            Bundle().apply {
                putStringArray(
                    "flight_details",
                    arrayOf(
                        data.carrierCode,
                        data.flightNumber,
                        data.departureDate.dayOfYear.toString(),
                        data.departureDate.year.toString()
                    )
                )
                putString("selected_did", data.did)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        DefaultBaseComponents.localRepository.trackScreen("GOV-Wallet - Main")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles the result only when the result code equals 988. It passes the addition result
        // and the two optional base64 strings from the extras to the view model.
        if (resultCode == 988) {
            val result = data?.getSerializableExtra("ID_addition_result") as IdAdditionResult
            val idImageBase64 = data?.getStringExtra("ID_image_base64")
            val idQrContent = data?.getStringExtra("ID_QR_base64")
            viewModel.onIdAdded(result, idImageBase64, idQrContent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the cached views belong to the destroyed hierarchy; a new view would
        // otherwise be served stale references.
        viewCache.clear()
    }

    companion object {
        private const val PASSENGER_LIST: String = "passenger_list"
        /**
         * Stores the list under PASSENGER_LIST for readArguments. A null list leaves passengers
         * null, so no cards are added.
         */
        fun newInstance(passengersList: ArrayList<Passenger>?) =
            PassengerListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(PASSENGER_LIST, passengersList)
                }
            }
    }
}
