/*
 * Feeds a RecyclerView one card per entry of mapping.segments. Each holder is made by
 * SegmentCardViewHolder.create with the shared mbpDisplay. Binding hands the holder the itinerary,
 * the segment, its mapping, a past flag, both listeners and the repository.
 */
package app.trips

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.boardingpass.MBPHelper
import app.boardingpass.MbpDisplay
import app.checkin.AirportCheckInCache
import app.trips.SegmentCardViewHolder.Companion.ItineraryActionListener
import app.trips.SegmentCardViewHolder.Companion.SegmentSelectionListener
import org.threeten.bp.ZonedDateTime

/**
 * Horizontal list of segment cards of one itinerary, one card per segment mapping.
 */
class SegmentCardsAdapter(
    private val mapping: MBPHelper.ItineraryMbpMapping,
    private val segmentSelectionListener: SegmentSelectionListener?,
    private val itineraryActionListener: ItineraryActionListener?,
    private val mbpDisplay: MbpDisplay,
    private val repository: AirportCheckInCache
) : RecyclerView.Adapter<SegmentCardViewHolder>() {

    override fun getItemCount() = mapping.segments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SegmentCardViewHolder.create(parent, mbpDisplay)

    override fun onBindViewHolder(holder: SegmentCardViewHolder, position: Int) {
        val segmentMapping = mapping.segments[position]
        // A segment counts as past once its arrival is before now, and with no arrival date it
        // counts as upcoming. The check runs at every bind, so a card rebound later can turn past.
        val isPastTrip = segmentMapping.segment.arrivalDate?.isBefore(ZonedDateTime.now()) ?: false
        holder.bind(mapping.itinerary, segmentMapping.segment, segmentMapping, isPastTrip,
            itineraryActionListener, segmentSelectionListener, repository)
    }
}
