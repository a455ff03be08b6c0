/*
 * Fills a trip card's widgets from booking data. bindItinerary and bindSegmentDetails turn an
 * itinerary or a single segment into the arguments of renderItineraryCard, which sets the date,
 * times, duration, stops, airports and the check-in message for the current time. bindSegment
 * fills the boarding details area from the segment's boarding pass records, and falls back to
 * placeholders or check-in hints when there are none. Shared state lives in
 * SegmentCardViewHolder's hint flag: renderItineraryCard resets it and may set it, and bindSegment
 * reads it, so a card's render should run before its segment binding. Check-in availability is
 * looked up per departure airport code in the AirportCheckInCache passed in.
 */
package app.trips

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import app.boardingpass.MBPHelper
import app.boardingpass.MbpDisplay
import app.checkin.AirportCheckInCache
import app.core.DefaultBaseComponents
import app.core.LocaleManager
import app.core.TextHelper
import app.core.TravelDateFormatter
import app.core.capitalizeWords
import app.core.getColorCompat
import app.res.ColorRes
import app.res.ColorResourceIds
import app.res.DimenRes
import app.res.StringIds
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.mbp.data.MBPDao
import org.threeten.bp.Duration
import org.threeten.bp.ZonedDateTime

/**
 * Holds no fields of its own; all state is either in the views it is handed or in
 * SegmentCardViewHolder's hint flag.
 */
