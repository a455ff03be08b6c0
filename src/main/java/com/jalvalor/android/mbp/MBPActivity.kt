/*
 * Hosts a boarding pass screen whose only fragment, FlightDetailsFragment, gets the activity's
 * intent extras. Both onCreate and onNewIntent show a confirmation toast once when
 * "show_added_toast" is present, then remove that flag.
 */
package com.jalvalor.android.mbp

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.base.WebBaseActivity
import app.boardingpass.FlightDetailsFragment
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.mbp.data.MBPDao
import app.res.StringIds

class MBPActivity : WebBaseActivity() {
    companion object factory {
        /**
         * Wraps the segment data from MBPDao.getPnrBasedSafeSegmentData under the
         * "pnr_based_flight_details" key.
         */
        fun createArguments(segment: Booking.Itinerary.Segment): Bundle {
            return Bundle().apply {
                putSerializable("pnr_based_flight_details", MBPDao.getPnrBasedSafeSegmentData(segment))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show toast if "show_added_toast" is present
        if (intent.hasExtra("show_added_toast")) {
            Toast.makeText(this, getString(StringIds.added_toast_message), Toast.LENGTH_LONG).show()
            intent.removeExtra("show_added_toast")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // The new intent replaces the stored one first, so the flag check reads the new extras
        // rather than those of the launch intent.
        super.onNewIntent(intent)

        // Ensure that the activity handles new intents
        setIntent(intent)

        // Handle the "show_added_toast" flag
        if (getIntent().hasExtra("show_added_toast")) {
            Toast.makeText(this, getString(StringIds.added_toast_message), Toast.LENGTH_LONG).show()
            getIntent().removeExtra("show_added_toast") // Remove the flag after showing the toast
        }
    }

    override fun createFragment(): Fragment {
        // The !! makes a launch without extras fail here with a NullPointerException; the whole
        // extras bundle is passed on.
        return FlightDetailsFragment.newInstance(intent.extras!!)
    }

    override fun getScreenTitle(): String = getString(StringIds._navigation_boarding_pass_)
}
