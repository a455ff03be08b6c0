/*
 * Default MbpDisplay: a segment row is shown only when its mapping has ghost MBPs, and its message
 * depends on whether they are all or some of them, while the itinerary level is always hidden with
 * blank text.
 */
package app.boardingpass

import android.content.Context
import android.view.View
import app.res.R

object DefaultMbpDisplay : MbpDisplay {

    override fun getSegmentVisibility(segmentMbpMapping: MBPHelper.SegmentMbpMapping): Int {
        return if (segmentMbpMapping.hasGhostMbps) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun getSegmentMessage(context: Context, segmentMbpMapping: MBPHelper.SegmentMbpMapping): String {
        return when {
            // Order matters: hasOnlyGhostMbps is checked first so that case gets Z0 even when
            // hasGhostMbps is also set; with no ghost MBPs the text is empty, matching GONE
            // visibility.
            segmentMbpMapping.hasOnlyGhostMbps -> context.getString(R.string.Z0)
            segmentMbpMapping.hasGhostMbps -> context.getString(R.string.a1)
            else -> ""
        }
    }

    override fun getItineraryVisibility(itineraryMbpMapping: MBPHelper.ItineraryMbpMapping): Int {
        // Hidden whatever the mapping holds.
        return View.GONE
    }

    // Itinerary-level messages are not shown; always blank.
    override fun getItineraryMessage(context: Context, itineraryMbpMapping: MBPHelper.ItineraryMbpMapping): String {
        return ""
    }

}