object ItineraryViewBinder {
    
    
    @SuppressLint("SetTextI18n")
    private fun renderItineraryCard(
        view: View,
        itinerary: Booking.Itinerary,
        isItineraryView: Boolean,
        date: ZonedDateTime,
        flightNumbers: String,
        departure: ZonedDateTime,
        arrival: ZonedDateTime?,
        stops: Int,
        departureCode: String,
        departureName: String,
        arrivalCode: String,
        arrivalName: String,
        isActionable: Boolean,
        listener: SegmentCardViewHolder.Companion.ItineraryActionListener?,
        mobileCheckInAvailable: AirportCheckInCache
    ) {
        // The itinerary view shows a relative day description, while other views format the full
        // date with the locale from LocaleManager.
        view.findViewById<TextView>(ColorResourceIds.Y1).text =
            if (isItineraryView) TravelDateFormatter.describeRelativeDay(date, view.context)
            else TravelDateFormatter.formatterForDate(date, view.context, LocaleManager.getInstance().getLocale()).format(date)
    
        view.findViewById<TextView>(ColorResourceIds.f2).text = flightNumbers
        view.findViewById<TextView>(ColorResourceIds.b2).text =
            TravelDateFormatter.formatTimeLocalized(departure, view.context)
        // With no arrival, the arrival time text is emptied rather than left holding an old value.
        view.findViewById<TextView>(ColorResourceIds.d2).text = arrival?.let {
            TravelDateFormatter.formatTimeLocalized(
                it,
                view.context
            )
        } ?: ""
        // Day numbers are compared in each instant's own zone. For example, leaving at 23:00 on
        // day 100 and arriving at 01:30 on day 101 shows this indicator.
        view.findViewById<TextView>(ColorResourceIds.e2).visibility =
            if (arrival != null && departure.dayOfYear != arrival.dayOfYear) View.VISIBLE else View.GONE
    
        // The gap between the two instants is formatted as total hours and minutes. For example,
        // 10:00 to 12:35 reads 2 h 35 m, and a gap of 25 hours reads 25 h 00 m. With no arrival
        // the text is empty.
        val durationText = arrival?.let {
            TravelDateFormatter.hourMinuteText(view.context, Duration.between(departure, it))
        } ?: ""
        // Stop text is chosen by count. For example, 0 stops gives no text, 1 stop gives the c4
        // string, and 3 stops formats 3 into the d4 string.
        val stopsText = when (stops) {
            0 -> ""
            1 -> view.context.getString(StringIds.c4)
            else -> String.format(view.context.getString(StringIds.d4), stops)
        }
        // The stops text is appended straight after the duration, and no separator is inserted
        // here.
        view.findViewById<TextView>(ColorResourceIds.Z1).text = durationText + stopsText
    
        view.findViewById<TextView>(ColorResourceIds.a2).text = departureCode
        view.findViewById<TextView>(ColorResourceIds.c2).text = arrivalCode
    
        // Airport names are shown only in the itinerary view, but their text is set in every case.
        view.findViewById<TextView>(ColorResourceIds.T1).visibility = if (isItineraryView) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ColorResourceIds.U1).visibility = if (isItineraryView) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ColorResourceIds.T1).text = capitalizeWords(departureName)
        view.findViewById<TextView>(ColorResourceIds.U1).text = capitalizeWords(arrivalName)
    
        // These defaults stay in place when none of the time branches below match, and the hint
        // flag is cleared for this render.
        view.findViewById<View>(ColorResourceIds.b0).visibility = View.INVISIBLE
        view.findViewById<TextView>(ColorResourceIds.c0).visibility = View.GONE
        SegmentCardViewHolder.setHintShown(false)
    
        // The branches are tried in order, so a flight that departed within the last 30 minutes
        // never reaches the window checks, and the more-than-48-hours case is tried before the
        // check-in window.
        when {
            TravelDateFormatter.hasDepartedWithin30Min(date) -> {
                view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
                showCheckInGroup(view)
                view.findViewById<TextView>(ColorResourceIds.c0).text = view.context.getString(StringIds.j4)
                view.findViewById<TextView>(ColorResourceIds.c0).setTextColor(getColorCompat(view.context,
                    ColorRes.k))
                // Only this branch sets the hint flag. bindSegment reads the flag later to decide
                // whether to hide the check-in group.
                SegmentCardViewHolder.setHintShown(true)
            }
            TravelDateFormatter.isMoreThan48HoursBefore(date) -> {
                // When the departure airport has no mobile check-in, the E1 message is shown
                // across several lines; otherwise the text gives the time check-in opens.
                if (!isCheckInAvailable(departureCode, mobileCheckInAvailable)) {
                    view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
                    showCheckInGroup(view)
                    view.findViewById<TextView>(ColorResourceIds.c0).text = view.context.getString(StringIds.E1)
                    view.findViewById<TextView>(ColorResourceIds.c0).setTextColor(
                        getColorCompat(view.context, ColorRes.j)
                    )
                    applyMultilineStyle(view.context, view.findViewById(ColorResourceIds.c0))
                } else {
                    view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
                    showCheckInGroup(view)
                    view.findViewById<TextView>(ColorResourceIds.c0).text =
                        TravelDateFormatter.buildCheckInOpensText(date, view.context, LocaleManager.getInstance().getLocale())
                    view.findViewById<TextView>(ColorResourceIds.c0).setTextColor(
                        getColorCompat(view.context, ColorRes.j)
                    )
                }
            }
            TravelDateFormatter.isWithinCheckInWindow(date) -> {
                // Inside the window, the action button is shown only if the airport supports
                // mobile check-in.
                if (!isCheckInAvailable(departureCode, mobileCheckInAvailable)) {
                    view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
                    showCheckInGroup(view)
                    view.findViewById<TextView>(ColorResourceIds.c0).text = view.context.getString(StringIds.E1)
                    view.findViewById<TextView>(ColorResourceIds.c0).setTextColor(
                        getColorCompat(view.context, ColorRes.j)
                    )
                    applyMultilineStyle(view.context, view.findViewById(ColorResourceIds.c0))
                } else {
                    view.findViewById<Button>(ColorResourceIds.X1).visibility = View.VISIBLE
                    showCheckInGroup(view)
                    // Bold spans the whole p4 string, from index 0 to its length.
                    val text = TextHelper.makeBold(view.context.getString(StringIds.p4), 0, view.context.getString(StringIds.p4).length)
                    view.findViewById<TextView>(ColorResourceIds.c0).text = text
                    view.findViewById<TextView>(ColorResourceIds.c0).setTextColor(
                        getColorCompat(view.context, ColorRes.j)
                    )
                }
            }
        }
    
        view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
        view.findViewById<ConstraintLayout>(ColorResourceIds.W1).visibility = View.GONE
        view.findViewById<TextView>(ColorResourceIds.h2).visibility = View.GONE
    
        // The action button is hidden in the itinerary view and shown elsewhere. Its label is i2
        // when the card is actionable and L4 otherwise.
        view.findViewById<Button>(ColorResourceIds.X1).visibility =
            if (isItineraryView) View.GONE else View.VISIBLE
        view.findViewById<Button>(ColorResourceIds.X1).text = view.context.getString(if (isActionable) StringIds.i2 else StringIds.L4)
    
        view.findViewById<Button>(ColorResourceIds.X1).setOnClickListener {
            // The click forwards the itinerary and the actionable flag to the listener.
            onItineraryClick(listener, itinerary, isActionable, it)
        }
    }
    
    private fun onItineraryClick(listener: SegmentCardViewHolder.Companion.ItineraryActionListener?, itinerary: Booking.Itinerary, isActionable: Boolean, it: View) {
        // With a null listener, the click does nothing.
        listener?.onItineraryAction(itinerary, isActionable)
    }
    
    /**
     * Reduces a whole itinerary to one card. The departure time comes from its first segment, so
     * segments must not be empty, because first() throws on an empty list.
     */
    fun bindItinerary(
        view: View,
        itinerary: Booking.Itinerary,
        segmentMapping: MBPHelper.SegmentMbpMapping,
        isItineraryView: Boolean,
        isActionable: Boolean,
        listener: SegmentCardViewHolder.Companion.ItineraryActionListener?,
        mobileCheckInAvailable: AirportCheckInCache
    ) {
        val lastSegment = itinerary.segments.lastOrNull()
        // Arrival comes from the last segment. With no segments, it falls back to the last
        // boarding pass record's arrival, and it may end up null.
        val arrivalDate = lastSegment?.arrivalDate ?: segmentMapping.allSegmentMbps.lastOrNull()?.arrivalDateTime
        // Empty flight codes are dropped. For example, segment codes "AB1", "", "CD2" join as
        // "AB1" and "CD2" around the V0 separator. If every segment code is empty, the boarding
        // pass records' codes are used instead.
        val airlineCodes = itinerary.segments.mapNotNull { s -> s.displayFlightCode.takeIf { it.isNotEmpty() } }
            .ifEmpty { segmentMapping.allSegmentMbps.mapNotNull { m -> m.displayFlightCode.takeIf { it.isNotEmpty() } } }
            .joinToString(view.context.getString(StringIds.V0))
        val departureDate = itinerary.departureDate
    
        // The stop count is segments minus one, so two segments give one stop. The date header
        // uses the itinerary's departure date, while the time uses the first segment's.
        renderItineraryCard(
            view,
            itinerary,
            isItineraryView,
            departureDate,
            airlineCodes,
            itinerary.segments.first().departureDate,
            arrivalDate,
            itinerary.segments.size - 1,
            itinerary.departureAirportCode,
            itinerary.departureAirportName,
            itinerary.arrivalAirportCode,
            itinerary.arrivalAirportName,
            isActionable,
            listener,
            mobileCheckInAvailable
        )
    }
    
    /**
     * Has three outcomes: boarding details when a boarding pass record exists, check-in hints in
     * the check-in view, and placeholder details otherwise.
     */
    fun bindSegment(
        view: View,
        segment: Booking.Itinerary.Segment,
        segmentMapping: MBPHelper.SegmentMbpMapping,
        isCheckInView: Boolean,
        segmentListener: SegmentCardViewHolder.Companion.SegmentSelectionListener?,
        hintShowDecision: MbpDisplay,
        mobileCheckInAvailable: AirportCheckInCache
    ) {
        val isGhostMbpSupported = DefaultBaseComponents.isGhostMbpSupported()
        // With ghost support, the record whose passenger name matches the account's last name is
        // preferred, and the first record is the fallback either way. With no records, mbp is
        // null.
        val mbp = if (isGhostMbpSupported) {
            segmentMapping.allSegmentMbps.firstOrNull { matchesPassengerName(it) }
                ?: segmentMapping.allSegmentMbps.firstOrNull()
        } else {
            segmentMapping.allSegmentMbps.firstOrNull()
        }
    
        view.findViewById<ConstraintLayout>(ColorResourceIds.W1).visibility = View.VISIBLE
        view.findViewById<TextView>(ColorResourceIds.h2).visibility = View.GONE
        
        // The check-in group is shown by default and hidden again once a boarding pass record is
        // found.
        showCheckInGroup(view)
        if (mbp != null) {
            view.findViewById<ConstraintLayout>(ColorResourceIds.W1).visibility = View.VISIBLE
            hideCheckInGroup(view)
            
            // Seat details show when there is exactly one record, or when ghost support is on and
            // the chosen record matches the passenger name. For example, two records with no name
            // match hide the seat views.
            val showSeatDetails = segmentMapping.allSegmentMbps.size == 1 || (isGhostMbpSupported && matchesPassengerName(mbp))
            // Only non-ghost records count towards the button label and its visibility.
            val countActive = segmentMapping.nonGhostSegmentMbps.size
            val termVal = mbp.terminal
            val gateVal = mbp.gate
            val boardingDateVal = mbp.boardingDateTime?.let { TravelDateFormatter.formatTimeLocalized(it, view.context) }
            val seatVal = mbp.seat
    
            view.findViewById<TextView>(ColorResourceIds.T1).visibility = View.VISIBLE
            view.findViewById<TextView>(ColorResourceIds.U1).visibility = View.VISIBLE
    
            // TextHelper.firstNonEmpty chooses between each record value and the D1 string, so a
            // missing value is not shown as a blank field.
            view.findViewById<TextView>(ColorResourceIds.k2).text = TextHelper.firstNonEmpty(termVal, view.context.getString(StringIds.D1))
            view.findViewById<TextView>(ColorResourceIds.g2).text = TextHelper.firstNonEmpty(gateVal, view.context.getString(StringIds.D1))
            view.findViewById<TextView>(ColorResourceIds.V1).text = TextHelper.firstNonEmpty(boardingDateVal, view.context.getString(StringIds.D1))
            view.findViewById<TextView>(ColorResourceIds.j2).visibility = if (showSeatDetails) View.VISIBLE else View.GONE
            view.findViewById<TextView>(ColorResourceIds.i2).visibility = if (showSeatDetails) View.VISIBLE else View.GONE
            view.findViewById<TextView>(ColorResourceIds.i2).text = TextHelper.firstNonEmpty(seatVal, view.context.getString(StringIds.D1))
    
            view.findViewById<Button>(ColorResourceIds.X1).visibility = View.VISIBLE
    
            // One active record uses the j1 label. Any other count is formatted into i1, so three
            // records give i1 with 3.
            val btnText = if (countActive == 1) view.context.getString(StringIds.j1) else String.format(view.context.getString(
                StringIds.i1), countActive)
            view.findViewById<Button>(ColorResourceIds.X1).text = btnText
            
            // Whether the hint is visible, and what it says, is decided by the MbpDisplay passed
            // in, using the segment mapping.
            view.findViewById<TextView>(ColorResourceIds.h2).visibility = hintShowDecision.getSegmentVisibility(segmentMapping)
            view.findViewById<TextView>(ColorResourceIds.h2).text = hintShowDecision.getSegmentMessage(view.context, segmentMapping)
        
    
            // This replaces the VISIBLE set above: with only ghost records, the button is hidden
            // even though its label was set.
            if (segmentMapping.nonGhostSegmentMbps.isNotEmpty()) {
                view.findViewById<Button>(ColorResourceIds.X1).visibility = View.VISIBLE
            } else {
                view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
            }
    
            view.findViewById<Button>(ColorResourceIds.X1).setOnClickListener {
                // A click passes the segment to the selection listener, and does nothing if that
                // listener is null.
                onSegmentClick(segmentListener, segment, it)
            }
        } else if (isCheckInView) {
            // In the check-in view with no record, the details area is hidden and only check-in
            // messaging remains.
            view.findViewById<ConstraintLayout>(ColorResourceIds.W1).visibility = View.GONE
            val departureDate = segment.departureDate
            // If no branch matches and renderItineraryCard set the hint flag, the group stays
            // visible from the earlier showCheckInGroup call.
            when {
                TravelDateFormatter.isWithinCheckInWindow(departureDate) -> {
                    showCheckInGroup(view)
                }
                TravelDateFormatter.isMoreThan48HoursBefore(departureDate) -> {
                    val departureCode = segment.departureAirportCode
                    // When the airport supports mobile check-in, the opens-at text is shown.
                    // Otherwise the E1 message is shown in color v on up to three lines, and the
                    // action button is hidden.
                    if (isCheckInAvailable(departureCode, mobileCheckInAvailable)) {
                        showCheckInGroup(view)
                        view.findViewById<TextView>(ColorResourceIds.c0).text =
                            TravelDateFormatter.buildCheckInOpensText(segment.departureDate, view.context, LocaleManager.getInstance().getLocale())
                    } else {
                        view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
                        showCheckInGroup(view)
                        view.findViewById<TextView>(ColorResourceIds.c0).text = view.context.getString(StringIds.E1)
                        view.findViewById<TextView>(ColorResourceIds.c0).setTextColor(
                            getColorCompat(view.context, ColorRes.v)
                        )
                        applyMultilineStyle(view.context, view.findViewById(ColorResourceIds.c0))
                    }
                }
                // Reads the flag that renderItineraryCard sets only for flights that departed
                // within the last 30 minutes.
                !SegmentCardViewHolder.isHintShown() -> {
                    hideCheckInGroup(view)
                }
            }
        } else {
            val departureCode = segment.departureAirportCode
            // Outside the check-in view, the button is hidden only when the airport lacks mobile
            // check-in, and placeholder details are shown in either case.
            if (!isCheckInAvailable(departureCode, mobileCheckInAvailable)) {
                view.findViewById<Button>(ColorResourceIds.X1).visibility = View.GONE
            }
            // The ghost support flag decides whether the placeholder seat views are shown.
            showDefaultDetails(view, isGhostMbpSupported)
        }
    }
    
    private fun onSegmentClick(segmentListener: SegmentCardViewHolder.Companion.SegmentSelectionListener?, segment: Booking.Itinerary.Segment, it: View) {
        segmentListener?.onSegmentSelected(segment)
    }
    
    /**
     * Renders a single segment. The itinerary is still passed along for the click callback, and
     * actionability is true only inside the segment's check-in window.
     */
    fun bindSegmentDetails(
        view: View,
        itinerary: Booking.Itinerary,
        segment: Booking.Itinerary.Segment,
        isItineraryView: Boolean,
        listener: SegmentCardViewHolder.Companion.ItineraryActionListener?,
        mobileCheckInAvailable: AirportCheckInCache
    ) {
        val airlineCodes = if (isItineraryView) {
            // In the itinerary view, every segment's code is joined, including empty ones;
            // otherwise only this segment's code is shown.
            itinerary.segments.joinToString(view.context.getString(StringIds.V0)) { s -> s.displayFlightCode }
        } else {
            segment.displayFlightCode
        }
        val isActionable = TravelDateFormatter.isWithinCheckInWindow(segment.departureDate)
        // The stop count is fixed at 0, since a single segment is shown, and the segment's
        // departure serves as both the header date and the departure time.
        renderItineraryCard(
            view,
            itinerary,
            isItineraryView,
            segment.departureDate,
            airlineCodes,
            segment.departureDate,
            segment.arrivalDate,
            0,
            segment.departureAirportCode,
            segment.departureAirportName,
            segment.arrivalAirportCode,
            segment.arrivalAirportName,
            isActionable,
            listener,
            mobileCheckInAvailable
        )
    }
    
    private fun hideCheckInGroup(view: View) {
        // Hides the whole Z group in one call, rather than each view in it.
        view.findViewById<Group>(ColorResourceIds.Z).visibility = View.GONE
    }
    
    /**
     * The passenger name is trimmed, and the comparison ignores case, so " smith " matches a
     * stored "Smith". Surrounding spaces in the stored last name are not trimmed.
     */
    private fun matchesPassengerName(mbp: MBPDao): Boolean {
        val passengerName = mbp.paxName.trim()
        val storedLastName = DefaultBaseComponents.getAccountRepository().lastName
        return passengerName.equals(storedLastName, ignoreCase = true)
    }
        
    fun isCheckInAvailable(fromCode: String, mobileCheckInAvailable: AirportCheckInCache): Boolean {
        // Delegates the lookup by departure code to the cache passed in.
        return mobileCheckInAvailable.isCheckInAvailable(fromCode)
    }
    
   
    fun applyMultilineStyle(context: Context, textView: TextView) {
        // Allows up to three lines and replaces the height with the DimenRes.c size. The params
        // are assigned back so the view picks up the new height.
        textView.maxLines = 3
        textView.isSingleLine = false
    
        val params = textView.layoutParams
        params.height = context.resources.getDimensionPixelSize(DimenRes.c)
        textView.layoutParams = params
    }
    
    /**
     * Fills the details area with D1 placeholders and shows both airport name views; the a0 view
     * is hidden.
     */
    private fun showDefaultDetails(
        view: View,
        showSeatDetails: Boolean
    ) {
        view.findViewById<ConstraintLayout>(ColorResourceIds.W1).visibility = View.VISIBLE
        view.findViewById<View>(ColorResourceIds.a0).visibility = View.GONE
        view.findViewById<TextView>(ColorResourceIds.j2).visibility =
            if (showSeatDetails) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ColorResourceIds.i2).visibility =
            if (showSeatDetails) View.VISIBLE else View.GONE
    
        view.findViewById<TextView>(ColorResourceIds.k2).text = view.context.getString(StringIds.D1)
        view.findViewById<TextView>(ColorResourceIds.g2).text = view.context.getString(StringIds.D1)
        view.findViewById<TextView>(ColorResourceIds.V1).text = view.context.getString(StringIds.D1)
        view.findViewById<TextView>(ColorResourceIds.i2).text = view.context.getString(StringIds.D1)
    
        view.findViewById<TextView>(ColorResourceIds.T1).visibility = View.VISIBLE
        view.findViewById<TextView>(ColorResourceIds.U1).visibility = View.VISIBLE
    }
    
    private fun showCheckInGroup(view: View) {
        // The counterpart of hideCheckInGroup: it shows the whole Z group in one call.
        view.findViewById<Group>(ColorResourceIds.Z).visibility = View.VISIBLE
    }
}
