/*
 * An MbpDisplay that always hides the segment-level hint and its text. It shows a single
 * itinerary-level hint when any segment has a mobile boarding pass.
 */
package app.boardingpass

import android.content.Context
import android.view.View
import app.res.R

/**
 * The display for segment lists: the ghost-pass hint is shown once for the itinerary, not on each
 * segment card.
 */
object AlternateMbpDisplay : MbpDisplay {

    override fun getSegmentVisibility(segmentMbpMapping: MBPHelper.SegmentMbpMapping): Int = View.GONE

    override fun getSegmentMessage(context: Context, segmentMbpMapping: MBPHelper.SegmentMbpMapping): String = ""

    override fun getItineraryVisibility(itineraryMbpMapping: MBPHelper.ItineraryMbpMapping): Int =
        if (itineraryMbpMapping.hasAnyMbpSegment()) View.VISIBLE else View.GONE

    override fun getItineraryMessage(context: Context, itineraryMbpMapping: MBPHelper.ItineraryMbpMapping): String =
        when {
            // Checked first, so an itinerary whose segments are all ghost passes gets Z0 rather
            // than a1.
            itineraryMbpMapping.allSegmentsOnlyGhost() -> context.getString(R.string.Z0)
            itineraryMbpMapping.hasAnyMbpSegment() -> context.getString(R.string.a1)
            else -> ""
        }
}
