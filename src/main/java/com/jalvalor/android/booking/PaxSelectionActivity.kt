/*
 * A dialog-style screen that lets the user edit a passenger selection and returns it as the
 * activity result. createIntent packs the current PaxSelection, flags and departure date into
 * extras, and createFragment hands them to PassengerSelectionFragment. The fragment reports back
 * through onPassengersChanged, which puts the new selection under the same key and finishes with
 * RESULT_OK, and getPaxSelection reads it on the caller's side.
 */
package com.jalvalor.android.booking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.airports.PassengerSelectionFragment
import app.airports.PassengersListener
import app.airports.PaxSelection
import app.core.getLocalDateExtra
import app.core.putLocalDateExtra
import com.jalvalor.android.core.ui.DialogViewActivity
import org.threeten.bp.LocalDate

class PaxSelectionActivity : DialogViewActivity(), PassengersListener {

    /**
     * Each change ends the screen at once, so only one selection is returned per launch.
     */
    override fun onPassengersChanged(paxSelection: PaxSelection) {
        val data = Intent().apply {
            putExtra(EXTRA_PAX_SELECTION, paxSelection)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun closeActivity() {
        // Cancelling returns the launching intent, so getPaxSelection on it yields the original
        // selection.
        setResult(Activity.RESULT_CANCELED, intent)
        super.closeActivity()
    }

    override fun onBackPressed() {
        // Back pops fragments pushed inside the dialog before closing the activity.
        if (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
        else
            super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up button behaves exactly like back.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun createFragment(): Fragment {
        // Requires EXTRA_PAX_SELECTION, which createIntent always sets; the two flags default to
        // false when absent.
        return PassengerSelectionFragment.createInstance(
            intent.getParcelableExtra(EXTRA_PAX_SELECTION)!!,
            intent.getBooleanExtra(EXTRA_SHOW_CHILDREN_12_TO_15, false),
            intent.getBooleanExtra(EXTRA_IS_DOHOP_FLIGHT, false),
            intent.getLocalDateExtra(EXTRA_DEPARTURE_DATE)
        )
    }

    override fun getScreenTitle(): String = getString(R.string._booking_passengers_)

    override fun getToolbarStyleRes(): Int? = R.style.Form_BetaFlow

    override fun getToolbarBackgroundColor(): Int? = R.color.primaryColor

    companion object {
        private const val EXTRA_PAX_SELECTION = "EXTRA_PAX_SELECTION"
        private const val EXTRA_SHOW_CHILDREN_12_TO_15 = "EXTRA_SHOW_CHILDREN_12_TO_15"
        private const val EXTRA_IS_DOHOP_FLIGHT = "EXTRA_IS_DOHOP_FLIGHT"
        private const val EXTRA_DEPARTURE_DATE = "EXTRA_DEPARTURE_DATE"

        fun getPaxSelection(intent: Intent): PaxSelection? = intent.getParcelableExtra(EXTRA_PAX_SELECTION)

        fun createIntent(
            context: Context,
            paxSelection: PaxSelection,
            showChildren12to15: Boolean,
            isDohopFlight: Boolean?,
            departureDate: LocalDate?
        ): Intent {
            return Intent(context, PaxSelectionActivity::class.java).apply {
                putExtra(EXTRA_PAX_SELECTION, paxSelection)
                putExtra(EXTRA_SHOW_CHILDREN_12_TO_15, showChildren12to15)
                putExtra(EXTRA_IS_DOHOP_FLIGHT, isDohopFlight)
                putLocalDateExtra(EXTRA_DEPARTURE_DATE, departureDate)
            }
        }
    }
}
