/*
 * Shows a passenger-count screen with number pickers for adults, infants and two child age bands,
 * and collects birthdates for some children through a date-picker activity before handing the
 * final PaxSelection to the host activity. Any picker change runs validatePassengers, which
 * rebuilds paxSelection from the picker counts, asks PaxSelection.Factory for a validation result
 * and pushes limits, corrected counts, birthdate rows and error or note texts back to the view.
 * Picked dates return through onActivityResult into onReceiveValue, which writes them into the
 * birthdate array and validates again. removedIndices and allowNewEntries are shared by the
 * listeners, the Continue button and the birthdate adapter to decide which birthdate rows count as
 * pending.
 */
package app.airports

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.core.DefaultBaseComponents
import app.core.ValueReceiver
import app.core.getLocalDate
import app.core.putLocalDate
import com.jalvalor.android.booking.DatePickerActivity
import androidx.fragment.app.Fragment
import com.jalvalor.android.view.NumberPicker
import com.jalvalor.android.view.YellowWarningMessageView
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset
import java.util.Date

/**
 * Implements ValueReceiver so that date-picker results can be delivered through onReceiveValue;
 * instances are built with createInstance.
 */
class PassengerSelectionFragment : Fragment(), ValueReceiver {

    /**
     * Working copy of the selection, replaced by syncPaxSelection on every validation; only its
     * birthdate array is written in place, by onReceiveValue.
     */
    private lateinit var paxSelection: PaxSelection
    private lateinit var umnrBirthdatesAdapter: BirthdatesAdapter
    /**
     * Set to false by Continue and back to true by updateAllowNewEntries; it is passed to the
     * adapter and used as ignoreNewEntries when a child is added.
     */
    private var allowNewEntries = true
    private var showChildren12to15 = false
    private var isDohopFlight = false
    private lateinit var childrenNumberPickers: ArrayList<NumberPicker>
    private var departureDate: LocalDate? = null
    // Start of today (UTC) is fixed when the fragment is created, converted to millis on first use
    private val defaultDateMillis by lazy(LocalDate.now().atStartOfDay().toInstant(ZoneOffset.UTC)::toEpochMilli)
    /**
     * Birthdate positions treated as pending: added when the child count rises, removed when it
     * falls or a date is picked, cleared on Continue and in updateAllowNewEntries.
     */
    private val removedIndices = mutableSetOf<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // getBoolean yields false for a missing key, so both flags end up false unless set by
        // createInstance.
        arguments?.getBoolean("show_children_12_to_15")?.let { showChildren12to15 = it }
        arguments?.getBoolean("is_dohop_flight")?.let { isDohopFlight = it }
        // Saved state wins; the arguments copy is only used on first creation, and teens are
        // folded into adults only on that path when the teen picker is hidden.
        paxSelection = savedInstanceState?.getParcelable<PaxSelection>("passengers_selection")
            ?: requireArguments().getParcelable<PaxSelection>("passengers_selection")!!.let { preserved ->
                if (showChildren12to15) preserved else preserved.withTeensAsAdults()
            }
        departureDate = requireArguments().getLocalDate("departure_date")
        return inflater.inflate(R.layout.passenger_selection_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_12_15).apply {
            visibility = if (showChildren12to15) View.VISIBLE else View.GONE
        }
        requireView().findViewById<NumberPicker>(R.id.npSelAdults).apply {
            max = 9
            // Dohop flights need at least one adult, so the adult picker cannot go below 1.
            if (!isDohopFlight) {
                min = 0
            } else {
                min = 1
            }
            // Counts are assigned before the change listeners below are attached, so these initial
            // values do not run validatePassengers.
            count = this@PassengerSelectionFragment.paxSelection.adults
            findCachedView(R.id.tvAdultAge)!!.visibility = if (showChildren12to15) View.VISIBLE else View.GONE
        }
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11).apply {
            // The 2–11 picker shows an info icon instead of its age label; setupTooltip makes the
            // icon open a popup.
            findCachedView(R.id.ivCheckInChildAge)!!.visibility = View.VISIBLE
            setupTooltip()
            findCachedView(R.id.tvChildAge)!!.visibility = View.INVISIBLE
        }
        requireView().findViewById<NumberPicker>(R.id.npSelInfants).apply {
            min = 0
            max = 9
            count = this@PassengerSelectionFragment.paxSelection.infants
        }
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_12_15).apply {
            count = this@PassengerSelectionFragment.paxSelection.children12to15
        }
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11).apply {
            count = this@PassengerSelectionFragment.paxSelection.childCount
        }
        requireView().findViewById<YellowWarningMessageView>(R.id.warningTextInfantSeats).apply {
            hideIcon()
        }
        childrenNumberPickers = arrayListOf(
            requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11),
            requireView().findViewById<NumberPicker>(R.id.number_picker_children_12_15)
        )
        val childrenNumberPicker = childrenNumberPickers.iterator()
        while (childrenNumberPicker.hasNext()) {
            val npItem = childrenNumberPicker.next()
            // Both child pickers share a 0 to 8 range.
            npItem.max = 8
            npItem.min = 0
        }
        (childrenNumberPickers + arrayListOf(
            requireView().findViewById<NumberPicker>(R.id.npSelInfants),
            requireView().findViewById<NumberPicker>(R.id.npSelAdults)
        )).forEach { npItem ->
            npItem?.onChangeListener = { newCount ->
                if (npItem == requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11)) {
                    // paxSelection has not been synced yet, so it still holds the count from the
                    // last validation and the comparison gives the direction: going from 2 to 3
                    // children tracks index 2, the new third entry.
                    if (npItem.count > paxSelection.childCount) {
                        // A child was added: its birthdate entry is tracked until it gets filled in
                        removedIndices.add(newCount - 1)
                        validatePassengers(ignoreNewEntries = allowNewEntries)
                    } else if (npItem.count < paxSelection.childCount) {
                        // On a decrease the entry at the new last position is dropped from the
                        // pending set and new entries are ignored during validation.
                        removedIndices.remove(newCount - 1)
                        validatePassengers(ignoreNewEntries = true)
                    } else {
                        validatePassengers()
                    }
                } else {
                    validatePassengers()
                }
            }
        }
        // Must run before any validation, because refreshBirthdates uses the lateinit adapter.
        setupBirthdatesList()
        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener {
            onContinueClicked(it)
        }
    }

    override fun onResume() {
        super.onResume()
        DefaultBaseComponents.getAnalytics().trackScreen("Book a flight - Passenger selection")
        // Renders the initial limits, birthdate rows and messages once the view is ready.
        validatePassengers()
    }

    override fun onPause() {
        super.onPause()
        // Syncing here lets onSaveInstanceState store the current picker counts.
        syncPaxSelection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childrenNumberPickers.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreateView ahead of the arguments copy.
        outState.putParcelable("passengers_selection", paxSelection)
    }

    private fun setupBirthdatesList() {
        // The adapter gets the birthdate array and a callback that opens the date picker for a row
        // position.
        umnrBirthdatesAdapter = BirthdatesAdapter(paxSelection.umnrBirthdates, { showDatePicker(it) }, context)
        requireView().findViewById<RecyclerView>(R.id.rcvbirthdates).apply {
            layoutManager = LinearLayoutManager(this@PassengerSelectionFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = umnrBirthdatesAdapter
        }
    }

    private fun onContinueClicked(view: View) {
        // Flagged birthdate indices are taken for the departure date with no pending entries
        // excluded.
        val indices = paxSelection.findUmnrIndexes(departureDate)
        // Clearing the pending state first means validation below treats every birthdate row as
        // required.
        allowNewEntries = false
        removedIndices.clear()
        // showError makes the error text visible; the host is only notified when it is a
        // PassengersListener and no birthdate is flagged.
        if (validatePassengers(true).isValid && indices.isEmpty()) {
            (activity as? PassengersListener)?.onPassengersChanged(paxSelection)
        }
    }

    private fun showDatePicker(index: Int) {
        // Request codes of birthdate pickers are the birthdate index offset by 100
        val pickerRequestCode = index + 100
        // Preselects the stored birthdate, or the start-of-today value when the row is still
        // empty.
        val millis = paxSelection.umnrBirthdates[index] ?: defaultDateMillis
        // A minor is 5 to 11 on the flight day (findUmnrIndexes), so the calendar starts 12 years before the flight.
        val earliest = (departureDate ?: LocalDate.now()).minusYears(12).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        DatePickerActivity.startSingleDate(this, Date(millis), Date(earliest), pickerRequestCode)
    }

    private fun setupTooltip() {
        // The popup wraps its content (-2 is WRAP_CONTENT in both directions) and accepts touches
        // outside itself.
        val tooltipView = layoutInflater.inflate(R.layout.custom_tootltip_view, null)
        val popupWindow = PopupWindow(tooltipView, -2, -2).apply {
            isOutsideTouchable = true
        }
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11).findCachedView(R.id.ivCheckInChildAge)!!.setOnClickListener {
            onTooltipIconClicked(tooltipView, popupWindow, it)
        }
    }

    private fun onTooltipIconClicked(tooltipView: View, popupWindow: PopupWindow, view: View) {
        showTooltip(tooltipView, popupWindow)
    }

    private fun showTooltip(tooltipView: View, popupWindow: PopupWindow) {
        // Posting defers display until after the current UI pass, when the icon and picker have
        // their laid-out sizes for the offset math.
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11).findCachedView(R.id.ivCheckInChildAge)!!.post(Runnable {
            displayTooltip(popupWindow, tooltipView)
        })
    }

    private fun displayTooltip(popupWindow: PopupWindow, tooltipView: View) {
        popupWindow.showAsDropDown(
            requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11),
            calculateTooltipX(tooltipView),
            calculateTooltipY()
        )
    }

    private fun calculateTooltipX(view: View): Int {
        // Measuring with UNSPECIFIED specs gives the tooltip's natural width before it is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
        val numberPicker = requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11)
        val infoIcon = numberPicker.findCachedView(R.id.ivCheckInChildAge) as ImageView
        // Centers the tooltip on the icon: icon x 300, tooltip width 200, icon width 40 gives 300
        // − 100 + 20 = 220.
        return infoIcon.x.toInt() - (view.measuredWidth / 2) + (infoIcon.width / 2)
    }

    private fun calculateTooltipY(): Int {
        val numberPicker = requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11)
        val infoIcon = numberPicker.findCachedView(R.id.ivCheckInChildAge) as ImageView
        // showAsDropDown anchors below the picker, so lifting by half the picker minus half the
        // icon puts the top at a centered icon's bottom: picker 120, icon 40 gives −40.
        return -(numberPicker.height / 2 - infoIcon.height / 2)
    }

    private fun updateAllowNewEntries() {
        // Pending state is kept only while there are birthdate entries and neither adults nor
        // adultsAndTeens are positive; any other selection re-enables new entries and clears
        // pending positions.
        if (paxSelection.umnrCount != 0 && paxSelection.adults <= 0 && paxSelection.adultsAndTeens <= 0) return
        allowNewEntries = true
        removedIndices.clear()
    }

    private fun syncPaxSelection() {
        // Rebuilds the selection from the four picker counts while keeping the current birthdate
        // array.
        paxSelection = PaxSelection(
            requireView().findViewById<NumberPicker>(R.id.npSelAdults).count,
            requireView().findViewById<NumberPicker>(R.id.number_picker_children_12_15).count,
            requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11).count,
            requireView().findViewById<NumberPicker>(R.id.npSelInfants).count,
            paxSelection.umnrBirthdates
        )
        // Resizes the birthdate array to umnrCount: three stored dates with a count of 2 drop the
        // last, and a larger count pads the new slots with null.
        paxSelection = PaxSelection(paxSelection, paxSelection.umnrBirthdates.copyOf(paxSelection.umnrCount))
    }

    private fun applyPickerLimits(pax: PaxSelection) {
        // Limits come from the validation result, and the child and infant counts are overwritten
        // with the seat and lap figures it computed.
        requireView().findViewById<NumberPicker>(R.id.npSelAdults).allowMore = pax.canAddPassenger
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_12_15).allowMore = pax.canAddTeenager
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11).allowMore = pax.canAddUmnr
        requireView().findViewById<NumberPicker>(R.id.number_picker_children_2_11).count = pax.getChildSeats()
        requireView().findViewById<NumberPicker>(R.id.npSelInfants).allowMore = pax.canAddInfant
        requireView().findViewById<NumberPicker>(R.id.npSelInfants).count = pax.getInfantsOnLap()
    }

    private fun refreshBirthdates(ignoreMissingOrErrors: Boolean) {
        // The pending positions are copied, so neither findUmnrIndexes nor the adapter can change
        // removedIndices.
        umnrBirthdatesAdapter.updateData(
            paxSelection.umnrBirthdates,
            paxSelection.findUmnrIndexes(departureDate, removedIndices.toMutableList(), ignoreMissingOrErrors),
            removedIndices.toList(),
            allowNewEntries
        )
        umnrBirthdatesAdapter.setItemCount(paxSelection.umnrCount)
        // Runs after the adapter update, so the adapter sees the allowNewEntries value from before
        // this refresh.
        updateAllowNewEntries()
    }

    private fun validatePassengers(showError: Boolean = false, ignoreNewEntries: Boolean = true): PaxSelection.PaxValidationResult {
        // Syncing first makes the validation see current picker counts; limits are applied from
        // the result's own selection, not the field.
        syncPaxSelection()
        val validationResult = PaxSelection.Factory.createResult(paxSelection)
        applyPickerLimits(validationResult.paxSelection)
        refreshBirthdates(ignoreNewEntries)
        // An error is only written when showError is set but is cleared whenever none exists, so
        // an earlier shown error stays while it still applies.
        if (showError && validationResult.errorTextId != 0) {
            requireView().findViewById<TextView>(R.id.passenger_selection_errors).setText(validationResult.errorTextId)
        } else if (validationResult.errorTextId == 0) {
            requireView().findViewById<TextView>(R.id.passenger_selection_errors).text = null
        }
        if (validationResult.noteTextId != 0) {
            // The note resource is formatted with the result's arguments spread into getString.
            requireView().findViewById<YellowWarningMessageView>(R.id.warningTextInfantSeats).setWarningText(getString(validationResult.noteTextId, *validationResult.noteTextArgs))
            requireView().findViewById<YellowWarningMessageView>(R.id.warningTextInfantSeats).visibility = View.VISIBLE
        } else {
            requireView().findViewById<YellowWarningMessageView>(R.id.warningTextInfantSeats).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.passenger_selection_errors).visibility =
            if (!requireView().findViewById<TextView>(R.id.passenger_selection_errors).text.isNullOrEmpty()) View.VISIBLE else View.GONE
        return validationResult
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A birthdate picked in DatePickerActivity (started in showDatePicker) comes back here.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The selected birthdate is read from the same extra key the picker uses for a
            // departure date.
            onReceiveValue(requestCode, data.getSerializableExtra("extra_selected_departure_date"))
        }
    }

    override fun onReceiveValue(requestCode: Int, value: Any?) {
        val requestCodeBirthdate = requestCode - 100
        val date = value as Date
        // Subtracting 100 undoes the offset from showDatePicker, and the bounds check ignores
        // other request codes: 102 writes index 2 only when the array holds at least three
        // entries.
        if (requestCodeBirthdate >= 0 && requestCodeBirthdate < paxSelection.umnrBirthdates.size) {
            paxSelection.umnrBirthdates[requestCodeBirthdate] = date.time
            removedIndices.remove(requestCodeBirthdate)
            validatePassengers(true)
        }
    }

    companion object {
        /**
         * Writes the same argument keys that onCreateView reads; departureDate may be null.
         */
        fun createInstance(
            paxSelection: PaxSelection,
            showChildren12to15: Boolean,
            isDohopFlight: Boolean,
            departureDate: LocalDate?
        ) = PassengerSelectionFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable("passengers_selection", paxSelection)
            bundle.putBoolean("show_children_12_to_15", showChildren12to15)
            bundle.putBoolean("is_dohop_flight", isDohopFlight)
            bundle.putLocalDate("departure_date", departureDate)
            arguments = bundle
        }
    }

}
