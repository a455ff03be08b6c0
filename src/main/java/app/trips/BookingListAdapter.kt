/*
 * Shows one card per booking in a RecyclerView. The card header shows a single itinerary's
 * airports and stops. Under it, one flight row is inflated per segment of every itinerary mapping
 * and appended to flights_list. Each row gets a departure time, a dotted line, an optional
 * multi-stop label and at most a few banners. The banners are chosen from mobile boarding pass
 * presence, the 48-hour check-in window, departure state and the airport check-in cache. Rows
 * appended in bind are removed only in onViewRecycled, and a click reports the booking at the
 * holder's current position.
 */
package app.trips

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.R

import app.core.LocaleManager
import app.core.TravelDateFormatter
import app.core.capitalizeWords

import app.checkin.AirportCheckInCache

import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.trips.data.TripType

import org.threeten.bp.ZonedDateTime

class BookingListAdapter(
    private val context: Context,
    private val bookingList: List<TripsListViewModel.BookingMbpMapping>,
    private val mobileCheckInAvailable: AirportCheckInCache,
) : RecyclerView.Adapter<BookingListAdapter.BookingViewHolder>() {

    /**
     * Created from the first parent's context in onCreateViewHolder, which always runs before
     * bind, and reused there to inflate every flight row.
     */
    private lateinit var inflater: LayoutInflater

    override fun onBindViewHolder(holder: BookingViewHolder, position: Int) = holder.bind(bookingList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingListAdapter.BookingViewHolder {
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
        // attachToRoot is false because RecyclerView attaches item views itself.
        val itemView = inflater.inflate(R.layout.list_item_booking_details, parent, false)
        return BookingViewHolder(itemView)
    }

    override fun onViewRecycled(holder: BookingViewHolder) {
        super.onViewRecycled(holder)
        // Empties flights_list so the next bind of this holder does not stack new rows on the old
        // ones.
        holder.clearSegmentViews()
    }

    override fun getItemCount() = bookingList.size

    /**
     * Assigned by the owner; while null, card clicks do nothing.
     */
    var bookingClickListener: ((Booking) -> Unit)? = null

    /**
     * Built on first use; SRC_IN paints lightRed over the dotted line image's visible pixels,
     * keeping only its shape.
     */
    private val highlightColorFilter: ColorFilter by lazy {
        PorterDuffColorFilter(ResourcesCompat.getColor(context.resources, R.color.lightRed, null), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Resolved once at construction from the adapter's context.
     */
    private val upcomingTextColor: Int = ResourcesCompat.getColor(context.resources, R.color.pink, null)

    private val pastTextColor: Int = ResourcesCompat.getColor(context.resources, R.color.pastTextColor, null)

    companion object {
        // True only strictly between 48 hours before travelDate and travelDate itself. For a 10:00
        // departure, now at 12:00 the day before (22 hours ahead) gives true, and 49 hours ahead
        // gives false.
        fun isWithinCheckInWindow(travelDate: ZonedDateTime): Boolean {
            val now = ZonedDateTime.now()
            return now.isAfter(travelDate.minusHours(48)) && now.isBefore(travelDate)
        }
    }

    inner class BookingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bookingMbpMapping: TripsListViewModel.BookingMbpMapping) {

            // first() throws NoSuchElementException if a booking has no itinerary mappings.
            var itinerary = bookingMbpMapping.itineraryMbpMappings.first().itinerary
            val booking = bookingMbpMapping.booking
            var isMultiStop = false

            // Return and open-jaw trips switch the header to the last itinerary after the first
            // one has landed and before the last one lands. For example, an outbound landing
            // Monday and a return landing Friday show the return leg on Wednesday.
            val isReturnItinerary =
                (booking.flightType == TripType.Return || booking.flightType == TripType.OpenJaw) &&
                    ZonedDateTime.now().isAfter(itinerary.arrivalDate) && ZonedDateTime.now()
                    .isBefore(booking.itineraries.last().arrivalDate)

            if (isReturnItinerary) {
                itinerary = booking.itineraries.last()
            }

            // Open-jaw matches both this check and the return check. It gets the simple header and
            // per-row labels, and also the reversed line on later itineraries.
            if (booking.flightType == TripType.MultiStop || booking.flightType == TripType.OpenJaw) {
                isMultiStop = true
            }

            itemView.findViewById<TextView>(R.id.bookingListViewDepartureTo).text =
                String.format(itemView.context.getString(R.string._home_widget_title_to_), itinerary.departureAirportName.capitalizeWords())
            itemView.findViewById<TextView>(R.id.bookingListViewArrivalTo).text =
                itinerary.arrivalAirportName.capitalizeWords()

            // Lists the arrival airport of every segment except the last. Segments A→B, B→C, C→D
            // give "B" and "C" joined by the separator string; a single segment gives an empty
            // label.
            itemView.findViewById<TextView>(R.id.bookingListViewVia).text =
                if (itinerary.segments.size > 1) {
                    String.format(
                        itemView.context.getString(R.string.trips_page_multistop_via_label),
                        itinerary
                            .segments.subList(0, itinerary.segments.size - 1)
                            .map { it.arrivalAirportName }
                            .joinToString(itemView.context.getString(R.string.trips_page_multi_via_separator))
                    )
                } else {
                    ""
                }

            // Exactly one of the two headers is visible: the complex group for simple trips, the
            // single text view for multi-stop.
            itemView.findViewById<Group>(R.id.trip_header_complex).visibility = if (!isMultiStop) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.trip_header_simple).visibility = if (isMultiStop) View.VISIBLE else View.GONE

            bookingMbpMapping.itineraryMbpMappings.forEachIndexed { index, itineraryMbpMapping ->
                itineraryMbpMapping.segments.forEach { segment ->
                    val isWithinCheckInWindow = isWithinCheckInWindow(segment.segment.departureDate)
                    val hasDeparted = TravelDateFormatter.hasDepartedWithin30Min(segment.segment.departureDate)
                    val hasMbps = segment.allSegmentMbps.isNotEmpty()
                    // The departure date formatted for the current locale, or empty when the
                    // segment has no date.
                    val departureTerminal =
                        if (segment.segment.departureDate == null) "" else TravelDateFormatter.dateFormatter(LocaleManager.getInstance().getLocale()).format(
                            segment.segment.departureDate
                        )
                    // flights_list is passed only so the row gets matching layout params; the row
                    // is attached later with addView.
                    val listItem = inflater.inflate(
                        R.layout.list_item_booking_details_flight,
                        itemView.findViewById(R.id.flights_list),
                        false
                    )
                    // Rows from the second itinerary onward on return and open-jaw trips use the
                    // reversed line.
                    listItem.findViewById<ImageView>(R.id.flightLineImageView).setImageResource(
                        if ((booking.flightType == TripType.Return || booking.flightType == TripType.OpenJaw) && index > 0) {
                            R.drawable.vertical_dotted_line_reverse
                        } else {
                            R.drawable.vertical_dotted_line
                        }
                    )

                    // Starts every row from a known state with these three banners hidden.
                    listItem.findViewById<TextView>(R.id.mobileBoardingPassAvailabilityBanner).visibility = View.GONE
                    listItem.findViewById<TextView>(R.id.mobileCheckInAvailabilityBanner).visibility = View.GONE
                    listItem.findViewById<TextView>(R.id.allFlightsCheckedInBanner).visibility = View.GONE

                    // If MBPs exist, show the banner and ignore everything else
                    when {
                        hasMbps -> {
                            listItem.findViewById<TextView>(R.id.mobileCheckInAvailabilityBanner).visibility = View.VISIBLE
                            listItem.findViewById<TextView>(R.id.allFlightsCheckedInBanner).visibility = View.GONE
                        }
                        isWithinCheckInWindow && hasDeparted.not() -> {
                            // Availability is looked up by the segment's departure airport code.
                            if (mobileCheckInAvailable.isCheckInAvailable(segment.segment.departureAirportCode)) {
                                listItem.findViewById<TextView>(R.id.mobileBoardingPassAvailabilityBanner).visibility = View.VISIBLE
                                listItem.findViewById<TextView>(R.id.allFlightsCheckedInBanner).visibility = View.GONE
                            } else {
                                listItem.findViewById<TextView>(R.id.mobileCheckInUnavailableBanner).visibility = View.VISIBLE
                                listItem.findViewById<TextView>(R.id.mobileBoardingPassAvailabilityBanner).visibility = View.GONE
                            }
                        }
                        hasDeparted -> {
                            listItem.findViewById<TextView>(R.id.mobileBoardingPassAvailabilityBanner).visibility = View.GONE
                            listItem.findViewById<TextView>(R.id.allFlightsCheckedInBanner).visibility = View.VISIBLE
                        }
                    }

                    listItem.findViewById<TextView>(R.id.flightDepartTime).text = departureTerminal ?: ""
                    // Reset flightDepartTime color to the same color, to avoid unexpected color change of item at recycled view holder.
                    if (segment.segment.departureDate != null && segment.segment.departureDate.isAfter(ZonedDateTime.now())) {
                        listItem.findViewById<TextView>(R.id.flightDepartTime).setTextColor(upcomingTextColor)
                        listItem.findViewById<ImageView>(R.id.flightLineImageView).clearColorFilter()
                    } else {
                        // When hasDeparted holds, only the all-checked-in banner stays visible,
                        // whatever the earlier branch chose.
                        if (hasDeparted) {
                            listItem.findViewById<TextView>(R.id.mobileBoardingPassAvailabilityBanner).visibility = View.GONE
                            listItem.findViewById<TextView>(R.id.mobileCheckInAvailabilityBanner).visibility = View.GONE
                            listItem.findViewById<TextView>(R.id.allFlightsCheckedInBanner).visibility = View.VISIBLE
                        } else {
                            // Other past flights get pastTextColor, lose every banner and have
                            // their line tinted with highlightColorFilter.
                            listItem.findViewById<TextView>(R.id.flightDepartTime).setTextColor(pastTextColor)
                            listItem.findViewById<TextView>(R.id.mobileBoardingPassAvailabilityBanner).visibility = View.GONE
                            listItem.findViewById<TextView>(R.id.mobileCheckInAvailabilityBanner).visibility = View.GONE
                            listItem.findViewById<TextView>(R.id.allFlightsCheckedInBanner).visibility = View.GONE
                            listItem.findViewById<ImageView>(R.id.flightLineImageView).setColorFilter(highlightColorFilter)
                        }
                    }

                    // Multi-stop rows carry a label built from the segment's departure and arrival
                    // airport names.
                    if (isMultiStop) {
                        val stopText = context.getString(
                            R.string.trips_page_multistop_from_label,
                            segment.segment.departureAirportName, segment.segment.arrivalAirportName
                        )
                        listItem.findViewById<TextView>(R.id.multiStopFlightLabelText).visibility = View.VISIBLE
                        listItem.findViewById<TextView>(R.id.multiStopFlightLabelText).text = stopText
                    } else {
                        listItem.findViewById<TextView>(R.id.multiStopFlightLabelText).visibility = View.GONE
                    }
                    // Rows accumulate in flights_list until clearSegmentViews runs.
                    itemView.findViewById<LinearLayout>(R.id.flights_list).addView(listItem)
                }
            }
            // The position is read at click time, not captured at bind, so the click follows moved
            // items. NO_POSITION means the item was removed or layout is pending, so the click is
            // ignored.
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                bookingClickListener?.invoke(bookingList[adapterPosition].booking)
            }
        }

        /**
         * Called from onViewRecycled to drop every flight row that bind appended.
         */
        fun clearSegmentViews() {
            itemView.findViewById<LinearLayout>(R.id.flights_list).removeAllViews()
        }
    }
}
