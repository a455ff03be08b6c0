/*
 * Builds the home screen: it binds the view models' LiveData to trip cards, greeting, recent
 * search, teaser carousel and status banners, and runs a flight search form whose origin comes
 * from a cached airport or from the nearest airport to the device. onCreate fetches the view
 * models, onViewCreated sets up lists, the toolbar badge and all observers, and onActivityCreated
 * configures the airport picker and asks for permissions. A granted location permission with an
 * empty origin starts a location lookup, and NearestAirportCallback then fills in the origin. View
 * lookups share one id-keyed cache that onDestroyView empties, and status events switch the screen
 * between the normal content and a full-screen web "dark site".
 */
package app.home

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalvalor.android.booking.AirportPairPicker
import com.jalvalor.android.booking.data.Airport
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.booking.data.FlightSearchData
import com.jalvalor.android.core.ui.Navigator
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.webview.WebViewActivity
import app.res.R
import app.airports.AirportRepository
import app.airports.RecentSearchViewModel
import app.analytics.AnalyticsTracker.AnalyticsEvent
import app.base.BaseActivity
import app.base.BaseFragment
import app.boardingpass.DefaultMbpDisplay
import app.boardingpass.AlternateMbpDisplay
import repo.TeaserData
import app.core.AppDataStore
import app.core.DefaultBaseComponents
import app.core.FormattedText
import app.core.ImageUtils
import app.core.NotificationsHelper
import app.core.Event2
import app.core.Resource
import app.core.animateConstraintChange
import app.core.capitalizeWords
import app.core.getBaseActivity
import app.core.isNotNullOrEmpty
import app.storage.StorageHelper
import location.LocationCallback
import app.navigation.NavigationController
import app.navigation.NavigationEvent
import permissions.PermissionListener
import app.popup.PopupFragment
import app.status.Status
import app.status2.StatusViewModel
import app.teaser.CenterSnapHelper
import app.teaser.HomeTeaserViewModel
import app.teaser.SpacingItemDecoration
import app.teaser.TeaserAdapter
import app.trips.ItineraryViewBinder
import app.trips.SegmentCardViewHolder
import app.trips.SegmentCardsAdapter
import androidx.core.view.OneShotPreDrawListener
import app.badge.BadgeDrawable
import com.jalvalor.android.webview.WebFragment
import unnamed.BookingFragment

/**
 * Acts as the listener for segment cards, itinerary actions, notification count changes, airport
 * picker changes and teaser clicks, so each of those components calls back into this fragment.
 */
