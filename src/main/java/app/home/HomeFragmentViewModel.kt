/*
 * Runs the home screen's state. `refresh` loads the profile and bookings on an IO coroutine and
 * picks one itinerary to feature. It falls back to a stored boarding-pass flight when no booking
 * qualifies, then maps the chosen itinerary to boarding-pass data. That mapping feeds every card,
 * route, header, greeting and map LiveData through `postValue`, because the work runs off the main
 * thread. The click handlers read the same `mapping` and `isBookingBased` fields, so they only
 * navigate after a refresh has set them.
 */
package app.home

import android.app.Activity
import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import account.AccountRepository
import com.jalvalor.android.account.data.MyAegeanUserProfile
import app.analytics.ScreenName
import app.api.AegeanUrls
import app.boardingpass.MBPHelper
import app.checkin.AirportCheckInCache
import app.core.AppDataStore
import app.core.DefaultBaseComponents
import app.core.FormattedText
import app.core.SingleLiveEvent
import app.core.TravelDateFormatter
import app.navigation.NavigationController
import app.navigation.NavigationEvent
import app.res.ColorResourceIds
import app.res.StringIds
import app.trips.BookingRepository
import com.jalvalor.android.booking.data.Airport
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.mbp.data.MBPDao
import com.jalvalor.android.trips.TripDetailsActivity
import com.jalvalor.android.trips.data.TripType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.WeekFields

class HomeFragmentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One-shot navigation requests for the fragment to consume; every click handler reports its
     * result by posting here rather than navigating directly.
     */
    val navigationEvents = SingleLiveEvent<NavigationEvent>()

    private val accountRepository: AccountRepository by lazy { DefaultBaseComponents.getAccountRepository() }
    private val mbpHelper: MBPHelper by lazy { DefaultBaseComponents.getMbpHelper() }
    private val tripsRepository:BookingRepository  by lazy { DefaultBaseComponents.getSessionManager() }
    /**
     * Read once at construction, which forces the lazy account repository immediately;
     * `fetchProfileIfRequired` replaces it on each refresh.
     */
    private var profile: MyAegeanUserProfile = accountRepository.getUserProfile()

    /**
     * Boarding-pass mapping of the featured itinerary, written only by `refresh`; null means the
     * screen shows the no-itinerary state and the card handlers do nothing.
     */
    private var mapping: MBPHelper.ItineraryMbpMapping? = null
    /**
     * True when the featured itinerary came from the bookings list rather than a stored
     * boarding-pass flight; it selects which trip-details arguments are built.
     */
    private var isBookingBased= false



    fun onSegmentClicked(segment: Booking.Itinerary.Segment) {
        val args = MBPActivity.createArguments(segment)
        navigationEvents.postValue(NavigationEvent(NavigationController.NavOpt.Mbp, args))

    }

    /**
     * With `enableMBP` the booking's lastname and pnr are sent to the direct-identification
     * action; otherwise trip details open for this itinerary alone.
     */
    fun onCardClicked(itinerary: Booking.Itinerary, enableMBP: Boolean) {
        if (enableMBP) {
            itinerary.booking.run {
                navigationEvents.postValue(
                    NavigationEvent(
                        NavigationController.NavOpt.ApiAction(
                            StringIds.directIdentTitle,
                            AegeanUrls.DirectIdentRequest(lastname, pnr)
                        )
                    )
                )
            }
        } else {
            viewModelScope.launch {
                val args = TripDetailsActivity.createArguments(itinerary)
                navigationEvents.postValue(NavigationEvent(NavigationController.NavOpt.TripDetails, args))
            }
        }

    }




    /**
     * Converts the first upcoming stored boarding-pass flight into a one-segment itinerary on the
     * IO dispatcher; returns null when the helper finds none.
     */
    private suspend fun loadUpcomingFlightMbp(): Booking.Itinerary? {
        return withContext(Dispatchers.IO) {
            mbpHelper.getFirstUpcomingFlight(true)?.toItinerary()
        }
    }

    /**
     * Exposed read-only but cast back to mutable types inside this class to post values; both
     * flags start false, so neither state shows before the first refresh.
     */
    val noItinerary: LiveData<Boolean> = MediatorLiveData<Boolean>().apply { value = false }
    val hasItinerary: LiveData<Boolean> = MediatorLiveData<Boolean>().apply { value = false }
    val isSingleCard: LiveData<Boolean> = MutableLiveData(false)
    val isMultiCard: LiveData<Boolean> = MutableLiveData(false)
    val multiCardData: LiveData<MultiCardData> = MutableLiveData()
    val singleCardData: LiveData<SingleCardData> = MutableLiveData()
    val mapUri = MediatorLiveData<Uri>()
    val headerText: LiveData<FormattedText?> = MediatorLiveData()
    val greetingText: LiveData<FormattedText?> = MediatorLiveData()
    val departureAirportText: LiveData<FormattedText?> = MutableLiveData()
    val arrivalAirportText: LiveData<FormattedText?> = MutableLiveData()
    val connectionsText: LiveData<FormattedText?> = MutableLiveData()
    val fromAirport: LiveData<Airport> = MediatorLiveData()
    val toAirport: LiveData<Airport> = MediatorLiveData()

    val errorEvents = SingleLiveEvent<UiEvent>()

    /**
     * Consulted by `headerTextFor` to blank the header for departure airports where check-in is
     * not available.
     */
    val airportValidator: AirportCheckInCache = DefaultBaseComponents.airportCheckInCache

    fun getAegeanApp(): AegeanApp = getApplication<AegeanApp>()


    /**
     * Content for a one-segment card: always the first segment and its mapping, with `isCheckIn`
     * set from the 48-hour window.
     */
    data class SingleCardData(
        val itineraryMbpMapping: MBPHelper.ItineraryMbpMapping,
        val itinerary: Booking.Itinerary,
        val segmentMapping: MBPHelper.SegmentMbpMapping,
        val segment: Booking.Itinerary.Segment,
        val isCheckIn: Boolean
    )

    /**
     * Content for a multi-segment card; `nextSegmentIndex` is computed in `bindMultiCard` from the
     * id of the first segment that has not yet arrived.
     */
    data class MultiCardData(
        val itineraryMbpMapping: MBPHelper.ItineraryMbpMapping,
        val nextSegmentIndex: Int,
    )

    /**
     * `id` is compared with the resource constants; any other id is ignored. The itinerary button
     * may pass a null itinerary when nothing is featured.
     */
    fun onHomeButtonClicked(id: Int) {
        val itinerary = mapping?.itinerary
        when(id){
            ColorResourceIds.homepageButton -> navigationEvents.postValue(NavigationEvent(NavigationController.NavOpt.ScreenOpened(ScreenName.HOMEPAGE)))
             ColorResourceIds.itineraryButton -> navigationEvents.postValue(NavigationEvent(NavigationController.NavOpt.Itinerary(itinerary)))
            ColorResourceIds.tripDetailsButton -> onHomeCardClicked()
        }


    }
    private fun onHomeCardClicked() {
        val itinerary = mapping?.itinerary ?: return
        viewModelScope.launch {
            // A booking-based itinerary opens details for its whole booking; a boarding-pass
            // fallback only has its own synthetic itinerary.
            val args = if(isBookingBased) TripDetailsActivity.createBookingArguments( itinerary.booking) else TripDetailsActivity.createArguments(itinerary)
            navigationEvents.postValue(NavigationEvent(NavigationController.NavOpt.TripDetails, args))

        }

    }


    fun refresh(forceRefresh: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchProfileIfRequired()
            val bookings = tripsRepository.getBookings(forceRefresh)
            // Reset before each selection so a previous refresh's source cannot leak into this
            // one.
            isBookingBased = false
            val now = ZonedDateTime.now()
            // Earliest upcoming itinerary departing within the next week; otherwise a stored boarding pass flight
            var itinerary = bookings.flatMap { it.itineraries }.filter {
                (it.arrivalDate?.isAfter(now) == true) || it.departureDate.isAfter(now)
            }.filter {
                // Keeps itineraries still in progress or ahead that depart within seven days; e.g.
                // at Monday 10:00, a departure next Monday 09:00 stays and one at 11:00 is
                // dropped.
                it.departureDate.isBefore(now.plus(7, ChronoUnit.DAYS))
            }.minByOrNull {
                // Earliest departure wins; an empty list yields null and triggers the
                // boarding-pass fallback.
                it.departureDate
            }
            if (itinerary != null)
                isBookingBased = true

            if (itinerary == null) {
                itinerary = loadUpcomingFlightMbp()
            }
            mapping = itinerary?.let {
                // Maps only the chosen itinerary; an empty result from the helper leaves `mapping`
                // null, as if nothing was found.
                mbpHelper.mapItineraries(listOf(it)).firstOrNull()
            }
            // Cards are bound only for a found itinerary, but `updateScreenState` runs in both
            // cases so the empty state and header still refresh.
            mapping?.let { bindItinerary(it) }
            updateScreenState()
        }

    }

    /**
     * Contacts the server only when logged in, the stored first name is empty and no password
     * change is pending; a failure posts an error event and keeps the locally read profile.
     */
    private suspend fun fetchProfileIfRequired() {
        profile = accountRepository.getUserProfile()
        if (accountRepository.isLoggedIn() &&
            accountRepository.firstName.isEmpty() &&
            !accountRepository.isPendingPasswordChange()
        ) {
            try {
                profile = accountRepository.fetchProfile(accountRepository.getLoginToken()!!)
            } catch (e: Exception) {
                errorEvents.postValue(UiEvent.ErrorEvent(StringIds.profileLoadError))
            }
        }

    }

    private fun postMapUri(itinerary: Booking.Itinerary?) {
        // Uses the itinerary's arrival code when present, otherwise a destination code that
        // rotates by week of year.
        val code = itinerary?.arrivalAirportCode.takeIf {!it.isNullOrEmpty() } ?: AegeanUrls.DestinationImageUrl.codes[currentWeekIndex()]
        val mapUri = AegeanUrls.DestinationImageUrl(getAegeanApp(), code).build()
        this.mapUri.postValue(mapUri)
    }

    private fun bindRouteTexts(mapping: MBPHelper.ItineraryMbpMapping) {
        val itinerary = mapping.itinerary
        (departureAirportText as MutableLiveData<FormattedText?>).postValue(FormattedText(null, StringIds.departureAirportFormat, null, itinerary.departureAirportName))
        (arrivalAirportText as MutableLiveData<FormattedText?>).postValue(FormattedText(itinerary.arrivalAirportName))

        // Every segment's arrival except the last is a connection: segments A→B, B→C, C→D give B
        // and C; a single segment gives an empty list and a null text.
        val connectedAirports = itinerary.segments.subList(0, itinerary.segments.size - 1).map { it.arrivalAirportName }
        (connectionsText as MutableLiveData<FormattedText?>).postValue(if (connectedAirports.isNotEmpty()) {
            // Arguments are resolved when an activity is available; without one the names are
            // joined with a single space.
            FormattedText(null, StringIds.connectionsFormat, { activity: Activity? ->
                val delim = activity?.getString(StringIds.connectionsDelimiter) ?: " "
                arrayOf(connectedAirports.joinToString(delim))
            })
        } else {
            null
        })
    }

    private fun currentWeekIndex(): Int {
        val today = LocalDate.now()
        val weekFields = WeekFields.ISO
        val week = today.get(weekFields.weekOfYear()).let {
            // When the week number comes back as 0, the week of the date six days earlier is used
            // instead.
            if (it == 0) /* Week 0 happens sometimes */ LocalDate.now().minusDays(6).get(weekFields.weekOfYear()) else it
        }
        // The modulo keeps the index inside the code list; e.g. week 10 with 4 codes selects index
        // 2.
        return week % AegeanUrls.DestinationImageUrl.codes.size
    }


    private fun bindMultiCard(mapping: MBPHelper.ItineraryMbpMapping) {
        (isSingleCard as MutableLiveData<Boolean>).postValue(false)
        (isMultiCard as MutableLiveData<Boolean>).postValue(true)
        // First segment whose arrival is still ahead; its id is parsed as an Int minus one, so id
        // "2" gives index 1, and no such segment gives -1.
        val nextSegmentId = mapping.itinerary.segments.firstOrNull { it.arrivalDate.isAfter(ZonedDateTime.now()) }
        (multiCardData as MutableLiveData<MultiCardData>).postValue(MultiCardData(mapping, (nextSegmentId?.id?.toInt() ?: 0) - 1))
    }

    private fun bindSingleCard(mapping: MBPHelper.ItineraryMbpMapping) {
        (isSingleCard as MutableLiveData<Boolean>).postValue(true)
        (isMultiCard as MutableLiveData<Boolean>).postValue(false)

        val itinerary = mapping.itinerary
        // The single card always shows the first segment, even when the itinerary has several
        // segments but no boarding passes.
        val segmentMapping = mapping.segments.first()
        val segment = itinerary.segments.first()
        (singleCardData as MutableLiveData<SingleCardData>).postValue(SingleCardData(mapping, itinerary, segmentMapping, segment, isWithinCheckInWindow(itinerary)))
    }


    private fun bindItinerary(mapping: MBPHelper.ItineraryMbpMapping) {
        bindRouteTexts(mapping)
        // One segment, or no boarding passes at all, gives the single card; otherwise the
        // multi-segment card.
        if(mapping.itinerary.segments.size == 1 || mapping.numberOfMbpSegments == 0)
            bindSingleCard(mapping)
        else
            bindMultiCard(mapping)
    }


    /**
     * Checks in order: check-in unavailable gives empty text; inside the window with boarding
     * passes missing gives the check-in prompt; all segments covered gives empty text; then a
     * non-blank personalized message; null lets the caller use the default header.
     */
    private fun headerTextFor(itinerary: Booking.Itinerary?): FormattedText? {
        if (itinerary != null && !airportValidator.isCheckInAvailable(itinerary.departureAirportCode)) {
            return FormattedText()
        }

        if (isWithinCheckInWindow(itinerary)) {
            // Compares the field `mapping` with the argument, so this assumes the argument is
            // `mapping`'s own itinerary, as every current call passes.
            if (mapping?.numberOfMbpSegments != itinerary?.segments?.size)
                return FormattedText(null, StringIds.checkInHeader)
        }

        // All segments already have boarding passes
        val mbpSegments = mapping?.numberOfMbpSegments
        if (mbpSegments != null && itinerary?.segments != null && mbpSegments == itinerary.segments.size) {
            return FormattedText()
        }

        itinerary?.personalizedMessage?.takeIf { it.isNotBlank() }
            ?.let { return FormattedText(it) }
        return null
    }

    private fun updateHeaderText() {
        val headerText = headerTextFor(mapping?.itinerary) ?: FormattedText(null, StringIds.defaultHeader)
        // A null or blank first name falls back to the greeting without a name.
        val firstName = profile.firstName?.takeIf { !it.isNullOrBlank() }
        val greetingText = if (firstName != null) FormattedText(null, StringIds.greetingWithName, null, firstName)
        else FormattedText(null, StringIds.greeting)

        (this.headerText as MutableLiveData<FormattedText?>).postValue(headerText)
        (this.greetingText as MutableLiveData<FormattedText?>).postValue(greetingText)
    }




    private fun updateScreenState() {
        (noItinerary as MutableLiveData<Boolean>).postValue(mapping == null)
        (hasItinerary as MutableLiveData<Boolean>).postValue(mapping != null)
        postMapUri(mapping?.itinerary)
        updateHeaderText()
        if (mapping == null) {
            // Without a featured itinerary the cached booking-form airports are shown; each is
            // posted only when it differs from the current value.
            val fromAirport = AppDataStore.getInstance().get<Airport?>(AppDataStore.CacheKey.BKGFromAirport)
            val toAirport = AppDataStore.getInstance().get<Airport?>(AppDataStore.CacheKey.BKGToAirport)
            if (this.fromAirport.value != fromAirport) (this.fromAirport as MediatorLiveData<Airport>).postValue(fromAirport)
            if (this.toAirport.value != toAirport) (this.toAirport as MediatorLiveData<Airport>).postValue(toAirport)
        }

    }


    sealed class UiEvent {
        class ErrorEvent(val stringId: Int) : UiEvent()
    }

    private fun isWithinCheckInWindow(itinerary: Booking.Itinerary?): Boolean {
        if (itinerary == null) return false
        return TravelDateFormatter.isWithin48HoursBefore(itinerary.departureDate)
    }

    /**
     * Builds a synthetic one-way booking around a stored flight so it can share the itinerary
     * cards and navigation.
     */
    private fun MBPDao.Flight.toItinerary(): Booking.Itinerary {
        val booking = Booking()
        booking.pnr = pnr
        booking.flightType = TripType.Oneway
        // Lastname is the trimmed text before the first "/", e.g. "SURNAME / GIVEN" gives
        // "SURNAME"; a missing name gives an empty string.
        booking.lastname = paxName?.split("/")?.get(0)?.trim() ?: ""
        val itinerary = booking.Itinerary()
        itinerary.departureDate = departureDateTime
        itinerary.arrivalDate = arrivalDateTime
        itinerary.departureAirportName = departureAirportName
        itinerary.arrivalAirportName = arrivalAirportName
        itinerary.departureAirportCode = departureAirportCode
        itinerary.arrivalAirportCode = arrivalAirportCode
        // Fixed id "1" gives the multi-card index formula 0 for this segment; the back-reference
        // is set so the segment can reach its itinerary.
        val segment = itinerary.Segment("1", this)
        itinerary.segments = arrayListOf(segment)
        segment.itinerary = itinerary
        return itinerary
    }
}
