/*
 * Shows a booked trip's itinerary. Once the view model publishes a trip mapping, the fragment
 * binds the destination title, the booking reference, the segment cards, a horizontal row of
 * extras, the check-in and manage buttons, and a weather widget when weather data arrives.
 * isSingleSegmentView picks one of two forms for the segment area: views inflated one after
 * another into a linear container, or a horizontal snapping RecyclerView whose scroll position
 * drives a shared transfer-time banner. Clicks on cards, segments and links go back to the view
 * model, whose navigation events become activity navigation; extras and buttons open a web view
 * directly. onCreate initialises the view model from the fragment arguments, so the fragment must
 * be given arguments, as newInstance does, before any binding runs.
 */
package app.trips

import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.trips.data.ItineraryExtra
import com.jalvalor.android.weather.WeatherWidget
import com.jalvalor.android.webview.SWebViewActivity
import com.jalvalor.android.webview.WebViewActivity

import app.api.AegeanUrls

import app.boardingpass.AlternateMbpDisplay
import app.boardingpass.DefaultMbpDisplay
import app.boardingpass.MBPHelper.ItineraryMbpMapping
import app.boardingpass.MbpDisplay

import app.core.TypefaceSpan
import app.core.TravelDateFormatter
import app.core.getBaseActivity

import app.navigation.NavigationEvent

import app.res.AttrRes
import app.res.BookingBools
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.DrawableRes
import app.res.StringIds
import app.res.Styleables

import net.orandja.shadowlayout.ShadowLayout
import app.trips.SegmentCardViewHolder.Companion.ItineraryActionListener
import app.trips.SegmentCardViewHolder.Companion.SegmentSelectionListener

import org.threeten.bp.Duration
import org.threeten.bp.ZonedDateTime

