/*
 * Hosts the boarding pass list and, on two-pane layouts, a detail pane, with the list fragment
 * calling back through FlightSelectionListener. Selections go to onFlightSelected, flight count
 * changes resize the panes, and onResume restores or preselects a flight based on intent flags
 * that it then removes. onNewIntent swaps in the new intent, shows the toast once and refreshes
 * the list.
 */
package com.jalvalor.android.mbp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import base.ToolbarFragmentHostActivity
import app.boardingpass.BoardingPassListFragment
import app.boardingpass.BoardingPassListFragment.FlightSelectionListener
import app.boardingpass.FlightDetailsFragment
import com.jalvalor.android.mbp.data.MBPDao
import app.core.DefaultBaseComponents
import app.core.setStatusBarColorCompat
import app.navigation.NavigationController
import app.res.ColorResourceIds
import res.Colors
import res.Dimens
import app.res.StringIds

/**
 * Activity hosting BoardingPassListFragment; on two-pane layouts the
 * selected flight's details are shown next to the list.
 */
class MBPFullActivity : ToolbarFragmentHostActivity(), FlightSelectionListener {

    companion object MBPFullActivityFactory

    /**
     * Fetched only on first use, which happens only when onResume is asked to preselect the first
     * upcoming flight.
     */
    private val mbpHelper by lazy { DefaultBaseComponents.getMbpHelper() }

    override fun createSecondaryFragment(): Fragment? {
        return null
    }

    override fun onAddClicked() {
        navigationController.navigate(NavigationController.NavOpt.CheckIn)
    }

    // Implementation of FlightSelectionListener
    override fun onFlightSelected(flight: MBPDao.Flight?, forceShow: Boolean) {
        // On single-pane layouts a selection is ignored unless forceShow is set. A null flight
        // removes the detail fragment only if the container holds one, so repeated null selections
        // do nothing.
        if (forceShow || isTwoPane()) {
            val containerId = ColorResourceIds.detail_container
            val detailFragment = supportFragmentManager.findFragmentById(containerId)

            if (flight != null) {
                showFragmentWithTitle(
                    FlightDetailsFragment.forFlight(flight), StringIds._navigation_boarding_pass_
                        )
            } else if (detailFragment != null) {
                supportFragmentManager.beginTransaction()
                    .remove(detailFragment)
                    .commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.hasExtra("show_added_toast")) {
            Toast.makeText(this, getString(StringIds.added_toast_message), Toast.LENGTH_LONG).show()
            intent.removeExtra("show_added_toast")
        }

        setStatusBarColorCompat(this, Colors.toolbar_background)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The stored intent is replaced so that the flag check here and the onResume that follows
        // read the new intent's extras, not the launch intent's.
        setIntent(intent)

        if (getIntent().hasExtra("show_added_toast")) {
            Toast.makeText(this, getString(StringIds.added_toast_message), Toast.LENGTH_LONG).show()
            getIntent().removeExtra("show_added_toast")
        }

        // Refresh the list
        val listFragment = supportFragmentManager.findFragmentById(ColorResourceIds.list_container) as? BoardingPassListFragment
        // The as? cast gives null when the list container holds no BoardingPassListFragment, and
        // the refresh is then skipped.
        listFragment?.refreshFlights()
    }

    override fun getTitleText(): String = getString(StringIds._navigation_boarding_pass_)

    override fun createFragment(): Fragment = BoardingPassListFragment.newInstance()

    override fun onFlightCountChanged(hasFlights: Boolean) {
        if (isTwoPane()) {
            val detailContainer = findViewById<android.widget.FrameLayout>(ColorResourceIds.detail_container)
            val listContainer = findViewById<android.widget.FrameLayout>(ColorResourceIds.list_container)
            val headerView = findViewById<View>(ColorResourceIds.pane_divider)

            // For example, with flights the detail pane and divider become visible and the list
            // narrows to list_width_two_pane; when none remain, both are hidden and the list
            // widens to list_width_full. The layoutParams are assigned back so the width change is
            // applied.
            if (hasFlights) {
                detailContainer.visibility = View.VISIBLE
                headerView.visibility = View.VISIBLE
                listContainer.layoutParams = (listContainer.layoutParams).apply {
                    this.width = resources.getDimensionPixelSize(Dimens.list_width_two_pane)
                }
            } else {
                detailContainer.visibility = View.GONE
                headerView.visibility = View.GONE
                listContainer.layoutParams = (listContainer.layoutParams).apply {
                    this.width = resources.getDimensionPixelSize(Dimens.list_width_full)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val fragment = supportFragmentManager.findFragmentById(ColorResourceIds.list_container) as? BoardingPassListFragment

        if (fragment != null) {
            // A "show_first_visible_flight" request takes the first upcoming flight from the
            // helper, called with false, instead of the list's own selection; otherwise the
            // fragment's current selection is reused.
            val selectionToRestore = if (intent.getBooleanExtra("show_first_visible_flight", false)) {
                mbpHelper.getFirstUpcomingFlight(false)
            } else {
                fragment.selectedFlight
            }
            
            // Restore selection and details if we have a valid selection
            if (selectionToRestore != null) {
                // Two-pane layouts always reopen the details, switch the list to selection mode 1
                // and scroll to the card. Single-pane layouts open details only when
                // "show_boarding_pass" asked for it.
                if (isTwoPane()) {
                    fragment.setSelectionMode(1)
                    // Show details fragment
                    showDetailFragment(FlightDetailsFragment.forFlight(selectionToRestore))

                    // Ensure the selected card is visible
                    fragment.scrollToSelected()
                } else if (intent.getBooleanExtra("show_boarding_pass", false)) {
                    showFragmentWithTitle(FlightDetailsFragment.forFlight(selectionToRestore), StringIds._navigation_boarding_pass_)
                }
            }
            
            // Cleared so that a later resume does not reopen the details or reselect the first
            // upcoming flight. Nothing is cleared when no list fragment is attached.
            intent.removeExtra("show_boarding_pass")
            intent.removeExtra("show_first_visible_flight")
        }
    }
}
