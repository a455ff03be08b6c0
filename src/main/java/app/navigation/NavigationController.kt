/*
 * Builds the option tree for an expandable navigation menu and turns a tapped option into a screen
 * change. The `options` getter attaches child arrays to group entries and drops some top-level
 * entries depending on the selected language. The ExpandableListView listeners take the NavOpt
 * from the clicked view's tag and pass it to navigate. navigate refuses options that have children
 * and otherwise broadcasts an event, then dispatches by option type to an activity, a tab or a web
 * view. childOptions lives on shared NavOpt singletons and stays empty until the getter runs, so
 * childCount reads 0 before `options` has been read.
 */
package app.navigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.annotation.StringRes
import app.analytics.ScreenName
import app.api.ApiRequest
import app.api.AuthErrorInterceptor
import app.api.WebUrls.CheckInItineraryRequest
import app.api.WebUrls.ResourceLinkAltUrl
import app.api.WebUrls.ResourceLinkUrl
import app.api.WebUrls.SiteContactUrl
import app.api.WebUrls.SiteInfoUrl
import app.api.WebUrls.SubPageUrl
import app.api.AegeanUrls.WebPageUrl
import app.core.Callback
import app.core.DefaultBaseComponents
import app.core.Language
import app.core.LocaleManager
import app.core.NetworkLogger
import app.res.StringIds
import app.res.ViewIds
import app.tabs.MainTabs
import baggage.BaggageStatusFragment
import com.jalvalor.android.bluemagazine.BlueMagazineGalleryActivity
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.core.ui.DialogViewActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.login.milesandbonuslandingscreen.MilesAndBonusLandingActivity
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.mbp.MBPFullActivity
import com.jalvalor.android.settings.SettingsActivity
import com.jalvalor.android.trips.CheckInActivity
import com.jalvalor.android.trips.TripDetailsActivity
import com.jalvalor.android.webview.SWebViewActivity
import com.jalvalor.android.webview.WebViewActivity
import java.io.Serializable

/**
 * One instance handles both group and child clicks; the activity is used to start screens, send
 * the broadcast, show progress dialogs and toasts, and resolve string resources.
 */
