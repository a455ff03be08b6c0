/*
 * Contract that turns MBPHelper segment and itinerary mappings into message text, resolved through
 * a Context, and an Android View visibility constant, separately for each level.
 */
package app.boardingpass

import android.content.Context

interface MbpDisplay {

    fun getItineraryMessage(context: Context, itineraryMbpMapping: MBPHelper.ItineraryMbpMapping): String

    fun getSegmentMessage(context: Context, segmentMbpMapping: MBPHelper.SegmentMbpMapping): String

    fun getSegmentVisibility(segmentMbpMapping: MBPHelper.SegmentMbpMapping): Int

    fun getItineraryVisibility(itineraryMbpMapping: MBPHelper.ItineraryMbpMapping) : Int
}
