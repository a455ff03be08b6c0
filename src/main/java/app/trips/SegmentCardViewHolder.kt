/*
 * Builds and binds one flight segment card in a RecyclerView, handing the drawing to
 * ItineraryViewBinder. The companion's create inflates the card and, on extra-large screens,
 * narrows it so two fit side by side. bind then fills the itinerary-level details and, for
 * segments with a flight number, the segment-level part. The companion also holds a hint-shown
 * flag shared by every instance in the process, and the two listener interfaces that bind passes
 * on to the binder.
 */
package app.trips

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.boardingpass.MBPHelper
import app.boardingpass.MbpDisplay
import app.checkin.AirportCheckInCache
import app.core.ScreenUtil
import app.trips.SegmentCardViewHolder.Companion.ItineraryActionListener
import app.trips.SegmentCardViewHolder.Companion.SegmentSelectionListener
import com.jalvalor.android.booking.data.Booking

class SegmentCardViewHolder(itemView: View, private val hintShowDecision: MbpDisplay) : RecyclerView.ViewHolder(itemView) {

    fun bind(itinerary: Booking.Itinerary,
             segment: Booking.Itinerary.Segment,
             segmentMapping: MBPHelper.SegmentMbpMapping,
             isPastTrip: Boolean,
             itineraryListener: ItineraryActionListener?,
             segmentListener: SegmentSelectionListener?,
             mobileCheckInAvailable: AirportCheckInCache) {
        ItineraryViewBinder.bindSegmentDetails(itemView, itinerary, segment, false, itineraryListener, mobileCheckInAvailable)

        // Hide the primary action button
        itemView.findViewById<Button>(R.id.btnItineraryPrimaryAction).isVisible = false

        // Segments without a flight number get only the itinerary-level details, and the segment
        // part is skipped.
        if (!TextUtils.isEmpty(segment.getFlightNumber(false))) {
            ItineraryViewBinder.bindSegment(itemView, segment, segmentMapping, isPastTrip, segmentListener, hintShowDecision, mobileCheckInAvailable)
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by all holders and keeps its value until the
         * process ends.
         */
        private var hintShown: Boolean = false

        fun create(parent: ViewGroup, hintShowDecision: MbpDisplay): SegmentCardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.trips_itinerary_segment, parent, false)

            // Adjust width to accommodate 2 cards across for tablets
            if (ScreenUtil.isXLargeScreen(parent.context)) {
                // Takes half the parent's measured width at creation time and subtracts twice the
                // padding. For example, a 1600 px parent with 24 px padding gives 800 - 48 = 752
                // px.
                val width = parent.measuredWidth / 2 - parent.resources.getDimensionPixelSize(R.dimen.boarding_intro_padding) * 2
                view.layoutParams.width = width
                // Reassigning the params object makes the view request a new layout that uses the
                // changed width.
                view.layoutParams = view.layoutParams
            }

            return SegmentCardViewHolder(view, hintShowDecision)
        }

        fun isHintShown() = hintShown

        fun setHintShown(hintShown: Boolean) {
            this.hintShown = hintShown
        }

        interface ItineraryActionListener {
            fun onItineraryAction(itinerary: Booking.Itinerary, isExpanded: Boolean)
        }

        interface SegmentSelectionListener {
            fun onSegmentSelected(segment: Booking.Itinerary.Segment)
        }
    }
}