class NavigationController(private val activity: BaseActivity) : ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Languages for which Home and Rate stay in the top-level list; each read of `options`
	 * compares them against LocaleManager's selected language.
	 */
	private val languages = arrayOf(Language.ENGLISH, Language.GREEK)

	/**
	 * Children shown under Flights.
	 */
	private val mainOptions = arrayOf(
			NavOpt.MilesAndBonus,
			NavOpt.Trips,
			NavOpt.Support,
			NavOpt.Contact,
			NavOpt.Notifications,
			NavOpt.Gallery,
			NavOpt.Account2,
			NavOpt.Language,
			NavOpt.Logout,
			NavOpt.Country
	)

	/**
	 * Children shown under Menu2.
	 */
	private val secondaryOptions = arrayOf(
			NavOpt.Guide,
			NavOpt.Routes,
			NavOpt.Rewards,
			NavOpt.Baggage,
			NavOpt.Weather,
			NavOpt.Fares,
			NavOpt.TravelCertificate,
			NavOpt.Calendar2,
			NavOpt.Airline,
			NavOpt.ExternalLink
	)

	/**
	 * Children shown under Tips.
	 */
	private val extraOptions = arrayOf(
			NavOpt.Lounges,
			NavOpt.Partners
	)

	/**
	 * Children shown under Home; each has its own branch in navigate that opens a fixed site URL.
	 */
	private val infoOptions = arrayOf(
			NavOpt.AlphaBank,
			NavOpt.CyprusBank,
			NavOpt.NationalBank
	)

	/**
	 * Children shown under Logbook; the WebDialog here has null webActionData, so the dialog
	 * fragment receives null arguments.
	 */
	private val helpOptions = arrayOf(
			NavOpt.Stories,
			NavOpt.WebDialog()
	)

	/**
	 * Children shown under Search.
	 */
	private val supportOptions = arrayOf(
			NavOpt.Upcoming,
			NavOpt.Deals
	)

	/**
	 * Top-level order of the menu. Spacer and Divider have no title, path or children, so tapping
	 * them only sends the broadcast and returns true.
	 */
	private val menuOptions = arrayOf<NavOpt>(
			NavOpt.Spacer,
			NavOpt.Flights,
			NavOpt.Menu2,
			NavOpt.Logbook,
			NavOpt.Terms,
			NavOpt.Offers,
			NavOpt.Promotions,
			NavOpt.ScreenOpened(ScreenName.MORE),
			NavOpt.Search,
			NavOpt.Home,
			NavOpt.Magazine,
			NavOpt.Tools,
			NavOpt.Tips,
			NavOpt.Rate,
			NavOpt.Settings,
			NavOpt.Divider
	)

	/**
	 * Recomputed on every read, and writes childOptions onto the shared singletons as a side
	 * effect. For example, when the selected language is not in `languages`, the 16 entries of
	 * menuOptions become 14, because Home and Rate are removed.
	 */
	val options: Array<NavOpt>
		get() {
			if (languages.contains(LocaleManager.getInstance().getSelectedLanguage())) {
				NavOpt.Menu2.childOptions = secondaryOptions
			} else {
				// Rate is left out when the selected language is not one of the supported ones
				NavOpt.Menu2.childOptions = secondaryOptions
			}

			// These assignments change object-level state, so every controller instance and every
			// holder of these objects sees the same children.
			NavOpt.Flights.childOptions = mainOptions
			NavOpt.Home.childOptions = infoOptions
			NavOpt.Tips.childOptions = extraOptions
			NavOpt.Logbook.childOptions = helpOptions
			NavOpt.Search.childOptions = supportOptions

			// Works on a copy, so removing entries never shrinks menuOptions for later reads.
			val options = menuOptions.toMutableList()

			if (!languages.contains(LocaleManager.getInstance().getSelectedLanguage())) {
				options.remove(NavOpt.Home)
				options.remove(NavOpt.Rate)
			}

			return options.toTypedArray()
		}

	/**
	 * Same as navigate with no extra arguments.
	 */
	fun openOption(navOpt: NavOpt): Boolean {
		return navigate(navOpt)
	}

	/**
	 * Returns false only when the option has children, which leaves expansion to the list;
	 * otherwise returns true, even when no branch matched or no URI could be built. Type checks
	 * come before the pathRes fallback, so an option such as MilesAndBonus, which also has a path,
	 * takes its own branch.
	 */
	fun navigate(navOpt: NavOpt, arguments: Bundle? = null): Boolean {
		if (navOpt.childOptions.isNotEmpty()) {
			return false
		}
		// Sent for every leaf option before dispatch, including Spacer and Divider.
		activity.sendBroadcast(Intent(NAVIGATION_EVENT_ACTION))

		when {
			navOpt is NavOpt.Settings -> {
				BaseActivity.startActivity(SettingsActivity::class.java, arguments)
			}

			navOpt is NavOpt.BookFlight -> {
				// A start page supplied by the caller wins; the default fills only a missing key,
				// and a caller's bundle is modified in place.
				val extras = arguments ?: Bundle()
				if (extras.getString(MainTabs.startPageKey) == null) {
					extras.putString(MainTabs.startPageKey, MainTabs.Page.ID_BOOK_FLIGHT.id)
				}

				// Inside the tab activity this switches tabs instead of stacking a new copy of the
				// activity.
				if (activity is MainTabBarActivity) {
					activity.selectNavigationItem(ViewIds.bookFlightTab, extras)
				} else {
					BaseActivity.startActivity(MainTabBarActivity::class.java, extras)
				}
			}

			navOpt is NavOpt.CheckIn -> {
				// Logged-in users have their bookings refreshed before check-in opens, which needs
				// the network; logged-out users go to check-in directly.
				if (DefaultBaseComponents.createDefaultConfig().isLoggedIn()) {
					if (NetworkLogger.isNetworkAvailable()) {
						activity.showProgressDialog()
						// The progress dialog shown just above is hidden in both onFail and
						// onSuccess, after the toast or after check-in starts.
						DefaultBaseComponents.getSessionManager().refreshBookings(activity.dialogHelper, object : Callback {
							override fun onCancel() = Unit

							override fun onFail() {
								// The check-in error text is passed as the default message.
								val message = AuthErrorInterceptor.messageOrDefault(activity.getString(StringIds.checkInErrorMessage))
								Toast.makeText(activity.baseContext, message, Toast.LENGTH_LONG).show()
								activity.hideProgressDialog()
							}

							override fun onSuccess() {
								CheckInActivity.start(activity)
								activity.hideProgressDialog()
							}
						})
					} else {
						// With no network, no refresh is attempted and only the error toast
						// appears.
						Toast.makeText(activity.baseContext, StringIds.checkInErrorMessage, Toast.LENGTH_LONG).show()
					}
				} else {
					CheckInActivity.start(activity)
				}
			}

			navOpt is NavOpt.MyBookings -> {
				// Always starts a new MainTabBarActivity on the bookings page, unlike BookFlight,
				// which reuses the current tab activity.
				val extras = Bundle().apply {
					putString(MainTabs.startPageKey, MainTabs.Page.ID_MY_BOOKINGS.id)
				}
				BaseActivity.startActivity(MainTabBarActivity::class.java, extras)
			}

			navOpt is NavOpt.Mbp -> {
				BaseActivity.startActivity(MBPActivity::class.java, arguments)
			}

			navOpt is NavOpt.MbpFull -> {
				BaseActivity.startActivity(MBPFullActivity::class.java, arguments)
			}

			navOpt is NavOpt.Magazine -> {
				BaseActivity.startActivity(BlueMagazineGalleryActivity::class.java, arguments)
			}

			navOpt is NavOpt.AlphaBank -> {
				// Opens a fixed URL with no POST body and the location flag set to false.
				val uri = SiteContactUrl().uri
				BaseActivity.openWebView(WebViewActivity::class.java, uri, null, navOpt.titleRes, false)
			}

			navOpt is NavOpt.CyprusBank -> {
				val uri = SiteInfoUrl().uri
				BaseActivity.openWebView(WebViewActivity::class.java, uri, null, navOpt.titleRes, false)
			}

			navOpt is NavOpt.NationalBank -> {
				val uri = ResourceLinkUrl(activity).uri
				BaseActivity.openWebView(WebViewActivity::class.java, uri, null, navOpt.titleRes, false)
			}

			navOpt is NavOpt.TravelCertificate -> {
				val uri = ResourceLinkAltUrl(activity).uri
				// The title comes from StringIds directly; it is the same resource the object is
				// declared with.
				BaseActivity.openWebView(WebViewActivity::class.java, uri, null, StringIds.travelCertificateTitle, false)
			}

			navOpt is NavOpt.ExternalLink -> {
				// A pathRes of 0 skips the branch; a null URI from getUri is skipped silently, and
				// true is still returned. This branch passes true as the location flag.
				if (navOpt.pathRes != 0) {
					WebPageUrl(activity.getString(navOpt.pathRes)).getUri()?.let {
						BaseActivity.openWebView(WebViewActivity::class.java, it, null, navOpt.titleRes, true)
					}
				}
			}

			navOpt is NavOpt.AirportInfo -> {
				if (navOpt.pathRes != 0) {
					// Same pattern as ExternalLink, with the airport code added to the sub-page
					// URL.
					SubPageUrl(activity.getString(navOpt.pathRes), navOpt.airportCode).getUri()?.let {
						BaseActivity.openWebView(WebViewActivity::class.java, it, null, navOpt.titleRes, true)
					}
				}
			}

			navOpt is NavOpt.Itinerary -> {
				// itinerary may be null, since that is the Itinerary default; the request supplies
				// both the URI and the body for the web view.
				val url = CheckInItineraryRequest(activity.getString(navOpt.pathRes), navOpt.itinerary)
				BaseActivity.openWebView(WebViewActivity::class.java, url.uri, url.body, navOpt.titleRes, false, arguments)
			}

			navOpt is NavOpt.WebDialog -> {
				// This local shadows the method parameter, so caller arguments are ignored here;
				// null webActionData gives null fragment arguments.
				val arguments = navOpt.webActionData?.let(BaggageStatusFragment.Companion::createArguments)
				BaseActivity.startActivity(DialogViewActivity::class.java, DialogViewActivity.createArguments(
						BaggageStatusFragment::class.java, StringIds.baggageStatusTitle, arguments
				))
			}

			navOpt is NavOpt.TripDetails -> {
				BaseActivity.startActivity(TripDetailsActivity::class.java, arguments)
			}

			navOpt is NavOpt.ApiAction -> {
				val api = navOpt.api
				// Uses SWebViewActivity instead of WebViewActivity, and takes the location flag
				// from the option.
				BaseActivity.openWebView(SWebViewActivity::class.java, api.uri, api.body, navOpt.titleRes, navOpt.requiresLocation)
			}

			navOpt is NavOpt.MainTabHome -> {
				// The extras reach only a newly started activity; inside MainTabBarActivity the
				// bookings tab is selected without them.
				val extras = arguments ?: Bundle()
				if (extras.getString(MainTabs.startPageKey) == null) {
					extras.putString(MainTabs.startPageKey, MainTabs.Page.ID_MY_BOOKINGS.id)
				}
				if (activity is MainTabBarActivity) {
					activity.selectNavigationItem(ViewIds.myBookingsTab)
				} else {
					BaseActivity.startActivity(MainTabBarActivity::class.java, extras)
				}
			}

			navOpt is NavOpt.MilesAndBonus -> {
				// Logged-out users get the landing screen with a boolean extra; logged-in users
				// get the web page, built with build() instead of getUri().
				if (!DefaultBaseComponents.createDefaultConfig().isLoggedIn()) {
					val mellaDexLandingScreenActivity = Intent(activity, MilesAndBonusLandingActivity::class.java)
					mellaDexLandingScreenActivity.putExtra("isFromMilesAndBonus",true)
					activity.startActivity(mellaDexLandingScreenActivity)
				} else {
					val uri = WebPageUrl(activity.getString(navOpt.pathRes)).build()
					BaseActivity.openWebView(WebViewActivity::class.java, uri, null, navOpt.titleRes, false, arguments)
				}
			}

			// Fallback for any leaf that has a path, for example ScreenOpened(MORE), which passes
			// its screen name into the URL builder.
			navOpt.pathRes != 0 -> {
				WebPageUrl(activity.getString(navOpt.pathRes), navOpt.openedByScreen).getUri()?.let {
					BaseActivity.openWebView(WebViewActivity::class.java, it, null, navOpt.titleRes, false, arguments)
				}
			}

		}
		return true
	}

	// LISTENERS

	override fun onChildClick(parent: ExpandableListView, view: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
		// The cast throws if the view's tag is not a NavOpt.
		val navOpt = view.tag as NavOpt
		return navigate(navOpt)
	}

	override fun onGroupClick(parent: ExpandableListView, view: View, groupPosition: Int, id: Long): Boolean {
		val navOpt = view.tag as NavOpt
		// For a group with children, navigate returns false so the list's default expand and
		// collapse still happens.
		return navigate(navOpt)
	}

	/**
	 * titleRes and pathRes default to 0, and navigate treats a pathRes of 0 as having no page to
	 * open.
	 */
	sealed class NavOpt(@StringRes titleRes: Int = 0, @StringRes pathRes: Int = 0, val openedByScreen: ScreenName? = null) : Serializable {

		val titleRes: Int = titleRes
		val pathRes = pathRes

		/**
		 * Empty by default and filled only by the options getter; a non-empty array makes navigate
		 * return false.
		 */
		var childOptions = arrayOf<NavOpt>()
		/**
		 * Reads 0 until the options getter has assigned this object's children.
		 */
		val childCount get() = childOptions.size

		object Flights : NavOpt(titleRes = StringIds.flightsTitle)

		object Menu2 : NavOpt(titleRes = StringIds.menu2Title)

		object Gallery : NavOpt(titleRes = StringIds.galleryTitle, pathRes = StringIds.galleryPath)

		object Logout : NavOpt(titleRes = StringIds.logoutTitle, pathRes = StringIds.logoutPath)

		object Support : NavOpt(titleRes = StringIds.supportTitle, pathRes = StringIds.supportPath)

		object Contact : NavOpt(titleRes = StringIds.contactTitle, pathRes = StringIds.contactPath)

		object Country : NavOpt(titleRes = StringIds.countryTitle, pathRes = StringIds.countryPath)

		object Account2 : NavOpt(titleRes = StringIds.account2Title, pathRes = StringIds.account2Path)

		object Language : NavOpt(titleRes = StringIds.languageTitle, pathRes = StringIds.languagePath)

		object Notifications : NavOpt(titleRes = StringIds.notificationsTitle, pathRes = StringIds.notificationsPath)

		object Calendar2 : NavOpt(titleRes = StringIds.calendar2Title, pathRes = StringIds.calendar2Path)

		object Trips : NavOpt(titleRes = StringIds.tripsTitle, pathRes = StringIds.tripsPath)

		object MyBookings : NavOpt(titleRes = StringIds.myBookingsTitle)

		object MainTabHome : NavOpt()

		object MilesAndBonus : NavOpt(titleRes = StringIds.milesAndBonusTitle, pathRes = StringIds.milesAndBonusPath)

		object Offers : NavOpt(titleRes = StringIds.offersTitle, pathRes = StringIds.offersPath)

		object Promotions : NavOpt(titleRes = StringIds.promotionsTitle, pathRes = StringIds.promotionsPath)

		object Spacer : NavOpt()

		object Divider : NavOpt()

		object Guide : NavOpt(titleRes = StringIds.guideTitle, pathRes = StringIds.haveATrip)

		object Rewards : NavOpt(titleRes = StringIds.rewardsTitle, pathRes = StringIds.rewardsPath)

		object Routes : NavOpt(titleRes = StringIds.routesTitle, pathRes = StringIds.viewMap)

		object Baggage : NavOpt(titleRes = StringIds.baggageTitle, pathRes = StringIds.baggagePath)

		object Rate : NavOpt(titleRes = StringIds.rateTitle, pathRes = StringIds.ratePath)

		object Search : NavOpt(titleRes = StringIds.searchTitle)

		object Logbook : NavOpt(titleRes = StringIds.logbookTitle)

		object Weather : NavOpt(titleRes = StringIds.weatherTitle, pathRes = StringIds.weatherPath)

		object Tools : NavOpt(titleRes = StringIds.toolsTitle, pathRes = StringIds.toolsPath)

		object Fares : NavOpt(titleRes = StringIds.faresTitle, pathRes = StringIds.faresPath)

		object Terms : NavOpt(titleRes = StringIds.termsTitle, pathRes = StringIds.termsPath)

		object Settings : NavOpt(titleRes = StringIds.settingsTitle)

		object Airline : NavOpt(titleRes = StringIds.airlineTitle, pathRes = StringIds.airlinePath)

		object TravelCertificate : NavOpt(titleRes = StringIds.travelCertificateTitle)

		object ExternalLink : NavOpt(titleRes = StringIds.externalLinkTitle, pathRes = StringIds.externalLinkPath)

		// HOME

		object Home : NavOpt(titleRes = StringIds.homeTitle)

		object AlphaBank : NavOpt(titleRes = StringIds.alphaBankTitle)

		object CyprusBank : NavOpt(titleRes = StringIds.cyprusBankTitle)

		object NationalBank : NavOpt(titleRes = StringIds.nationalBankTitle)

		// TIPS

		object Tips : NavOpt(titleRes = StringIds.tipsTitle)

		object Lounges : NavOpt(titleRes = StringIds.loungesTitle, pathRes = StringIds.loungesPath)

		object Partners : NavOpt(titleRes = StringIds.partnersTitle, pathRes = StringIds.partnersPath)

		object Stories : NavOpt(titleRes = StringIds.storiesTitle, pathRes = StringIds.storiesPath)

		// HELP

		object Help : NavOpt(titleRes = StringIds.helpTitle, pathRes = StringIds.helpPath)

		// SUPPORT

		object Upcoming : NavOpt(titleRes = StringIds.upcomingTitle, pathRes = StringIds.upcomingPath)

		object Deals : NavOpt(titleRes = StringIds.dealsTitle, pathRes = StringIds.dealsPath)

		// Book flight

		object BookFlight : NavOpt(titleRes = StringIds.bookFlightTitle)

		object CheckIn : NavOpt(titleRes = StringIds.checkInTitle)

		object Mbp : NavOpt(titleRes = StringIds.mbpTitle)

		object MbpFull : NavOpt(titleRes = StringIds.mbpTitle)

		object Magazine : NavOpt(titleRes = StringIds.magazineTitle)

		// OTHER

		object TripDetails : NavOpt()

		/**
		 * Reuses the Airline title and path, and adds an airport code for SubPageUrl.
		 */
		class AirportInfo(val airportCode: String) : NavOpt(titleRes = StringIds.airlineTitle, pathRes = StringIds.airlinePath)

		/**
		 * Has no pathRes, so only its own branch in navigate can open it.
		 */
		class ApiAction(@StringRes titleRes: Int, val api: ApiRequest, val requiresLocation: Boolean = false) : NavOpt(titleRes)

		/**
		 * A new instance for each screen name; the one in menuOptions is created once, with
		 * ScreenName.MORE.
		 */
		class ScreenOpened(openedByScreen: ScreenName?) : NavOpt(titleRes = StringIds.screenOpenedTitle, pathRes = StringIds.screenOpenedPath, openedByScreen = openedByScreen)

		/**
		 * Carries the itinerary passed to CheckInItineraryRequest.
		 */
		class Itinerary(val itinerary: Booking.Itinerary? = null) : NavOpt(titleRes = StringIds.itineraryTitle, pathRes = StringIds.itineraryPath)

		/**
		 * Optional key-value data, turned into BaggageStatusFragment arguments when present.
		 */
		class WebDialog(val webActionData: Map<String, String>? = null) : NavOpt(titleRes = StringIds.webDialogTitle)
	}

	companion object {

		/**
		 * Action of the broadcast sent for each leaf navigation.
		 */
		private const val NAVIGATION_EVENT_ACTION = "NAVIGATION_EVENT"
	}
}