@Suppress("TooManyFunctions")
class ItineraryFragment : Fragment(), ExtraAdapter.OnExtraClickListener,
    SegmentSelectionListener, ItineraryActionListener {
    /**
     * Scoped to this fragment, so the same instance survives view recreation while the fragment
     * lives. It is created on first access, which happens in onCreate.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(TripDetailsItineraryViewModel::class.java)
    }
    private val wideLayout by lazy {
        // Read from resources once, on first use, so it reflects the configuration at that moment.
        // isWideScreen reads it for the transfer index clamp in the segment list.
        resources.getBoolean(BookingBools.is_wide_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments bundle was set. The fragment must therefore
        // come from newInstance, or be given arguments, before it is added.
        viewModel.init(requireArguments())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(DimenResourceIds.fragment_itinerary, container, false) as ViewGroup
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers use the view lifecycle, so they stop at onDestroyView and are registered
        // again when a new view is created.
        viewModel.navigationEvents.observe(viewLifecycleOwner, messageObserver)
        // Runs the full bind for every emitted mapping. Each bind step looks its views up inside
        // this root view.
        viewModel.tripDetail.observe(viewLifecycleOwner) { itineraryMapping ->
            // Nothing to bind without data
            itineraryMapping ?: return@observe

            val itineraryDetail = itineraryMapping.itinerary

            // Bind the components
            bindArrivalTitle(view, itineraryDetail)
            bindBookingReference(view.findViewById(ColorResourceIds.booking_reference), itineraryDetail)
            bindItineraryContent(itineraryMapping, view)
            setupItineraryList(view.findViewById(ColorResourceIds.extras_list), itineraryMapping)
            bindActionButtons(view, itineraryMapping)
            // Weather is observed only after trip data exists, because the weather title needs the
            // arrival airport name from this itinerary.
            observeWeather(view, itineraryDetail)
        }
    }

    private fun observeWeather(contentView: View, itinerary: Booking.Itinerary) {
        viewModel.weatherData.observe(this.viewLifecycleOwner) {
            // An empty list leaves the title and widget in their layout state, so they appear only
            // once there is data to show.
            if (it.isEmpty()) return@observe
            contentView.findViewById<TextView>(ColorResourceIds.weather_in_title).text =
                getString(StringIds.weather_in, itinerary.arrivalAirportName)
            contentView.findViewById<TextView>(ColorResourceIds.weather_in_title).visibility = View.VISIBLE
            contentView.findViewById<WeatherWidget>(ColorResourceIds.weather_widget).visibility = View.VISIBLE
            contentView.findViewById<WeatherWidget>(ColorResourceIds.weather_widget).setWeatherData(it)
        }
    }

    /**
     * When the fragment has no base activity, getBaseActivity yields null and the event is
     * dropped.
     */
    private val messageObserver = Observer<NavigationEvent> { msg ->
        getBaseActivity()?.navigateToWithBundle(msg.navigationOption, msg.arguments)
    }

    private fun setupItineraryList(view: RecyclerView, itineraryMapping: ItineraryMbpMapping) {
        // The see-map link is looked up from the fragment root, not from the list passed in.
        requireView().findViewById<TextView>(ColorResourceIds.see_map).setOnClickListener {
            viewModel.onSeeMapClicked()
        }

        // Horizontal list of extras
        val extrasLayoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false,
        )

        view.layoutManager = extrasLayoutManager
        // Fixed size lets RecyclerView skip laying out the list itself when the adapter contents
        // change.
        view.setHasFixedSize(true)
        // Extras are rebuilt on each trip emission from the booking's reference and surname. Their
        // clicks come back to this fragment through onExtraClick.
        view.adapter = ExtraAdapter(buildExtras(itineraryMapping), context, this)

        val snapHelper = LinearSnapHelper()
        // Snapping settles the horizontal list so that one extra rests at the centre after a
        // fling.
        snapHelper.attachToRecyclerView(view)
    }

    /**
     * Binds the itinerary content view with either a single segment view
     * or a segments list view based on the number of MBP segments.
     *
     * @param itineraryMapping The mapping containing itinerary data
     * @param view The root view of the fragment
     */
    private fun bindItineraryContent(itineraryMapping: ItineraryMbpMapping, view: View) {
        // The stacked form is used for one segment or for trips without MBP segments; every other
        // trip uses the scrolling list.
        if (isSingleSegmentView(itineraryMapping)) {
            bindSegmentViews(itineraryMapping, view, layoutInflater)
        } else {
            // The snap helper centres a segment card after scrolling, which lets the scroll
            // listener in bindSegmentsList pick the card under the centre.
            LinearSnapHelper().attachToRecyclerView(view.findViewById(ColorResourceIds.segments_list))
            bindSegmentsList(itineraryMapping, view)
        }

        // Make the content visible
        requireView().findViewById<ConstraintLayout>(ColorResourceIds.itinerary_content).visibility = View.VISIBLE
    }

    /**
     * Segment views are inflated one by one when there is a single segment
     * or no MBP segment at all.
     */
    private fun isSingleSegmentView(itineraryMapping: ItineraryMbpMapping): Boolean {
        val hasMbpSegments = itineraryMapping.numberOfMbpSegments > 0
        // Three segments with no MBP segment give true and are stacked. Two segments with one MBP
        // segment give false and use the scrolling list. A single segment is always stacked,
        // whatever its MBP count.
        return itineraryMapping.segments.size == 1 || !hasMbpSegments
    }

    /**
     * Binds the segments list inside the provided container
     *
     * @param itineraryMapping The mapping containing itinerary data
     * @param container The container containing the segments list view
     */

    private fun bindSegmentsList(itineraryMapping: ItineraryMbpMapping, container: View) {
        // The stacked container and the list share one layout, so the container is hidden before
        // the list is shown.
        container.findViewById<LinearLayout>(ColorResourceIds.segments_container).visibility = View.GONE
        val segmentsListView = container.findViewById<RecyclerView>(ColorResourceIds.segments_list)
        val itinerary = itineraryMapping.itinerary

        segmentsListView.visibility = View.VISIBLE
        // Without a repository the adapter is null and the list stays empty. AlternateMbpDisplay
        // matches the display bindActionButtons picks for the list layout.
        segmentsListView.adapter = viewModel.tripRepository?.let {
            SegmentCardsAdapter(
                mapping = itineraryMapping,
                segmentSelectionListener = this,
                itineraryActionListener = this,
                mbpDisplay = AlternateMbpDisplay,
                repository = it,
            )
        }
        segmentsListView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Starts at RecyclerView.NO_POSITION, which is -1. If the first scroll finds no
                // segment, the early return below leaves the transfer banner as it was.
                private var lastSegmentIndex = -1
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Probes the centre of the list first. When the centre falls between cards, it
                    // probes a point a quarter of the way across.
                    var idx =
                        findCenterChildPosition(recyclerView, 0.5f, 0.5f) ?: RecyclerView.NO_POSITION
                    if (idx == RecyclerView.NO_POSITION) {
                        idx =
                            findCenterChildPosition(recyclerView, 0.25f, 0.5f) ?: RecyclerView.NO_POSITION
                    }
                    // Maps the visible card to the segment whose onward transfer should show. Wide
                    // layouts clamp to the second-to-last segment: with 4 segments a visible index
                    // 3 becomes 2 and the transfer from segment 2 to 3 shows. Narrow layouts hide
                    // the banner instead when the last card is visible.
                    idx =
                        when {
                            idx == RecyclerView.NO_POSITION -> RecyclerView.NO_POSITION
                            isWideScreen -> minOf(idx, itinerary.segments.size - 2)
                            else -> if (idx < itinerary.segments.size - 1) idx else RecyclerView.NO_POSITION
                        }
                    // Rebinds only when the chosen index changes, not on every scrolled pixel.
                    if (idx == lastSegmentIndex) return
                    lastSegmentIndex = idx
                    if (idx != RecyclerView.NO_POSITION) {
                        // idx is at most segments.size − 2 here in both layouts, so idx + 1 stays
                        // inside the list.
                        bindTransferTime(
                            currentSegment = itinerary.segments[idx],
                            nextSegment = itinerary.segments[idx + 1],
                            transferView = container.findViewById<LinearLayout>(ColorResourceIds.transfer_layout),
                            transferTimeTextView = container.findViewById(ColorResourceIds.transfer_time),
                        )
                    } else {
                        container.findViewById<LinearLayout>(ColorResourceIds.transfer_layout).visibility = View.GONE
                    }
                }
            },
        )
        val layoutManager = LinearLayoutManager(segmentsListView.context, LinearLayoutManager.HORIZONTAL, false)
        val now = ZonedDateTime.now()
        // Starts the list at the first segment whose arrival is still in the future. indexOfFirst
        // yields -1 when every segment has already arrived.
        val scrollPosition = itinerary.segments.indexOfFirst { it.arrivalDate.isAfter(now) }
        layoutManager.scrollToPosition(scrollPosition)
        segmentsListView.layoutManager = layoutManager
        segmentsListView.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    val adapter = parent.adapter ?: return
                    // For the last adapter item only, adds 10 pixels on the trailing side so the
                    // final card does not sit flush with the list edge. The side flips with layout
                    // direction.
                    if (parent.getChildAdapterPosition(view) + 1 == adapter.itemCount) {
                        // Check if the RecyclerView is laid out in RTL
                        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                            outRect.left = 10 // Set left spacing for the last item in RTL
                        } else {
                            outRect.right = 10 // Add some extra space for the last item in LTR
                        }
                    }
                }
            },
        )
    }

    /**
     * Binds the segment views to the provided container
     *
     * @param itineraryMapping The mapping containing itinerary data
     * @param container The container view to hold the segment views
     * @param inflater The layout inflater
     */
    private fun bindSegmentViews(itineraryMapping: ItineraryMbpMapping, container: View, inflater: LayoutInflater) {
        // Hides the list-only views (the transfer banner and the segments list) and shows the
        // stacked container, the reverse of bindSegmentsList.
        container.findViewById<LinearLayout>(ColorResourceIds.transfer_layout).visibility = View.GONE
        container.findViewById<LinearLayout>(ColorResourceIds.segments_container).visibility = View.VISIBLE
        container.findViewById<RecyclerView>(ColorResourceIds.segments_list).visibility = View.GONE

        // Each inflated view takes its layout params from the segments container but is attached
        // only by the addView at the end of the loop. Segment data come from the mapping, while
        // indices and neighbours are read from the itinerary's own segment list.
        val itinerary = itineraryMapping.itinerary
        // Inflate a view for each segment
        itineraryMapping.segments.forEachIndexed { index, segment ->

            // Inflate a new view for the segment
            val segmentView = inflater.inflate(
                DimenResourceIds.item_itinerary_segment,
                requireView().findViewById(ColorResourceIds.segments_container),
                false,
            )

            // With one segment, the check-in flag depends on the itinerary departing within 48
            // hours. Both binders need the repository, so nothing is bound when it is null.
            if (itineraryMapping.segments.size == 1) {
                // Single segment - position and bind normally
                val hasCheckInButton = TravelDateFormatter.isWithin48HoursBefore(itinerary.departureDate)

                viewModel.tripRepository?.let {
                    ItineraryViewBinder.bindItinerary(
                        segmentView,
                        itinerary,
                        segment,
                        true,
                        hasCheckInButton,
                        this,
                        it,
                    )
                    // bindSegment receives the itinerary's first raw segment together with the
                    // mapping entry. It uses DefaultMbpDisplay, the display bindActionButtons also
                    // picks for the stacked layout.
                    ItineraryViewBinder.bindSegment(
                        segmentView,
                        itinerary.segments.first(),
                        segment,
                        true,
                        this,
                        DefaultMbpDisplay,
                        it,
                    )
                }
            } else {
                // Multiple segments - use custom layout
                segmentView.findViewById<ConstraintLayout>(ColorResourceIds.segment_header).visibility = View.VISIBLE
                // Stacked multi-segment views keep the header but hide the marker and the label.
                // INVISIBLE keeps the marker's space in the layout; GONE on the label does not.
                segmentView.findViewById<View>(ColorResourceIds.segment_marker).visibility = View.INVISIBLE
                segmentView.findViewById<TextView>(ColorResourceIds.segment_label).visibility = View.GONE

                // The mapping entry wraps a raw itinerary segment, which is what the detail binder
                // and the transfer time use.
                val mbpSegment = segment.segment

                // The first view shows full details. Every later view hides the details group and
                // shows the gap since the previous segment instead; the last-index case and the
                // else case run the same steps.
                when (index) {
                    0 -> viewModel.tripRepository?.let {
                        ItineraryViewBinder.bindSegmentDetails(segmentView, itinerary, mbpSegment, true, this, it)
                    }

                    itinerary.segments.size - 1 -> {
                        viewModel.tripRepository?.let {
                            ItineraryViewBinder.bindSegmentDetails(segmentView, itinerary, mbpSegment, true, this, it)
                        }
                        segmentView.findViewById<Group>(ColorResourceIds.trip_or_flight_details).visibility = View.GONE
                        // index is at least 1 in this branch, because index 0 matches the first
                        // case, so index − 1 exists.
                        val previousSegment = itinerary.segments[index - 1]
                        val segmentTimeTextView =
                            segmentView.findViewById<TextView>(ColorResourceIds.trip_or_flight_transfer_time)
                        // No banner view is passed, so bindTransferTime only fills and shows this
                        // segment's own transfer text.
                        bindTransferTime(previousSegment, mbpSegment, null, segmentTimeTextView)
                    }

                    else -> {
                        viewModel.tripRepository?.let {
                            ItineraryViewBinder.bindSegmentDetails(segmentView, itinerary, mbpSegment, true, this, it)
                        }
                        segmentView.findViewById<Group>(ColorResourceIds.trip_or_flight_details).visibility = View.GONE
                        val previousSegment = itinerary.segments[index - 1]
                        val segmentTimeTextView =
                            segmentView.findViewById<TextView>(ColorResourceIds.trip_or_flight_transfer_time)
                        bindTransferTime(previousSegment, mbpSegment, null, segmentTimeTextView)
                    }
                }
            }

            // Add the segment view to the container
            container.findViewById<LinearLayout>(ColorResourceIds.segments_container).addView(segmentView)
        }
    }

    /**
     * Finds the adapter position of the child view under the given fractions
     * of the RecyclerView's width and height.
     *
     * @param recyclerView The RecyclerView to search in.
     * @param xFrac Fraction of the width.
     * @param yFrac Fraction of the height.
     * @return The position of the child, or null if no child is found there.
     */
    private fun findCenterChildPosition(recyclerView: RecyclerView, xFrac: Float, yFrac: Float): Int? {
        // Coordinates are in the RecyclerView's own pixels: with a width of 1080 and an xFrac of
        // 0.25, the probe sits at x = 270.
        val centerChildView =
            recyclerView.findChildViewUnder(
                recyclerView.width * xFrac,
                recyclerView.height * yFrac,
            )
        val vh =
            centerChildView?.let { recyclerView.getChildViewHolder(it) }
        // adapterPosition is NO_POSITION while an adapter update is pending. Callers therefore get
        // null when there is no child and -1 when the child has no position yet.
        val pos = vh?.adapterPosition
        return pos
    }

    private fun createBookingExtra(itineraryMapping: ItineraryMbpMapping): ItineraryExtra {
        val itinerary = itineraryMapping.itinerary
        // Without MBP segments, the seats extra goes to the seat redirect URL. With any MBP
        // segment, it goes to the same direct identification request the check-in button uses,
        // including that request's body.
        val api =
            if (itineraryMapping.numberOfMbpSegments == 0) {
                AegeanUrls.SeatRedirectUrl(
                    itinerary.booking.pnr,
                    itinerary.booking.lastname,
                )
            } else {
                AegeanUrls.DirectIdentRequest(itinerary.booking.lastname, itinerary.booking.pnr)
            }
        return ItineraryExtra(
            StringIds.itinerary_extra_seats,
            DrawableRes.ic_extra_seats,
            api.uri.toString(),
            api.body,
        )
    }

    private fun buildExtras(itineraryMapping: ItineraryMbpMapping): ArrayList<ItineraryExtra> {
        val itinerary = itineraryMapping.itinerary
        // The order here is the display order in the horizontal list: baggage, seats, hotel, car.
        // The hotel and car URLs take the current screen orientation, falling back to 0 when the
        // fragment has no activity.
        return arrayListOf(
            ItineraryExtra(
                StringIds.itinerary_extra_baggage,
                DrawableRes.ic_extra_baggage,
                AegeanUrls.AddBaggageExtra(
                    itinerary.booking.pnr,
                    itinerary.booking.lastname,
                ).uri.toString(),
            ),
            createBookingExtra(itineraryMapping),
            ItineraryExtra(
                StringIds.itinerary_extra_hotel,
                DrawableRes.ic_extra_hotel,
                AegeanUrls.BookHotel(
                    activity?.resources?.configuration?.orientation ?: 0,
                ).uri.toString(),
            ),
            ItineraryExtra(
                StringIds.itinerary_extra_car,
                DrawableRes.ic_extra_car,
                AegeanUrls.RentACar(activity?.resources?.configuration?.orientation ?: 0).uri.toString(),
            ),
        )
    }

    private fun hasCheckInSegment(itinerary: Booking.Itinerary): Boolean {
        // True when any segment's departure airport allows check-in. A missing repository counts
        // as not available.
        return itinerary.segments.any { segment ->
            viewModel.tripRepository?.isCheckInAvailable(segment.departureAirportCode) ?: false
        }
    }

    private fun bindActionButtons(contentView: View, itineraryMapping: ItineraryMbpMapping) {
        val manageButton = contentView.findViewById<Button>(ColorResourceIds.manage_booking_button)
        val checkInButton = contentView.findViewById<Button>(ColorResourceIds.check_in_button)
        val checkInButtonShadow = contentView.findViewById<ShadowLayout>(ColorResourceIds.check_in_button_shadow)
        val infoText = contentView.findViewById<TextView>(ColorResourceIds.itinerary_info)
        val itinerary = itineraryMapping.itinerary

        // Picks the same display as the segment area, so the info message matches the layout in
        // use.
        val mbpDisplay: MbpDisplay =
            if (isSingleSegmentView(itineraryMapping)) DefaultMbpDisplay else AlternateMbpDisplay
        infoText.visibility = mbpDisplay.getItineraryVisibility(itineraryMapping)
        infoText.text = mbpDisplay.getItineraryMessage(contentView.context, itineraryMapping)
        // Each segment overrides the button state set by the previous one
        itinerary.segments.forEach {
            val segmentIsWithin48Hours = TravelDateFormatter.isWithin48HoursBefore(it.departureDate)

            var checkInIsAvailable = false
            if (segmentIsWithin48Hours) {
                checkInIsAvailable = viewModel.tripRepository?.isCheckInAvailable(
                    it.departureAirportCode,
                ) ?: false
            }

            // A segment qualifies only when it departs within 48 hours and its departure airport
            // allows check-in.
            val shouldShowCheckInButton =
                (segmentIsWithin48Hours && checkInIsAvailable)

            if (shouldShowCheckInButton) {
                checkInButton.visibility = View.VISIBLE
                checkInButtonShadow.visibility = View.VISIBLE
                checkInButton.setText(StringIds.check_in)
            } else {
                checkInButton.visibility = View.GONE
                checkInButtonShadow.visibility = View.GONE
            }
        }
        // The chain below sets the button again. When the itinerary departed within the last 30
        // minutes, each segment decides in turn and the last segment's result stays. The button
        // shows only if that segment allows check-in, departs within 48 hours and has not itself
        // departed within 30 minutes; it reads boarding pass when MBP segments exist.
        if (TravelDateFormatter.hasDepartedWithin30Min(itinerary.departureDate)) {
            itinerary.segments.forEach { segment ->
                val checkIn = viewModel.tripRepository?.isCheckInAvailable(
                    segment.departureAirportCode,
                ) ?: false
                if (checkIn && TravelDateFormatter.isWithin48HoursBefore(segment.departureDate) &&
                    !TravelDateFormatter.hasDepartedWithin30Min(segment.departureDate)
                ) {
                    checkInButton.setVisibility(View.VISIBLE)
                    checkInButtonShadow.setVisibility(View.VISIBLE)
                    if (itineraryMapping.hasMbpSegments()) {
                        checkInButton.setText(StringIds.boarding_pass)
                    } else {
                        checkInButton.setText(StringIds.check_in)
                    }
                } else {
                    checkInButton.setVisibility(View.GONE)
                    checkInButtonShadow.setVisibility(View.GONE)
                }
            }
        } else if (itineraryMapping.hasMbpSegments()) {
            checkInButton.setVisibility(View.VISIBLE)
            checkInButtonShadow.setVisibility(View.VISIBLE)
            checkInButton.setText(StringIds.boarding_pass)
        } else if (TravelDateFormatter.isWithin48HoursBefore(itinerary.departureDate) &&
            hasCheckInSegment(itinerary)
        ) {
            checkInButton.setVisibility(View.VISIBLE)
            checkInButtonShadow.setVisibility(View.VISIBLE)
            checkInButton.setText(StringIds.check_in)
        } else {
            checkInButton.setVisibility(View.GONE)
            checkInButtonShadow.setVisibility(View.GONE)
        }
        // Set click listener for manage button
        manageButton.setOnClickListener {
            // The URL is built at click time from the booking's surname and reference, and it
            // opens in the web view activity together with its request body.
            val bookingApi =
                AegeanUrls.bookingLookup(itinerary.booking.lastname, itinerary.booking.pnr)
            BaseActivity.openWebView(
                SWebViewActivity::class.java,
                bookingApi.uri,
                bookingApi.body,
                StringIds.manage_booking,
                false,
            )
        }

        // Set click listener for check-in button
        checkInButton.setOnClickListener {
            // Opens the check-in request whether the label reads check-in or boarding pass.
            val checkInApi =
                AegeanUrls.DirectIdentRequest(itinerary.booking.lastname, itinerary.booking.pnr)
            BaseActivity.openWebView(
                SWebViewActivity::class.java,
                checkInApi.uri,
                checkInApi.body,
                StringIds.check_in,
                false,
            )
        }

        // Highlight the check-in button when it is shown, otherwise the manage button
        val isCheckInVisible = checkInButton.visibility == View.VISIBLE

        // Reads the visibility left by the chain above, so it must run after it. Only one of the
        // two buttons gets the primary style here.
        if (isCheckInVisible) {
            TextViewCompat.setTextAppearance(checkInButton, Styleables.TextAppearance_PrimaryButton)
            checkInButton.setBackgroundResource(DrawableRes.bg_primary_button)
        } else {
            TextViewCompat.setTextAppearance(manageButton, Styleables.TextAppearance_PrimaryButton)
            manageButton.setBackgroundResource(DrawableRes.bg_primary_button)
        }
    }

    private fun bindBookingReference(bookingReference: TextView, itinerary: Booking.Itinerary) {
        val bnprText = itinerary.booking.pnr
        // Without a booking reference, the row is hidden and no font is requested.
        if (bnprText == null) {
            bookingReference.visibility = View.GONE
            return
        }
        val text =
            SpannableString(getString(StringIds.booking_reference_format, bnprText))
        bookingReference.text = text
        val typedArray =
            bookingReference.context.obtainStyledAttributes(
                Styleables.TextAppearance_BookingReference,
                intArrayOf(AttrRes.fontFamily),
            )
        // Index 0 is the single requested attribute. A result of 0 means the style names no font
        // family, so the reference keeps the default font.
        val fontResourceId = typedArray.getResourceId(0, 0)

        if (fontResourceId != 0) {
            // Apply the font to the reference part once it is loaded
            ResourcesCompat.getFont(
                bookingReference.context,
                fontResourceId,
                object : ResourcesCompat.FontCallback() {
                    override fun onFontRetrieved(typeface: Typeface) {
                        // Styles the last bnprText.length characters, so the format string must
                        // end with the reference. With a 20-character text and a 6-character
                        // reference, the span covers positions 14 to 20.
                        text.setSpan(
                            TypefaceSpan(typeface),
                            text.length - bnprText.length,
                            text.length,
                            0,
                        )
                        // Assigning the text again makes the TextView show the new span.
                        bookingReference.text = text
                    }

                    // On failure the text keeps its default font.
                    override fun onFontRetrievalFailed(reason: Int) {}
                },
                Handler(Looper.getMainLooper()),
            )
        }
        typedArray.recycle()
    }

    /**
     * Binds the arrival airport details to the views.
     *
     * @param itineraryDetail The itinerary detail containing the arrival airport information.
     */
    private fun bindArrivalTitle(view: View, itineraryDetail: Booking.Itinerary) {
        // The title uses the arrival airport name. The link beside it hands the click to the view
        // model instead of navigating here.
        view.findViewById<TextView>(ColorResourceIds.arrival_title).text =
            getString(StringIds.trip_to_destination, itineraryDetail.arrivalAirportName)
        view.findViewById<TextView>(ColorResourceIds.arrival_airport_link).setOnClickListener {
            viewModel.onArrivalAirportClicked()
        }
    }

    /**
     * Forwards to wideLayout, which is read lazily.
     */
    private val isWideScreen
        get() = wideLayout

    override fun onItineraryAction(itinerary: Booking.Itinerary, openCheckIn: Boolean) {
        // Passes the itinerary, and whether check-in should open, to the view model.
        viewModel.onCardClicked(itinerary, openCheckIn)
    }

    override fun onSegmentSelected(segment: Booking.Itinerary.Segment) {
        // Hands the tapped segment to the view model.
        viewModel.onSegmentClicked(segment)
    }

    override fun onExtraClick(extra: ItineraryExtra) {
        // isAdded skips clicks delivered after the fragment has left its activity. The extra's
        // URL, optional post body and title go straight to the plain web view activity.
        if (isAdded) {
            BaseActivity.openWebView(WebViewActivity::class.java, Uri.parse(extra.url), extra.postBody, extra.title, false)
        }
    }

    companion object {

        /**
         * Creates a new instance of ItineraryFragment.
         *
         * @param arguments Bundle containing arguments required by the fragment.
         * @return A new instance of ItineraryFragment.
         */
        fun newInstance(arguments: Bundle): ItineraryFragment {
            // Arguments are set before the fragment is added, which onCreate needs for
            // requireArguments.
            return ItineraryFragment().apply {
                this@apply.arguments = arguments
            }
        }
    }

    /**
     * Binds the transfer time information to the provided TextView.
     *
     * @param currentSegment The current flight segment
     * @param nextSegment The next flight segment
     * @param transferView Optional view shown together with the transfer time
     * @param transferTimeTextView The TextView to display the transfer time
     */
    private fun bindTransferTime(
        currentSegment: Booking.Itinerary.Segment?,
        nextSegment: Booking.Itinerary.Segment?,
        transferView: View?,
        transferTimeTextView: TextView,
    ) {
        // If either segment is missing, the text falls back to the unavailable string. In both
        // cases the text view is made visible.
        if (currentSegment != null && nextSegment != null) {
            // The gap runs from the current segment's arrival to the next segment's departure:
            // arriving at 10:05 and departing at 12:35 gives 2 hours 30 minutes.
            val transferDuration =
                Duration.between(currentSegment.arrivalDate, nextSegment.departureDate)
            // Format the duration as total hours and minutes
            val formattedTransferTime =
                TravelDateFormatter.hourMinuteText(requireContext(), transferDuration)

            // Set the transfer time text in the TextView
            val fullTransferText =
                getString(
                    StringIds.transfer_time_to,
                    formattedTransferTime,
                    nextSegment.departureAirportName,
                )
            val spannableString = SpannableString(fullTransferText)
            // Bolds the first formattedTransferTime.length characters, so the transfer_time_to
            // format must begin with the duration argument.
            spannableString.setSpan(
                StyleSpan(android.graphics.Typeface.BOLD),
                0,
                formattedTransferTime.length,
                0,
            )
            transferTimeTextView.text = spannableString
        } else {
            transferTimeTextView.text = transferTimeTextView.context.getString(StringIds.transfer_time_unavailable)
        }
        // The shared banner is shown only when one is passed, as the list scroll listener does;
        // stacked views pass null.
        transferView?.let {
            it.visibility = View.VISIBLE
        }
        transferTimeTextView.visibility = View.VISIBLE
    }
}