class HomeFragment : BaseFragment(), SegmentCardViewHolder.Companion.SegmentSelectionListener,
    SegmentCardViewHolder.Companion.ItineraryActionListener, NotificationsHelper.UpdateListener,
    AirportPairPicker.PickerCallbacks, TeaserAdapter.OnTeaserClickListener {

    companion object {
        /**
         * Request code passed to requestAppPermissions and checked again in onPermissionsGranted,
         * so grants for other requests never start the location lookup.
         */
        private const val REQUEST_LOCATION = 234

        /** Farthest distance at which the nearest airport is still preselected as origin (value not in the sources). */
        private const val NEAREST_AIRPORT_RANGE_METERS = 100_000f

        fun create(): BaseFragment = HomeFragment()
    }

    /**
     * These four view models are assigned in onCreate, and every observer registration after that
     * relies on them.
     */
    private lateinit var homeViewModel: HomeFragmentViewModel
    private lateinit var homeTeaserViewModel: HomeTeaserViewModel
    private lateinit var statusViewModel: StatusViewModel
    private lateinit var recentSearchViewModel: RecentSearchViewModel
    /**
     * Assigned in onActivityCreated; the permission-grant path, onOriginChanged and onDestroyView
     * all use it, so none of them may run before that point.
     */
    private lateinit var geoHelper: StorageHelper

    private lateinit var homeTeaser: RecyclerView
    private lateinit var homeContainer: ConstraintLayout
    /**
     * The child web fragment shown while a dark site is active, kept so removeSiteFragment can
     * take it out again; null when none is shown.
     */
    private var siteFragment: Fragment? = null
    private val scrollFader = ScrollProgressBinder(50f)
    private val airportLoader: AirportRepository by lazy { AirportRepository.getInstance() }

    private var pendingText = ""

    private val notificationCenterIconDrawable: BadgeDrawable by lazy {
        BadgeDrawable.create(context)
    }
    /**
     * Set by onNotificationsIconSetup during onViewCreated; refreshNotificationIcon and
     * ToolbarLayoutRunnable read it, so both need that setup to have run first.
     */
    private lateinit var notificationButton: ImageView

    /**
     * Shared by the home and recent-search view models, so navigation requests from both go
     * through the same navigate call.
     */
    private val routeObserver = Observer<NavigationEvent> { navigate(it.navigationOption, it.arguments) }
    /**
     * Built once per fragment instance and reattached on each view creation; request codes 0 and 1
     * are the ones onActivityResult accepts, and this fragment receives the picker callbacks.
     */
    private val airportPickerConfig by lazy {
        AirportPairPicker.PickerConfig(0, 1, airportLoader, this)
    }

    private fun onHomeActionClick(view: View) {
        homeViewModel.onHomeButtonClicked(view.id)
    }

    /**
     * Maps view ids to views already found; onDestroyView clears it so a recreated view never gets
     * stale views from the old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Looks up a view of the fragment's layout, caching hits until the view is destroyed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> findViewById(id: Int): T {
        // A cached hit is returned without touching the current view tree.
        viewCache[id]?.let { return it as T }
        // Yields null when the view is gone or the id is missing from the layout.
        val found = view?.findViewById<View>(id)
        // Only found views are cached, so a miss is looked up again on the next call.
        if (found != null) {
            viewCache[id] = found
        }
        // A null result reaches callers unchanged; callers that ask for a nullable type, such as
        // AirportPairPicker?, can test for absence, while the others fail when they use it.
        return found as T
    }

    /**
     * Every observer here is tied to viewLifecycleOwner, so it stops at onDestroyView and is
     * registered again on the next onViewCreated.
     */
    private fun bindViewModels() {
        findViewById<ConstraintLayout>(R.id.home_extras).visibility = View.VISIBLE
        // Null URIs are skipped, so the default header images loaded in onViewCreated stay in
        // place.
        homeViewModel.mapUri.observe(viewLifecycleOwner, Observer { uri ->
            if (uri != null) {
                loadToolbarImage(uri)
                loadHeaderImage(uri)
            }
        })
        findViewById<TextView>(R.id.home_extras_primary).setOnClickListener(this::onHomeActionClick)
        findViewById<TextView>(R.id.home_extras_secondary).setOnClickListener(this::onHomeActionClick)
        // singleCardData is observed twice: here only for the check-in button, and again below for
        // the full card binding.
        homeViewModel.singleCardData.observe(viewLifecycleOwner, Observer {
            findViewById<Button>(R.id.home_check_in_button).visibility = if (it.isCheckIn) View.VISIBLE else View.GONE
        })
        // Exactly one of the two trip containers is visible, following hasItinerary.
        homeViewModel.hasItinerary.observe(viewLifecycleOwner, Observer {
            findViewById<ConstraintLayout>(R.id.upcoming_trip).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.no_upcoming_trip).visibility = if (it) View.GONE else View.VISIBLE
        })
        homeViewModel.navigationEvents.observe(viewLifecycleOwner, routeObserver)
        homeViewModel.greetingText.observe(viewLifecycleOwner, Observer {
            findViewById<TextView>(R.id.personal_name).text = it?.resolve(activity)
        })
        homeViewModel.headerText.observe(viewLifecycleOwner, Observer { bindPersonalMessage(it) })
        // The picker follows the view model's airports; user edits come back through
        // onOriginChanged and onDestinationChanged.
        homeViewModel.fromAirport.observe(viewLifecycleOwner, Observer {
            findViewById<AirportPairPicker>(R.id.airport_pair).origin = it
        })
        homeViewModel.toAirport.observe(viewLifecycleOwner, Observer {
            findViewById<AirportPairPicker>(R.id.airport_pair).destination = it
        })
        // The single-card and multi-card areas are toggled by separate LiveData, so each keeps its
        // own visibility.
        homeViewModel.isSingleCard.observe(viewLifecycleOwner, Observer {
            findViewById<ConstraintLayout>(R.id.trip_or_flight).visibility = if (it) View.VISIBLE else View.GONE
        })
        homeViewModel.isMultiCard.observe(viewLifecycleOwner, Observer {
            findViewById<RecyclerView>(R.id.multi_card_trip).visibility = if (it) View.VISIBLE else View.GONE
        })
        homeViewModel.departureAirportText.observe(viewLifecycleOwner, Observer {
            findViewById<TextView>(R.id.upcoming_trip_title).text = it?.resolve(activity)?.capitalizeWords()
        })
        homeViewModel.arrivalAirportText.observe(viewLifecycleOwner, Observer {
            findViewById<TextView>(R.id.upcoming_trip_title_to).text = it?.resolve(activity)?.capitalizeWords()
        })
        homeViewModel.connectionsText.observe(viewLifecycleOwner,
            Observer {
                bindUpcomingTitleVia(it)
            }
        )
        homeViewModel.multiCardData.observe(viewLifecycleOwner,
            Observer { bindMultiCardTrips(it) }
        )
        homeViewModel.singleCardData.observe(viewLifecycleOwner,
            Observer { bindTripOrFlight(it) }
        )
        homeViewModel.errorEvents.observe(viewLifecycleOwner,
            Observer<HomeFragmentViewModel.UiEvent> { showHomeError(it) }
        )
        // Teaser and status events go to handleHomeTeaserEvent and handleStatus.
        homeTeaserViewModel.teaserData.observe(viewLifecycleOwner, this::handleHomeTeaserEvent)
        statusViewModel.statusEvent.observe(viewLifecycleOwner, this::handleStatus)
        findViewById<CardView>(R.id.home_extras_card).setOnClickListener(this::onHomeActionClick)
    }

    /**
     * The message is resolved against the activity and hidden when it resolves to null or empty
     * text.
     */
    private fun bindPersonalMessage(message: FormattedText?) {
        val text = message?.resolve(activity)
        findViewById<TextView>(R.id.personal_message).text = text
        findViewById<TextView>(R.id.personal_message).visibility =
            if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Each emission installs a new horizontal layout manager and adapter, then scrolls to
     * nextSegmentIndex; with an index of 2, the third card is brought into view.
     */
    private fun bindMultiCardTrips(cards: HomeFragmentViewModel.MultiCardData) {
        findViewById<RecyclerView>(R.id.multi_card_trip).run {
            val horizontalLayoutManager = LinearLayoutManager(
                this@HomeFragment.context, LinearLayoutManager.HORIZONTAL, false
            )
            layoutManager = horizontalLayoutManager
            adapter = SegmentCardsAdapter(
                cards.itineraryMbpMapping,
                this@HomeFragment,
                this@HomeFragment,
                AlternateMbpDisplay, homeViewModel.airportValidator
            )
            horizontalLayoutManager.scrollToPosition(cards.nextSegmentIndex)
        }
        // The multi-card list and its hint both use AlternateMbpDisplay, while the single card
        // uses DefaultMbpDisplay.
        findViewById<TextView>(R.id.ghost_mbp_hint).run {
            visibility = AlternateMbpDisplay.getItineraryVisibility(cards.itineraryMbpMapping)
            text = AlternateMbpDisplay.getItineraryMessage(context, cards.itineraryMbpMapping)
        }
    }

    /**
     * Binds the itinerary and then its segment into the same trip_or_flight container, then sets
     * the shared hint from the same mapping.
     */
    private fun bindTripOrFlight(card: HomeFragmentViewModel.SingleCardData) {
        findViewById<ConstraintLayout>(R.id.trip_or_flight).run {
            ItineraryViewBinder.bindItinerary(
                this,
                card.itinerary,
                card.segmentMapping,
                false,
                card.isCheckIn,
                this@HomeFragment,
                homeViewModel.airportValidator
            )
            ItineraryViewBinder.bindSegment(
                this, card.segment, card.segmentMapping,
                false, this@HomeFragment, DefaultMbpDisplay, homeViewModel.airportValidator
            )
        }
        findViewById<TextView>(R.id.ghost_mbp_hint).run {
            visibility = DefaultMbpDisplay.getItineraryVisibility(card.itineraryMbpMapping)
            text = DefaultMbpDisplay.getItineraryMessage(context, card.itineraryMbpMapping)
        }
    }

    /**
     * Only ErrorEvent shows anything, as a long toast built from its string id; other event types
     * pass silently.
     */
    private fun showHomeError(event: HomeFragmentViewModel.UiEvent) {
        when (event) {
            is HomeFragmentViewModel.UiEvent.ErrorEvent -> {
                Toast.makeText(requireContext(), event.stringId, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Empty; it is called last in onViewCreated.
     */
    private fun onViewReadyHook() {}

    /**
     * Snaps teasers to the center and spaces them small, medium, small, in a horizontal list.
     */
    private fun setupTeaserList(view: RecyclerView) {
        val snapHelper = CenterSnapHelper()
        snapHelper.attachToRecyclerView(view)

        val spacingSmall = resources.getDimensionPixelOffset(R.dimen.teaser_spacing_small)
        val spacingMedium = resources.getDimensionPixelOffset(R.dimen.teaser_spacing_medium)
        val decorator = SpacingItemDecoration(spacingSmall, spacingMedium, spacingSmall)

        view.addItemDecoration(decorator)
        view.layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Inflates the notification icon into the toolbar contents and records the toolbar's end
     * padding before anything changes it.
     */
    private fun onNotificationsIconSetup(view: View) {
        view.findViewById<Toolbar>(R.id.toolbar)!!.run {
            val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.toolbar_contents)!!
            val startRightPadding = paddingEnd
            val notificationIcon = LayoutInflater.from(requireContext())
                .inflate(R.layout.toolbar_icon_end, coordinatorLayout, false) as ImageView
            notificationIcon.setOnClickListener(this@HomeFragment::onNotificationsClick)
            coordinatorLayout.addView(notificationIcon)

            // The runnable fires once, just before the next draw, when the icon has a measured
            // width to pad against.
            OneShotPreDrawListener.add(coordinatorLayout,
                ToolbarLayoutRunnable(coordinatorLayout, this@HomeFragment, this, startRightPadding,
                    coordinatorLayout))
            this@HomeFragment.notificationButton = notificationIcon
        }
    }

    /**
     * A retry and a restored connection both reload home data through refreshHome.
     */
    override fun onRetry() {
        refreshHome()
    }

    override fun onConnectionRestored() {
        refreshHome()
    }

    /**
     * The overrides that follow set up the base fragment's chrome: transparent layout background,
     * no title, navigation icon or menu, no back navigation and no toolbar shadow.
     */
    override fun getScreenName(): String = "Home"

    override fun getHeaderImageRes(): Int = R.drawable.home_header

    override fun getLayoutResId(): Int = R.layout.fragment_home

    override fun getToolbarLayoutResId(): Int = R.layout.toolbar_home

    override fun getTitleResId(): Int? = null

    override fun getWindowBackgroundRes(): Int = R.drawable.home_background

    override fun getLayoutBackgroundRes(): Int = android.R.color.transparent

    override fun getStatusBarColorRes(): Int? = R.color.home_status_bar

    override fun getNavigationIconRes(): Int? = null

    override fun getMenuResId(): Int? = null

    override fun hasBackNavigation(): Boolean = false

    override fun hasToolbarShadow(): Boolean = false

    /**
     * The "via" line is shown only when the connections text resolves to non-empty text.
     */
    private fun bindUpcomingTitleVia(title: FormattedText?) {
        val via = title?.resolve(activity)
        findViewById<TextView>(R.id.upcoming_trip_title_to_via).text = via?.capitalizeWords()
        findViewById<TextView>(R.id.upcoming_trip_title_to_via).visibility =
            if (via.isNotNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Measures the straight-line distance in meters from the device to the airport; with the 100
     * 000 m range, an airport 80 km away passes and one 120 km away fails.
     */
    private fun isNearestWithinRange(loc: Location, nearestAirport: Airport) : Boolean {
        val nearestLoc = Location(LocationManager.GPS_PROVIDER)
        nearestLoc.latitude = nearestAirport.lat.replace(",", "").toDouble()
        nearestLoc.longitude = nearestAirport.lon.toDouble()
        return loc.distanceTo(nearestLoc) <= NEAREST_AIRPORT_RANGE_METERS
    }

    /**
     * Receives the airport list for a single device location and sets the closest airport within
     * range as the picker's origin.
     */
    class NearestAirportCallback(
        private val fragment: HomeFragment,
        private val location: Location
    ) : AirportRepository.AirportListener() {
        /**
         * Airports without coordinates score Float.MAX_VALUE, so minByOrNull ranks them behind any
         * airport that has coordinates.
         */
        private fun distanceTo(loc: Location, airport: Airport): Float {
            return if (!TextUtils.isEmpty(airport.lat) && !TextUtils.isEmpty(airport.lon)) {
                loc.distanceTo(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = airport.lat.replace(",", "").toDouble()
                    longitude = airport.lon.toDouble()
                })
            } else {
                Float.MAX_VALUE
            }
        }

        /**
         * A failed airport load leaves the origin unchanged.
         */
        override fun onError() {
        }

        override fun onSuccess(list: List<Airport>?) {
            // The list arrives asynchronously, so a fragment that has been detached in the
            // meantime is left alone.
            if (!fragment.isAdded) return
            // Null for a null or empty list; if no airport has coordinates, the one picked is
            // rejected by the emptiness checks below.
            val airport = list?.minByOrNull { distanceTo(location, it) }
            if (airport != null && !TextUtils.isEmpty(airport.lat) && !TextUtils.isEmpty(airport.lon)
                && fragment.isNearestWithinRange(location, airport)) {
                // The nullable lookup makes a missing picker a no-op; on success the airport's
                // currency is also stored in DefaultBaseComponents.statusTag.
                fragment.findViewById<AirportPairPicker?>(R.id.airport_pair)?.origin = airport
                DefaultBaseComponents.statusTag = airport.currency
            }
        }

        override fun onStart() {
        }
    }

    /**
     * Looks up the device location and preselects the nearest airport as origin when it is in range.
     */
    private fun requestDeviceLocation() {
        // Only a received location leads anywhere; a denied permission or an unavailable location
        // leaves the origin as it is.
        geoHelper.fetchLocation(object : LocationCallback {
            override fun onPermissionDenied() {
            }

            override fun onLocationUnavailable() {}

            override fun onLocationReceived(location: Location) {
                // Location can arrive after the fragment is detached, which this guard handles.
                if (!isAdded) return
                airportLoader.getAirports(null, NearestAirportCallback(this@HomeFragment, location))
            }
        })
    }

    private fun onFlightSearchClick(view: View) {
        launchFlightSearch()
    }

    private fun onCheckInClick(view: View) {
        navigate(NavigationController.NavOpt.CheckIn)
    }

    /**
     * Runs only when the picker has no origin, so an airport restored from AppDataStore or chosen
     * by the user is not overwritten.
     */
    private fun autoSetOriginIfEmpty() {
        if (findViewById<AirportPairPicker?>(R.id.airport_pair)?.origin == null) {
            requestDeviceLocation()
        }
    }

    /**
     * Clears the picker's destination and config, stops location updates and resets state; the
     * cache is cleared last because the picker lookup above goes through it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        findViewById<AirportPairPicker>(R.id.airport_pair).run {
            destination = null
            config = null
        }
        geoHelper.stopLocationUpdates()
        pendingText = ""
        viewCache.clear()
    }

    /**
     * Runs after onViewCreated: it assigns geoHelper before the permission request, whose grant
     * callback needs it, and restores the origin from the same key that onOriginChanged writes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        geoHelper = DefaultBaseComponents.getStorageHelper()
        findViewById<Button>(R.id.home_search).setOnClickListener(this::onFlightSearchClick)
        findViewById<Button>(R.id.home_check_in_button).setOnClickListener(this::onCheckInClick)
        findViewById<AirportPairPicker>(R.id.airport_pair).run {
            config = airportPickerConfig
            origin = AppDataStore.getInstance().get<Airport?>(AppDataStore.CacheKey.BKGFromAirport)
        }
        requestLocationPermission()
    }

    private fun requestLocationPermission() {
        // From API 33 the notification permission is requested alongside location in the same
        // call, but only a location grant triggers the airport lookup.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        (activity as BaseActivity).requestAppPermissions(permissions,
            REQUEST_LOCATION, object : PermissionListener {
                override fun onPermissionsDenied(requestCode: Int, deniedPermissions: ArrayList<String>) {}
                override fun onPermissionsGranted(requestCode: Int, grantedPermissions: ArrayList<String>) {
                    if (REQUEST_LOCATION == requestCode && grantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        autoSetOriginIfEmpty()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 0 and 1 are the origin and destination request codes handed to the picker config
        if (resultCode == Activity.RESULT_OK && (requestCode == 0 || requestCode == 1)) {
            // Hands the picked airport back to the picker under the same request code it was
            // started with.
            findViewById<AirportPairPicker>(R.id.airport_pair).handleAirportResult(requestCode, data!!)
        }
    }

    /**
     * Scoping to the fragment keeps the view models, and their data, across view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModelProvider = ViewModelProvider(this)
        homeViewModel = viewModelProvider.get(HomeFragmentViewModel::class.java)
        recentSearchViewModel = viewModelProvider.get(RecentSearchViewModel::class.java)
        homeTeaserViewModel = viewModelProvider.get(HomeTeaserViewModel::class.java)
        statusViewModel = viewModelProvider.get(StatusViewModel::class.java)
    }

    /**
     * The bar style is reapplied only when the fragment becomes visible again, not when it is
     * hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isVisible)
            onBarStyle(getLayoutBackgroundRes())
    }

    /**
     * Called by NotificationsHelper while this fragment is registered, which is between onResume
     * and onPause.
     */
    override fun onChanged() {
        refreshNotificationIcon()
    }

    /**
     * The badge shows the current unseen count and is set on the button again each time.
     */
    private fun refreshNotificationIcon() {
        notificationCenterIconDrawable.setCount(NotificationsHelper.getInstance().unseenCount)
        notificationButton.setImageDrawable(notificationCenterIconDrawable)
    }

    override fun onPause() {
        super.onPause()
        NotificationsHelper.getInstance().removeListener(this)
    }

    /**
     * Reloads teasers, home data, status, the badge and recent search each time the screen
     * returns; the listener is added before the badge refresh so later count changes are not
     * missed.
     */
    override fun onResume() {
        super.onResume()
        homeTeaserViewModel.loadHomeTeaser()
        NotificationsHelper.getInstance().addListener(this)
        refreshHome()
        statusViewModel.loadStatus()
        refreshNotificationIcon()
        recentSearchViewModel.restoreRecentSearch()

        // An announcement that is still visible is reported as seen again, since showAnnouncement
        // reports only when a status arrives.
        findViewById<TextView>(R.id.important_announcement).apply {
            if (visibility == View.VISIBLE) {
                DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.importantMessageSeen(text.toString()))
            }
        }
        NotificationsHelper.getInstance().refreshMyNotificationsInfo(requireContext())
    }

    /**
     * The status is read with peekContent on every emission, so the dark site and announcement are
     * reapplied each time, while the popup uses getContentIfNotHandled and shows at most once per
     * event.
     */
    private fun handleStatus(event: Event2<Status>) {
        val status = event.peekContent()
        if (isAdded) {
            val darkSite = status?.darkSite
            // An active dark site hides the announcement and skips the popup entirely.
            if (darkSite != null && darkSite.show) {
                hideImportantAnnouncement()
                showDarkSiteFragment(darkSite.url)
            } else {
                removeSiteFragment()
                val popup = event.getContentIfNotHandled()?.popUp
                if (popup != null) {
                    PopupFragment.newInstance(popup).apply {
                        // Tablets show the popup as a dialog; other devices show it as a page.
                        if (this@HomeFragment.resources.getBoolean(R.bool.is_tablet)) {
                            showDialog(this@HomeFragment.requireActivity().supportFragmentManager)
                        } else {
                            showPage(this@HomeFragment.requireActivity().supportFragmentManager)
                        }
                    }
                    // The popup's id is recorded as opened right after it is shown.
                    DefaultBaseComponents.statusStore.markPopupOpened(popup.id)
                }
                val announcement = status?.importantMessage
                if (announcement != null && announcement.show) {
                    showAnnouncement(announcement.text, announcement.url)
                } else {
                    hideImportantAnnouncement()
                }
            }
        }
    }

    /**
     * Reports the message as seen, sets it, makes it clickable only when a link is present, and
     * then shows it.
     */
    private fun showAnnouncement(message: String, link: String) {
        findViewById<TextView?>(R.id.important_announcement)?.apply {
            DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.importantMessageSeen(message))
            text = message
            if (!TextUtils.isEmpty(link)) {
                // A click opens the link in WebViewActivity and reports the message as opened.
                setOnClickListener {
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.data = Uri.parse(link)
                    startActivity(intent)
                    DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.importantMessageOpened(message))
                }
            }
            visibility = View.VISIBLE
        }
    }

    private fun hideImportantAnnouncement() {
        findViewById<TextView?>(R.id.important_announcement)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Links the fade overlay to scroll progress at 70% strength; progress 0.5 gives an alpha of
     * 0.35.
     */
    private fun setupScrollFade() {
        val scrollView = findViewById<NestedScrollView>(R.id.fragment_home_scroll_container)
        scrollFader.bind(scrollView) { progress ->
            findViewById<View>(R.id.home_fade).alpha = progress * 0.7f
        }
    }

    /**
     * Skipped when the fragment is not attached, since the retry and connection callbacks can
     * arrive at any time.
     */
    private fun refreshHome() {
        if (!isAdded) return
        homeViewModel.refresh()
    }

    /**
     * The order matters: homeTeaser and homeContainer must be assigned before bindViewModels
     * registers the teaser observer that uses them, and the badge button exists before onResume
     * refreshes it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id
            .multi_card_trip))
        homeTeaser = view.findViewById(R.id.home_teaser)
        homeContainer = view.findViewById(R.id.home_screen_container)
        setupTeaserList(homeTeaser)
        loadToolbarImage(resId = getHeaderImageRes())
        loadHeaderImage(resId = getHeaderImageRes())
        setupScrollFade()
        bindViewModels()
        // Recent-search navigation goes through the same routeObserver as the home view model.
        recentSearchViewModel.navigationEvents.observe(viewLifecycleOwner, routeObserver)
        findViewById<View>(R.id.recent_search_clear).setOnClickListener(this::onClearRecentSearches)
        findViewById<View>(R.id.recent_search_title).setOnClickListener { recentSearchViewModel.openSearchResults() }
        recentSearchViewModel.summary.observe(viewLifecycleOwner) { bindRecentSearchTitle(it) }
        recentSearchViewModel.hasSearch.observe(viewLifecycleOwner) { bindRecentSearchGroup(it) }
        onNotificationsIconSetup(view)
        onViewReadyHook()
    }

    private fun bindRecentSearchGroup(visible: Boolean) {
        findViewById<Group>(R.id.recent_search_group).apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun bindRecentSearchTitle(title: String?) {
        findViewById<TextView>(R.id.recent_search_title).text = title
    }

    /**
     * Clearing sets the recent search data to null on the view model.
     */
    private fun onClearRecentSearches(view: View) {
        recentSearchViewModel.searchData.value = null
    }

    /**
     * Both loading calls go to the hosting base activity and do nothing when there is none.
     */
    override fun setCancelListener(onCancelListener: DialogInterface.OnCancelListener) {
        getBaseActivity()?.showLoading(onCancelListener = onCancelListener)
    }

    override fun hideLoading() {
        getBaseActivity()?.hideLoading()
    }

    /**
     * The click is handed to the activity, which must implement NotificationsHelper.ViewListener.
     */
    private fun onNotificationsClick(view: View) {
        (activity as NotificationsHelper.ViewListener).onEmpty()
    }

    /**
     * A new origin stops location updates and is stored under the key onActivityCreated reads
     * back, so it survives view recreation.
     */
    override fun onOriginChanged(newOrigin: Airport?, requestCodeOrigin: Int?) {
        geoHelper.stopLocationUpdates()
        AppDataStore.getInstance().put(AppDataStore.CacheKey.BKGFromAirport, newOrigin)
    }

    /**
     * Storing a non-null destination also starts the search at once; clearing the destination only
     * stores null.
     */
    override fun onDestinationChanged(newDestination: Airport?, requestCodeDestination: Int?) {
        AppDataStore.getInstance().put(AppDataStore.CacheKey.BKGToAirport, newDestination)
        if (newDestination != null) {
            launchFlightSearch()
        }
    }

    /**
     * Switches to the booking tab with the picker's current airports; an empty side is passed as
     * null.
     */
    private fun launchFlightSearch() {
        (activity as MainTabBarActivity).selectNavigationItem(
            R.id.booking,
            BookingFragment.createArguments(
                FlightSearchData(
                    from = findViewById<AirportPairPicker>(R.id.airport_pair).origin?.value,
                    to = findViewById<AirportPairPicker>(R.id.airport_pair).destination?.value
                )
            )
        )
    }

    /**
     * Only attached fragments open a teaser, and only when the teaser has a non-empty link.
     */
    override fun onTeaserSelected(item: TeaserData) {
        if (isAdded && item.link.isNotNullOrEmpty()) {
            Navigator.openWebView(WebViewActivity::class.java, Uri.parse(item.link), null, null, false)
        }
    }

    /**
     * Segment and itinerary clicks go straight to the home view model.
     */
    override fun onSegmentSelected(segment: Booking.Itinerary.Segment) {
        homeViewModel.onSegmentClicked(segment)
    }

    override fun onItineraryAction(itinerary: Booking.Itinerary, actionId : Boolean) {
        homeViewModel.onCardClicked(itinerary, actionId)
    }

    /**
     * Loading hides the teaser row; Success rebuilds it only when the list differs; any other
     * state leaves it untouched.
     */
    private fun handleHomeTeaserEvent(event: Resource<List<TeaserData>>?) {
        when (event) {
            is Resource.Loading -> {
                homeContainer.animateConstraintChange(homeTeaser, View.GONE)
            }
            is Resource.Success -> {
                (homeTeaser.adapter as? TeaserAdapter)?.items.run shouldUpdate@{
                    // Equal to the current adapter's items, so no new adapter is needed and the
                    // row is only shown again when non-empty; with no adapter yet, the items are
                    // null and never match a delivered list.
                    if (event.data == this@shouldUpdate) {
                        if (event.data.isNotEmpty()) {
                            homeContainer.animateConstraintChange(homeTeaser, View.VISIBLE)
                        }
                        return@shouldUpdate
                    }
                    // A new list replaces the adapter, and the row is hidden when the list is
                    // empty.
                    homeTeaser.adapter =
                            TeaserAdapter(event.data, requireContext(), this@HomeFragment)
                    if (event.data.isEmpty()) {
                        homeContainer.animateConstraintChange(homeTeaser, View.GONE)
                    } else {
                        // Focusability is switched off while the row animates in and restored
                        // afterwards.
                        homeTeaser.isFocusable = false
                        homeContainer.animateConstraintChange(homeTeaser, View.VISIBLE)
                        homeTeaser.isFocusable = true
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Hides the dark-site views first, then removes the child web fragment if one exists and
     * forgets it.
     */
    private fun removeSiteFragment() {
        setDarkSiteVisible(false)
        siteFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
            siteFragment = null
        }
    }

    /**
     * The dark-site views and the personalized area are always set to opposite visibility; the
     * scrim is looked up as nullable, so a layout without it is tolerated.
     */
    private fun setDarkSiteVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.dark_site_background).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<View?>(R.id.dark_site_scrim)?.visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.dark_site_container).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.personalized_area).visibility = if (visible) View.GONE else View.VISIBLE
    }

    /**
     * Animates the dark-site background, swaps the dark-site views in for the personal content and
     * the teaser row, and loads the given URL into a new web fragment.
     */
    private fun showDarkSiteFragment(content: String) {
        val imageUtils = ImageUtils()
        imageUtils.setImageWithAnimation(context, findViewById<ImageView>(R.id.dark_site_background),
            R.drawable.dark_site_background)
        val backgroundUtils = ImageUtils()
        backgroundUtils.setBackgroundWithAnimation(context, findViewById<FrameLayout>(R.id.dark_site_container),
            R.color.dark_site_container)

        setDarkSiteVisible(true)
        homeTeaser.visibility = View.GONE
        val fragment = WebFragment.newInstance(Uri.parse(content), null, false) as Fragment
        // replace keeps at most one child in the container even when status events repeat.
        childFragmentManager.beginTransaction().replace(R.id.dark_site_container, fragment).commit()
        siteFragment = fragment
    }

    /**
     * Keeps the toolbar logo and title clear of the notification button once it has been laid out.
     */
    class ToolbarLayoutRunnable(
        private val container: View,
        private val fragment: HomeFragment,
        private val toolbar: Toolbar,
        private val toolbarEndPadding: Int,
        private val toolbarContents: CoordinatorLayout
    ) : Runnable {

        /**
         * Sets the logo's and title's end padding to the button's width, restores the toolbar end
         * padding captured at setup and sets the contents' end padding to zero.
         */
        override fun run() {
            container.findViewById<View>(R.id.toolbar_logo)!!
                .apply {
                    setPaddingRelative(paddingStart, paddingTop,
                        fragment.notificationButton.width, paddingBottom)
                }
            container.findViewById<View>(R.id.toolbar_title)!!
                .apply {
                    setPaddingRelative(paddingStart, paddingTop,
                        fragment.notificationButton.width, paddingBottom)
                }
            toolbar.apply {
                setPaddingRelative(paddingStart, paddingTop, toolbarEndPadding, paddingBottom)
            }
            toolbarContents.apply {
                setPaddingRelative(paddingStart, paddingTop, 0, paddingBottom)
            }
        }
    }
}
